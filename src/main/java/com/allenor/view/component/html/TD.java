/*
 * Reads table column definitions from a JSON array. Each column has header text and the row field
 * it shows, and both stay "" when their key is absent. A null array gives an empty list, and a
 * null element throws at containsKey.
 */
package com.allenor.view.component.html;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TD {
    //表头显示的字
    String text = "";
    //显示的行字段
    String model = "";

    public static List<TD> parse(JSONArray jsonCols) {
        List<TD> result = new ArrayList<TD>();
        if (null == jsonCols) {
            return result;
        }
        for (int i = 0; i < jsonCols.size(); i++) {
            JSONObject jsonCol = jsonCols.getJSONObject(i);
            // A new TD per element keeps defaults from one column from leaking into the next.
            TD td = new TD();
            if (jsonCol.containsKey("text")) td.setText(jsonCol.getString("text"));
            if (jsonCol.containsKey("model")) td.setModel(jsonCol.getString("model"));
            result.add(td);
        }
        return result;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
