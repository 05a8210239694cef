{
  "page": {
    "type": "list",
    "title": "${model.title?json_string}",
    "menu": "${model.menu?json_string}",
    "api": "${model.baseApi?json_string}",
    "idColName": "${model.idColName?json_string}",
    "parentState": "${model.parentState?json_string}",
    "js": {},
    "html": {
      "tabArea": [],
      "toolArea": {
        "searchInput": {"type": "text", "model": "search.keyword", "placeholder": "搜索"},
        "operatorBtn": {
          "toolBtn": [{"text": "新增", "click": "add()", "type": "primary"}],
          "moreBtn": []
        }
      },
      "filterArea": {"filters": []},
      "tableArea": {
        "cols": [<#list model.cols as col>
          {"text": "${col.name?json_string}", "model": "${col.fullCode?json_string}"}<#sep>,</#sep></#list>
        ],
        "menus": [{"text": "修改", "click": "modify(row)"}, {"text": "删除", "click": "remove(row)"}]
      }
    }
  }
}
