/*
 * Fills a FreeMarker template with one Ng object and writes the rendered text to a file. The copy
 * constructor carries the shared page settings from any Ng into a new BaseNg, so that subclasses
 * can start from them and then pick their own template file.
 */
package com.allenor.view.component.js;

import com.allenor.view.common.ViewUtils;

import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class BaseNg extends Ng {

    public BaseNg() {
        super();
    }

    /**
     * Going through setBusiBasePath also recomputes busiName. The template file name is not copied
     * and stays empty until a subclass sets it.
     */
    public BaseNg(Ng ng) {
        this.setAppName(ng.getAppName());
        this.setAuthorName(ng.getAuthorName());
        this.setBusiBasePath(ng.getBusiBasePath());
        this.setTime(ng.getTime());
        this.setMenu(ng.getMenu());
        this.setIdColName(ng.getIdColName());
        this.setTitle(ng.getTitle());
        this.setTemplateDirPath(ng.getTemplateDirPath());
        this.setParentState(ng.getParentState());
    }

    @Override
    public String process(String path, String fileName) {
        // The template is chosen by the templateFileName field, not by the fileName argument,
        // which only names the output file written under path.
        Template template = ViewUtils.loadTemplateContent(getTemplateDirPath(), templateFileName);
        Map<String, Object> map = new HashMap<String, Object>();
        // Templates reach every getter of this object, including subclass ones, under the single
        // name "js".
        map.put("js", this);
        StringWriter stringWriter = new StringWriter();
        try {
            template.process(map, stringWriter);
            String content = stringWriter.toString();
            ViewUtils.createFile(path, fileName, content);
            return content;
        } catch (TemplateException e) {
            // Both template and I/O failures are rethrown unchecked, so callers of process need no
            // throws clause.
            throw new RuntimeException("生成页面失败", e);
        } catch (IOException e) {
            throw new RuntimeException("生成页面失败", e);
        }
    }

}
