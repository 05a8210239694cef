<#assign type = type!"add">
{
  "page": {
    "type": "${type}",
    "title": "${model.title?json_string}",
    "menu": "${model.menu?json_string}",
    "api": "${model.baseApi?json_string}",
    "idColName": "${model.idColName?json_string}",
    "parentState": "${model.parentState?json_string}",
    "js": {},
    "html": {
      "forms": [{
        "name": "${type}Form",
        "groups": [<#list model.cols as col>
          {"label": "${col.name?json_string}", "type": "text", "sortNumber": ${col?index}, "require": "${col.primaryKey?c}",
           "input": {"type": "text", "model": "item['${col.fullCode?json_string}']", "placeholder": "${col.name?json_string}"}}<#sep>,</#sep></#list>
        ]
      }]
    }
  }
}
