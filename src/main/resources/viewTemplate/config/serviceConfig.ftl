<#assign type = type!"service">
{
  "page": {
    "type": "${type}",
    "title": "${model.title?json_string}",
    "menu": "${model.menu?json_string}",
    "api": "${model.baseApi?json_string}",
    "idColName": "${model.idColName?json_string}",
    "parentState": "${model.parentState?json_string}",
    "js": {}
  }
}
