/*
 * Builds form field groups from fastjson data, each with a label, type, required flag, input, tip
 * texts and nested child groups. Parsing an array parses each object and then orders the result by
 * sortNumber, and an object's "group" array goes back through that same array parser. Nested
 * groups are therefore built and sorted depth-first at every level.
 */
package com.allenor.view.component.html;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.allenor.common.util.StrUtil;

import java.util.ArrayList;
import java.util.List;

public class FormGroup {
    String label = "";
    /**
     * Defaults hold unless the JSON overrides them: type "text" and require as the string "false",
     * not a boolean.
     */
    String type = "text";
    String require = "false";
    Input input = new Input();
    int sortNumber = 0;


    public int getSortNumber() {
        return sortNumber;
    }

    public void setSortNumber(int sortNumber) {
        this.sortNumber = sortNumber;
    }

    List<String> tips = new ArrayList<String>();

    List<FormGroup> groupList = new ArrayList<FormGroup>();

    public List<FormGroup> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<FormGroup> groupList) {
        this.groupList = groupList;
    }

    /**
     * The array must not be null, since its size is read directly. The sort is ascending and
     * stable, so groups with equal sortNumber keep their JSON order: numbers 3, 1, 1 come out as
     * the first 1, then the second 1, then 3.
     */
    public static List<FormGroup> parse(JSONArray jsonArray) {
        List<FormGroup> result = new ArrayList<FormGroup>();
        for (int i = 0; i < jsonArray.size(); i++) {
            result.add(parse(jsonArray.getJSONObject(i)));
        }
        result.sort((o1, o2) -> {
            return o1.getSortNumber() - o2.getSortNumber();
        });
        return result;
    }

    public static FormGroup parse(JSONObject jsonForm) {
        FormGroup formGroup = new FormGroup();
        if (jsonForm.containsKey("type")) formGroup.setType(jsonForm.getString("type"));
        if (jsonForm.containsKey("require")) formGroup.setRequire(jsonForm.getString("require"));
        if (jsonForm.containsKey("label")) formGroup.setLabel(jsonForm.getString("label"));
        // Each tip must be a JSON object. Only those with a "text" key add a string to tips; the
        // rest are skipped.
        if (jsonForm.containsKey("tips")) {
            JSONArray jsonTips = jsonForm.getJSONArray("tips");
            for (int j = 0; j < jsonTips.size(); j++) {
                JSONObject jstip = jsonTips.getJSONObject(j);
                if (jstip.containsKey("text")) {
                    formGroup.getTips().add(jstip.getString("text"));
                }
            }
        }
        // Recursion builds the children, so each nested level is sorted on its own.
        if (jsonForm.containsKey("group")) formGroup.getGroupList().addAll(parse(jsonForm.getJSONArray("group")));
        if (jsonForm.containsKey("sortNumber")) {
            int sortNumber = StrUtil.getNotNullIntValue(jsonForm.getString("sortNumber"));
            formGroup.setSortNumber(sortNumber);
        }
        // Runs even without an "input" key, always replacing the default Input with whatever
        // Input.parse returns for that lookup.
        formGroup.setInput(Input.parse(jsonForm.getJSONObject("input")));
        return formGroup;
    }

    public List<String> getTips() {
        return tips;
    }

    public void setTips(List<String> tips) {
        this.tips = tips;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRequire() {
        return require;
    }

    public void setRequire(String require) {
        this.require = require;
    }

    public Input getInput() {
        return input;
    }

    public void setInput(Input input) {
        this.input = input;
    }
}
