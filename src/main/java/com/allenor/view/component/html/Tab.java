/*
 * Reads tab definitions from a JSON array. Each tab has display text and a click value, and both
 * stay "" when their key is missing. A null array gives an empty list, and a null element throws
 * at containsKey.
 */
package com.allenor.view.component.html;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Tab {
    String text = "";
    String click = "";

    public static List<Tab> parse(JSONArray jsonTabs) {
        List<Tab> result = new ArrayList<Tab>();
        if (null == jsonTabs) {
            return result;
        }
        for (int i = 0; i < jsonTabs.size(); i++) {
            JSONObject jsonTab = jsonTabs.getJSONObject(i);
            Tab tab = new Tab();
            if (jsonTab.containsKey("text")) tab.setText(jsonTab.getString("text"));
            if (jsonTab.containsKey("click")) tab.setClick(jsonTab.getString("click"));
            // Tabs keep the array's order, since each one is appended as it is read.
            result.add(tab);
        }
        return result;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getClick() {
        return click;
    }

    public void setClick(String click) {
        this.click = click;
    }
}
