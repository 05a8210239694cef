<#assign type = "router">
<#include "serviceConfig.ftl">
