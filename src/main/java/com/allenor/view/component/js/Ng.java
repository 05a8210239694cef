/*
 * Holds the settings shared by generated AngularJS scripts and derives two names from them.
 * Setting busiBasePath is the only way to set busiName, because its setter is private. The
 * business path is split on "/" and its segments are joined in camel case. getFullBusiState then
 * puts the parent state in front of that name, and subclasses implement process to render their
 * output.
 */
package com.allenor.view.component.js;

import com.allenor.common.util.StrUtil;
import com.allenor.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class Ng {
    /**
     * Read from View once, when each instance is created.
     */
    String appName = View.getAppName();
    String authorName = "author";
    String time = "";
    String busiName = "";
    String busiBasePath = "";
    String title = "";
    String menu = "";
    String idColName = "";
    String templateDirPath = "";
    String templateFileName = "";
    String parentState = "";

    /**
     * For example, with parentState "app" and busiName "userRole" the result is "app.userRole". If
     * StrUtil reports the parent as not set, the result is busiName alone.
     */
    public String getFullBusiState() {
        String result = getBusiName();
        if (StrUtil.isNotNull(getParentState())) {
            result = getParentState() + "." + result;
        }
        return result;
    }

    public String getParentState() {
        return parentState;
    }

    public void setParentState(String parentState) {
        this.parentState = parentState;
    }

    public String getTemplateFileName() {
        return templateFileName;
    }

    public void setTemplateFileName(String templateFileName) {
        this.templateFileName = templateFileName;
    }

    public String getTemplateDirPath() {
        return templateDirPath;
    }

    public void setTemplateDirPath(String templateDirPath) {
        this.templateDirPath = templateDirPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMenu() {
        return menu;
    }

    public void setMenu(String menu) {
        this.menu = menu;
    }

    public String getBusiBasePath() {
        return busiBasePath;
    }

    /**
     * Order matters: busiName is only updated here, so it always matches the last base path that
     * was set.
     */
    public void setBusiBasePath(String busiBasePath) {
        this.busiBasePath = busiBasePath;
        this.setBusiName(busiBasePath);
    }

    public String getIdColName() {
        return idColName;
    }

    public void setIdColName(String idColName) {
        this.idColName = idColName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBusiName() {
        return busiName;
    }

    private void setBusiName(String busiName) {
        this.busiName = convertBusiName(busiName);
    }


    /**
     * The initial "demo" is overwritten in both branches. A null or blank input gives "demo"
     * directly, and a path made only of slashes gives "demo" through connBusiList.
     */
    private String convertBusiName(String busiName) {
        String result = "demo";
        if (busiName == null || busiName.trim().equals("")) {
            result = "demo";
        } else {
            List<String> list = splitBusiName(busiName);
            result = connBusiList(list);
        }
        return result;
    }

    /**
     * For example, "/user/roleInfo/" splits into "", "user", "roleInfo" and "". The blank parts
     * are dropped and the others are trimmed, which leaves ["user", "roleInfo"].
     */
    private List<String> splitBusiName(String name) {
        List<String> result = new ArrayList<String>();
        String[] busi = name.split("/");
        for (String k : busi) {
            if (k.trim().equals("")) {
                continue;
            }
            result.add(k.trim());
        }
        return result;
    }

    /**
     * The first segment keeps its case, and each later one gets its first letter upper-cased, so
     * ["user", "roleInfo"] becomes "userRoleInfo". The substring calls cannot fail, because
     * splitBusiName never returns empty segments.
     */
    private String connBusiList(List<String> list) {
        if (list.isEmpty()) {
            return "demo";
        }

        String result = list.get(0);
        for (int i = 1; i < list.size(); i++) {
            String word = list.get(i);
            String key = word.substring(0, 1).toUpperCase() + word.substring(1, word.length());
            result += key;
        }
        return result;
    }

    public abstract String process(String path, String fileName);

}
