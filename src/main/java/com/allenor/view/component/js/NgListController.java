/*
 * Sets up a controller that renders the list template.
 */
package com.allenor.view.component.js;

public class NgListController extends NgController {

    public NgListController(Ng ng) {
        super(ng);
        this.setTemplateFileName("angular/listControllerTemplate.ftl");
    }
}
