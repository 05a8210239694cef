/*
 * Describes a list page built from a JSON layout object, holding tabs, tool and more buttons, a
 * search input, filters, table columns and per-row buttons. parse reads four sections in turn
 * (tabArea, toolArea, filterArea, tableArea) and adds what each part parser returns to this page's
 * lists. getFilePath places the page under the base page path and the business path with the name
 * "list".
 */
package com.allenor.view.component.html;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.allenor.common.util.PathUtil;
import com.allenor.view.View;
import com.allenor.view.component.Html;

import java.util.ArrayList;
import java.util.List;

public class ListHtml extends Html {
    List<Tab> tabs = new ArrayList<Tab>();

    List<Button> toolBtns = new ArrayList<Button>();

    List<Button> moreBtns = new ArrayList<Button>();

    List<Filter> filters = new ArrayList<Filter>();

    List<TD> cols = new ArrayList<TD>();

    List<Button> tdBtns = new ArrayList<Button>();

    Input searchInput = new Input();

    /**
     * The toolArea, its operatorBtn, filterArea and tableArea objects must all be present, because
     * methods are called on them directly. The button arrays inside them may be missing, since
     * Button.parse turns a null array into an empty list.
     */
    public static ListHtml parse(JSONObject jsonObject) {

        ListHtml html = new ListHtml();

        // tabArea
        JSONArray tabArea = jsonObject.getJSONArray("tabArea");
        html.getTabs().addAll(Tab.parse(tabArea));

        // toolArea
        JSONObject toolArea = jsonObject.getJSONObject("toolArea");
        Input searchInput = Input.parse(toolArea.getJSONObject("searchInput"));
        html.setSearchInput(searchInput);

        JSONObject operatorBtn = toolArea.getJSONObject("operatorBtn");

        List<Button> toolBtn = Button.parse(operatorBtn.getJSONArray("toolBtn"));
        html.getToolBtns().addAll(toolBtn);

        List<Button> moreBtn = Button.parse(operatorBtn.getJSONArray("moreBtn"));
        html.getMoreBtns().addAll(moreBtn);

        // filterArea
        JSONObject filterArea = jsonObject.getJSONObject("filterArea");

        List<Filter> filters = Filter.parse(filterArea.getJSONArray("filters"));
        html.getFilters().addAll(filters);

        // tableArea
        JSONObject tableArea = jsonObject.getJSONObject("tableArea");

        List<TD> cols = TD.parse(tableArea.getJSONArray("cols"));
        html.getCols().addAll(cols);

        // The table's "menus" array is stored as tdBtns, the buttons shown with each table row.
        List<Button> menus = Button.parse(tableArea.getJSONArray("menus"));
        html.getTdBtns().addAll(menus);

        return html;
    }

    @Override
    public String getFilePath() {
        // Joins three parts, so a business path of "user" yields the base page path, then "user",
        // then "list".
        return PathUtil.addMore(View.getBasePagePath(), getBusiPath(), "list");
    }

    public Input getSearchInput() {
        return searchInput;
    }

    public void setSearchInput(Input searchInput) {
        this.searchInput = searchInput;
    }

    public List<Tab> getTabs() {
        return tabs;
    }

    public void setTabs(List<Tab> tabs) {
        this.tabs = tabs;
    }

    public List<Button> getToolBtns() {
        return toolBtns;
    }

    public void setToolBtns(List<Button> toolBtns) {
        this.toolBtns = toolBtns;
    }

    public List<Button> getMoreBtns() {
        return moreBtns;
    }

    public void setMoreBtns(List<Button> moreBtns) {
        this.moreBtns = moreBtns;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public void setFilters(List<Filter> filters) {
        this.filters = filters;
    }

    public List<TD> getCols() {
        return cols;
    }

    public void setCols(List<TD> cols) {
        this.cols = cols;
    }

    public List<Button> getTdBtns() {
        return tdBtns;
    }

    public void setTdBtns(List<Button> tdBtns) {
        this.tdBtns = tdBtns;
    }
}
