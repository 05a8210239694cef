/*
 * Turns a JSON array of filter definitions into Filter objects, one per element and in array
 * order, each holding its text, url, model and type. Any "contents" entries become text/value
 * option pairs. The array overload only loops and delegates to the single-object overload, so that
 * overload is where the field reading happens.
 */
package com.allenor.view.component.html;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.allenor.common.util.StrUtil;
import com.allenor.view.common.Pair;

import java.util.ArrayList;
import java.util.List;

public class Filter {
    String name = "";
    String url = "";
    String model = "";
    List<Pair<String, String>> options = new ArrayList<Pair<String, String>>();
    String type = "";
    String text = "";

    public static List<Filter> parse(JSONArray filters) {
        List<Filter> result = new ArrayList<Filter>();
        for (int i = 0; i < filters.size(); i++) {
            result.add(parse(filters.getJSONObject(i)));
        }
        return result;
    }

    /**
     * Text, model and type are copied as given, so they are null when their key is missing. The
     * url goes through StrUtil.getNotNullStringValue first. Name is never read from the JSON here
     * and keeps its empty default.
     */
    public static Filter parse(JSONObject jsonFilter) {
        Filter filter = new Filter();
        filter.setText(jsonFilter.getString("text"));
        filter.setUrl(StrUtil.getNotNullStringValue(jsonFilter.getString("url")));
        filter.setModel(jsonFilter.getString("model"));
        filter.setType(jsonFilter.getString("type"));
        // Options are only filled when "contents" is present; otherwise the list stays empty.
        if (jsonFilter.containsKey("contents")) {
            JSONArray contents = jsonFilter.getJSONArray("contents");
            for (int j = 0; j < contents.size(); j++) {
                JSONObject jsonContent = contents.getJSONObject(j);
                String text = jsonContent.getString("text");
                String value = jsonContent.getString("value");
                // The pair holds the entry's text first and its value second, for example
                // {"text":"Open","value":"1"} becomes ("Open", "1"), and pairs are added in array
                // order.
                Pair<String, String> pair = new Pair<String, String>(text, value);
                filter.getOptions().add(pair);
            }
        }
        return filter;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    boolean hasContents = false;

    /**
     * The result comes from the url alone, not from the hasContents field or the options list: it
     * is true when the url trims to empty, so " " counts as empty.
     */
    public boolean isHasContents() {
        return url.trim().equals("");
    }

    public List<Pair<String, String>> getOptions() {
        return options;
    }

    public void setOptions(List<Pair<String, String>> options) {
        this.options = options;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
