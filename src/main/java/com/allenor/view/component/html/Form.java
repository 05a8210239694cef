/*
 * Builds form descriptions from JSON. A form has a name and a list of groups, and parse copies
 * only the keys that are present, so the name stays "" and the groups stay an empty list
 * otherwise. The array overload maps each element through the object overload and returns an empty
 * list for a null array. Groups are built by FormGroup.parse.
 */
package com.allenor.view.component.html;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Form {
    String name = "";
    List<FormGroup> groups = new ArrayList<FormGroup>();

    public static List<Form> parse(JSONArray jsonForms) {
        List<Form> result = new ArrayList<Form>();
        if (null == jsonForms) {
            return result;
        }
        for (int i = 0; i < jsonForms.size(); i++) {
            result.add(parse(jsonForms.getJSONObject(i)));
        }
        return result;
    }

    /**
     * A null jsonForm, including a null element of the array, throws NullPointerException at
     * containsKey.
     */
    public static Form parse(JSONObject jsonForm) {
        Form form = new Form();
        if (jsonForm.containsKey("name")) form.setName(jsonForm.getString("name"));
        if (jsonForm.containsKey("groups")) form.getGroups().addAll(FormGroup.parse(jsonForm.getJSONArray("groups")));
        return form;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<FormGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<FormGroup> groups) {
        this.groups = groups;
    }
}
