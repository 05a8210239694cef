/*
 * Holds what the service template needs: a list-state name and five endpoint suffixes. Each URL
 * getter puts the business base path in front of its suffix.
 */
package com.allenor.view.component.js;

public class NgService extends BaseNg {

    public NgService(Ng ng) {
        super(ng);
        this.setTemplateFileName("angular/serviceTemplate.ftl");
        // Derives the state name from the business name, so "user" gives "userList". The field
        // initializers below run before this body, so this value replaces the "" default.
        this.setListState(ng.getBusiName() + "List");
    }

    String queryAllUrl = "/queryAll";
    String addUrl = "/add";
    String modifyUrl = "/modifyById";
    String deleteByIdUrl = "/delById";
    String getByIdUrl = "/getById";
    String listState = "";

    public String getListState() {
        return listState;
    }

    public void setListState(String listState) {
        this.listState = listState;
    }

    /**
     * Each setter stores only the suffix, so with a base path of "/user" this returns
     * "/user/queryAll", and after setQueryAllUrl("/all") it returns "/user/all".
     */
    public String getQueryAllUrl() {
        return getBusiBasePath() + queryAllUrl;
    }

    public void setQueryAllUrl(String queryAllUrl) {
        this.queryAllUrl = queryAllUrl;
    }

    public String getAddUrl() {
        return getBusiBasePath() + addUrl;
    }

    public void setAddUrl(String addUrl) {
        this.addUrl = addUrl;
    }

    public String getModifyUrl() {
        return getBusiBasePath() + modifyUrl;
    }

    public void setModifyUrl(String modifyUrl) {
        this.modifyUrl = modifyUrl;
    }

    public String getDeleteByIdUrl() {
        return getBusiBasePath() + deleteByIdUrl;
    }

    public void setDeleteByIdUrl(String deleteByIdUrl) {
        this.deleteByIdUrl = deleteByIdUrl;
    }

    public String getGetByIdUrl() {
        return getBusiBasePath() + getByIdUrl;
    }

    public void setGetByIdUrl(String getByIdUrl) {
        this.getByIdUrl = getByIdUrl;
    }
}
