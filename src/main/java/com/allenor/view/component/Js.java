/*
 * Describes one generated JavaScript file for a page. parse builds a descriptor whose path and
 * file name come from the page's api and type. create then picks a template generator matching the
 * page type and renders it to that path. create relies on filePath and fileName being set first,
 * for example by parse or the setters.
 */
package com.allenor.view.component;

import com.alibaba.fastjson.JSONObject;
import com.allenor.common.util.PathUtil;
import com.allenor.view.View;
import com.allenor.view.component.js.BaseNg;
import com.allenor.view.component.js.Ng;
import com.allenor.view.component.js.NgAddController;
import com.allenor.view.component.js.NgListController;
import com.allenor.view.component.js.NgModifyController;
import com.allenor.view.component.js.NgRouter;
import com.allenor.view.component.js.NgService;

import java.util.Date;

public class Js {
    String type = "";
    String content = "";
    String filePath = "";
    String fileName = "";
    String include = "no";

    public Js() {
    }

    /**
     * Sets only filePath, as api plus "/" plus type, with no base page path and no service special
     * case; fileName stays empty.
     */
    public Js(Page page) {
        String type = page.getType();
        String path = page.getApi();
        this.filePath = path + "/" + type;
    }

    /**
     * All generators share the same BaseNg settings, taken from the page. An unmatched type leaves
     * ng unchanged, which is null on a new instance.
     */
    private void initNg(Page page, String type){
       BaseNg ngInit = new BaseNg();
        ngInit.setAuthorName("bot");
        ngInit.setTime(new Date().toString());
        ngInit.setTemplateDirPath(View.FREEMARKER_TEMPLATE_DIR);
        ngInit.setBusiBasePath(page.getApi());
        ngInit.setMenu(page.getMenu());
        ngInit.setIdColName(page.getIdColName());
        ngInit.setTitle(page.getTitle());
        ngInit.setParentState(page.getParentState());//父状态
        if("list".equals(type)){
            setNg(new NgListController(ngInit));
        }  else if("service".equals(type)){
            setNg(new NgService(ngInit));
        } else if("add".equals(type)){
            setNg(new NgAddController(ngInit));
        } else if("modify".equals(type)){
            setNg(new NgModifyController(ngInit));
        } else if("router".equals(type)){
            setNg(new NgRouter(ngInit));
        }
    }

    /**
     * 创建js文件
     */
    public String create(Page page) {
        // The chosen generator receives the stored filePath and fileName, so those must already be
        // filled in.
        initNg(page, page.getType());
        return getNg().process(getFilePath(), getFileName());
    }

    /**
     * For example, api "user" with type "list" gives the path of "user" under the base page path,
     * plus "/list", and "controller.js". Type "service" stays in the api folder and uses
     * "service.js".
     */
    public static Js parse(Page page, JSONObject jsonJs){
        Js js = new Js();
        String fileName = "controller.js";
        String path = PathUtil.add(View.getBasePagePath(), page.getApi());
        if("service".equals(page.getType())){
            fileName = "service.js";
        } else {
            path = path + "/" + page.getType();
        }
        js.setType("file");
        js.setFilePath(path);
        js.setFileName(fileName);
        // content holds the file name rather than script text.
        js.setContent(fileName);
        return js;
    }

    public String getInclude() {
        return include;
    }

    public void setInclude(String include) {
        this.include = include;
    }

    /**
     * Filled by initNg during create.
     */
    Ng ng = null;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Ng getNg() {
        return ng;
    }

    public void setNg(Ng ng) {
        this.ng = ng;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
