/*
 * Sets up a controller that renders the modify template.
 */
package com.allenor.view.component.js;

public class NgModifyController extends NgController {
    public NgModifyController(Ng ng) {
        super(ng);
        this.setTemplateFileName("angular/modifyControllerTemplate.ftl");
    }
}
