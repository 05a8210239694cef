<div class="page-${page.type}">
  <h3>${page.title}</h3>
<#list page.html.forms as form>
  <form name="${form.name}" ng-submit="save()">
<#list form.groups as group>
    <div class="form-group">
      <label>${group.label}</label>
      <input type="${group.input.type}" ng-model="${group.input.model}" placeholder="${group.input.placeholder}">
    </div>
</#list>
    <button type="submit">保存</button>
    <button type="button" ng-click="back()">返回</button>
  </form>
</#list>
</div>
