<#assign type = "modify">
<#include "addConfig.ftl">
