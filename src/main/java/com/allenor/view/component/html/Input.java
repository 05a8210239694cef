/*
 * Describes one input field read from JSON. type starts as "text", and model and placeholder start
 * as "". parse overwrites each field only when its key is present, and a null object gives an
 * input with all defaults.
 */
package com.allenor.view.component.html;

import com.alibaba.fastjson.JSONObject;

public class Input {
    String type = "text";
    String model = "";
    String placeholder = "";

    public static Input parse(JSONObject jsonInput) {
        Input input = new Input();
        if (null == jsonInput) {
            return input;
        }
        // A key whose JSON value is null sets the field to null, because getString returns null
        // for it.
        if (jsonInput.containsKey("type")) input.setType(jsonInput.getString("type"));
        if (jsonInput.containsKey("model")) input.setModel(jsonInput.getString("model"));
        if (jsonInput.containsKey("placeholder")) input.setPlaceholder(jsonInput.getString("placeholder"));
        return input;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }
}
