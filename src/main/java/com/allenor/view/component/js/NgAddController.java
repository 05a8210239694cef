/*
 * Sets up a controller that renders the add template, optionally taking its list state from
 * another controller.
 */
package com.allenor.view.component.js;

public class NgAddController extends NgController {

    public NgAddController(Ng ng) {
        super(ng);
        this.setTemplateFileName("angular/addControllerTemplate.ftl");
    }

    /**
     * The cast makes the call pick the Ng constructor, not this one, before the other controller's
     * list state is copied over.
     */
    public NgAddController(NgController ngController) {
        this((Ng) ngController);
        this.setListState(ngController.getListState());
    }
}
