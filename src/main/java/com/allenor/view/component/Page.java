/*
 * Holds one page definition read from JSON and drives generation of its files. parse copies type,
 * menu, title and api, plus idColName and parentState when present, then builds one Js from the
 * nested "js" object and an Html from "html". Html.parse reads this page's type and api, so those
 * setters must run before it. create renders the HTML for every type except "service" and
 * "router", then renders each Js, and returns the texts keyed "html" and "js". writeRouterInfo
 * appends a router entry to a config file located under the absolute root directory.
 */
package com.allenor.view.component;

import com.alibaba.fastjson.JSONObject;
import com.allenor.common.util.PathUtil;
import com.allenor.view.View;
import com.allenor.view.common.ViewUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Page {
    /**
     * These defaults apply only to a Page built directly; parse overwrites title, type, menu and
     * api with the JSON values.
     */
    String title = "title";//页面名称及模块名称
    String type = "list";//页面类型
    String menu = "menu"; //页面分类
    String api = "demo"; //对应的api
    String idColName = "";//id 字段名
    String parentState = "";


    /**
     * Null when the type is not list, add or modify, because Html.parse returns null for such
     * types.
     */
    Html html;
    /**
     * parse never fills this list; it stays empty unless setCssList or callers add to it.
     */
    List<Css> cssList = new ArrayList<Css>();
    List<Js> jsList = new ArrayList<Js>();

    public Page() {
    }

    public static Page parse(JSONObject jsonPage){
        Page page = new Page();
        page.setType(jsonPage.getString("type"));
        page.setMenu(jsonPage.getString("menu"));
        page.setTitle(jsonPage.getString("title"));
        page.setApi(jsonPage.getString("api"));
        // Optional keys: when one is absent, the field keeps its empty-string default.
        if(jsonPage.containsKey("idColName")) {
            page.setIdColName(jsonPage.getString("idColName"));
        }
        if(jsonPage.containsKey("parentState")) {
            page.setParentState(jsonPage.getString("parentState"));
        }
        page.getJsList().add(Js.parse(page, jsonPage.getJSONObject("js")));
        page.setHtml(Html.parse(page, jsonPage.getJSONObject("html")));
        return page;
    }

    public String getParentState() {
        return parentState;
    }

    public void setParentState(String parentState) {
        this.parentState = parentState;
    }

    /**
     * Every Js writes under the same "js" key, so with several scripts only the last rendered one
     * remains in the map.
     */
    public Map<String,String> create() {
        Map<String, String> result = new HashMap<String, String>();
        // Service and router pages produce no HTML, which matches their having no Html from parse.
        if(!"service".equals(getType()) && !"router".equals(getType())) {
            String htmlContent = getHtml().create(this);
            result.put("html", htmlContent);
        }
        for(Js js : getJsList()){
            String jsContent = js.create(this);
            result.put("js", jsContent);
        }
        return result;
    }

    public String getIdColName() {
        return idColName;
    }

    public void setIdColName(String idColName) {
        this.idColName = idColName;
    }

    /**
     * 生成服务的入口文件信息，并写入配置文件
     */
    private void writeServiceInfo() throws IOException {
        //创建服务
        String info = createServiceInfo();
        // The config path is resolved against the absolute root directory, not the working
        // directory.
        ViewUtils.appendStrToConfigFile(PathUtil.add(PathUtil.getAbsRootDir(), View.getServiceFilePath()), info);
    }

    /**
     * 生产路由信息，并写入配置文件
     */
    public void writeRouterInfo() throws IOException {
        String info = createRouterInfo();
        ViewUtils.appendStrToConfigFile(PathUtil.add(PathUtil.getAbsRootDir(), View.getRouterFilePath()), info);
    }

    /**
     * 创建路由配置
     */
    private String createRouterInfo() {
        String result = "";
        // Api and type are concatenated without a separator, e.g. api "member" and type "list"
        // give "memberlist".
        result += getApi()+getType();

        return result;
    }

    /**
     * 生成服务的入口文件信息
     */
    private String createServiceInfo(){
        String result = "craateServiceInfo";
        return result;
    }


    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getMenu() {
        return menu;
    }

    public void setMenu(String menu) {
        this.menu = menu;
    }

    public List<Css> getCssList() {
        return cssList;
    }

    public void setCssList(List<Css> cssList) {
        this.cssList = cssList;
    }

    public List<Js> getJsList() {
        return jsList;
    }

    public void setJsList(List<Js> jsList) {
        this.jsList = jsList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Html getHtml() {
        return html;
    }

    public void setHtml(Html html) {
        this.html = html;
    }
}
