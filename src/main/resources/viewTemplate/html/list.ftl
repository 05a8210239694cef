<div class="page-list">
  <h3>${page.title}</h3>
  <div class="tool-area">
    <input type="${page.html.searchInput.type}" ng-model="${page.html.searchInput.model}" placeholder="${page.html.searchInput.placeholder}">
    <button type="button" ng-click="query()">查询</button>
<#list page.html.toolBtns as btn>
    <button type="button" class="btn btn-${btn.type}" ng-click="${btn.click}">${btn.text}</button>
</#list>
  </div>
  <table class="table">
    <thead>
      <tr>
<#list page.html.cols as col>
        <th>${col.text}</th>
</#list>
        <th>操作</th>
      </tr>
    </thead>
    <tbody>
      <tr ng-repeat="row in list">
<#list page.html.cols as col>
        <td>{{row['${col.model}']}}</td>
</#list>
        <td>
<#list page.html.tdBtns as btn>
          <button type="button" ng-click="${btn.click}">${btn.text}</button>
</#list>
        </td>
      </tr>
    </tbody>
  </table>
</div>
