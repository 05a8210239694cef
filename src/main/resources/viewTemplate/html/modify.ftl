<#include "add.ftl">
