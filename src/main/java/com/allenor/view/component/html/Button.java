/*
 * Models a clickable button as plain string fields and builds Button objects from fastjson data,
 * either one object at a time or a whole array in order.
 */
package com.allenor.view.component.html;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Button {
    public String name = "";
    public String click = "";
    public String type = "";
    public String previous = "";
    //显示的字
    public String text = "";

    /**
     * Returns a new list with one Button per array element, in array order; a null or empty array
     * gives an empty list rather than null.
     */
    public static List<Button> parse(JSONArray jsonButtons) {
        List<Button> result = new ArrayList<Button>();
        if (null == jsonButtons || jsonButtons.isEmpty()) {
            return result;
        }
        for (int i = 0; i < jsonButtons.size(); i++) {
            result.add(parse(jsonButtons.getJSONObject(i)));
        }
        return result;
    }

    /**
     * Copies only the five keys that are present, so any missing key leaves that field at its
     * empty-string default; other keys in the object are ignored.
     */
    public static Button parse(JSONObject jButton) {
        Button button = new Button();
        if (jButton.containsKey("text")) button.setText(jButton.getString("text"));
        if (jButton.containsKey("name")) button.setName(jButton.getString("name"));
        if (jButton.containsKey("click")) button.setClick(jButton.getString("click"));
        if (jButton.containsKey("previous")) button.setPrevious(jButton.getString("previous"));
        if (jButton.containsKey("type")) button.setType(jButton.getString("type"));
        return button;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClick() {
        return click;
    }

    public void setClick(String click) {
        this.click = click;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrevious() {
        return previous;
    }

    public void setPrevious(String previous) {
        this.previous = previous;
    }
}
