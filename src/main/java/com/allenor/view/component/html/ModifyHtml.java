/*
 * Describes a modify page as a list of forms read from the JSON "forms" array, written under the
 * base page path and business path with the name "modify".
 */
package com.allenor.view.component.html;

import com.alibaba.fastjson.JSONObject;
import com.allenor.common.util.PathUtil;
import com.allenor.view.View;
import com.allenor.view.component.Html;

import java.util.ArrayList;
import java.util.List;

public class ModifyHtml extends Html {
    List<Form> forms = new ArrayList<Form>();

    /**
     * Appends the parsed forms to the new page's empty list, so the result holds exactly what
     * Form.parse returns.
     */
    public static ModifyHtml parse(JSONObject jsonObject) {
        ModifyHtml html = new ModifyHtml();
        html.getForms().addAll(Form.parse(jsonObject.getJSONArray("forms")));
        return html;
    }

    public List<Form> getForms() {
        return forms;
    }

    public void setForms(List<Form> forms) {
        this.forms = forms;
    }

    @Override
    public String getFilePath() {
        return PathUtil.addMore(View.getBasePagePath(), getBusiPath(), "modify");
    }
}
