/*
 * Generates a page's HTML file from a FreeMarker template. parse picks a subclass by page type
 * ("list", "add" or "modify") from a JSON spec and records the page's api as busiPath. create
 * chooses the template name from the same type strings and renders it with the Page exposed to the
 * template as "page". It writes the result as index.html, plus an empty style.css, into the base
 * page path joined with busiPath, and returns the rendered text. Subclasses may override the
 * protected path and file-name hooks.
 */
package com.allenor.view.component;

import com.alibaba.fastjson.JSONObject;
import com.allenor.common.util.PathUtil;
import com.allenor.view.View;
import com.allenor.view.common.ViewUtils;
import com.allenor.view.component.html.AddHtml;
import com.allenor.view.component.html.ListHtml;
import com.allenor.view.component.html.ModifyHtml;

import freemarker.template.Template;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class Html {

    /**
     * Subdirectory under the base page path that receives this page's files; parse sets it from
     * Page.getApi().
     */
    String busiPath = "";//api 地址

    public Html() {

    }

    /**
     * Any type other than the three handled here yields null, and busiPath is then not set.
     */
    public static Html parse(Page page, JSONObject jsonObject){
        Html html = null;
        if("list".equals(page.getType())){
            html = ListHtml.parse(jsonObject);
        } else if("add".equals(page.getType())){
            html = AddHtml.parse(jsonObject);
        } else if("modify".equals(page.getType())){
            html = ModifyHtml.parse(jsonObject);
        }
        if(null != html){
            html.setBusiPath(page.getApi());
        }

        return html;
    }

    /**
     * 生成html内容
     */
    protected String createHtmlStr(Template template, Page page){
        Map<String, Object> map = new HashMap<String, Object>();
        // Templates reach all page fields through the single key "page".
        map.put("page", page);
        StringWriter writer = new StringWriter();
        try {
            template.process(map, writer);
        } catch (Exception e) {
            // Template errors are rethrown unchecked, so create gives no partial output.
            throw new RuntimeException("生成页面失败", e);
        }
        return writer.toString();
    }

    /**
     * 获取文件路径
     */
    protected String getFilePath(){
        // Joins the base page path with busiPath, e.g. busiPath "member" puts the files in a
        // "member" folder under the base path.
        return PathUtil.addMore(View.getBasePagePath(), getBusiPath());
    }

    /**
     * 获取文件名
     */
    protected String getFileName(){
        return "index.html";
    }

    /**
     * 生成html文件
     * @return html内容
     */
    public String create( Page page){
        String type = page.getType();
        String templateFileName = "";
        if("list".equals(type)){
            templateFileName = View.LIST_PAGE_TEMPLATE_FILE;
        } else if("add".equals(type)){
            templateFileName = View.ADD_PAGE_TEMPLATE_FILE;
        } else if("modify".equals(type)){
            templateFileName = View.MODIFY_PAGE_TEMPLATE_FILE;
        }
        //加载模板
        Template template = ViewUtils.loadTemplateContent(View.FREEMARKER_TEMPLATE_DIR, templateFileName);
        //生成基本文件
        String content = createHtmlStr(template, page);
        if(null != content){
            try {
                createFile(getFilePath(), getFileName(), content);
            } catch (IOException e) {
                throw new RuntimeException("写入页面文件失败", e);
            }
        }
        return content;
    }

    /**
     * 根据内容创建文件
     */
    private void createFile(String path, String fileName, String content) throws IOException {
        ViewUtils.createFile(path, fileName, content);
        // Writes an empty style.css next to the HTML, replacing any existing one.
        ViewUtils.createFile(path, "style.css", "");
    }

    public String getBusiPath() {
        return busiPath;
    }

    public void setBusiPath(String busiPath) {
        this.busiPath = busiPath;
    }
}
