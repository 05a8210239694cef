/*
 * Controller model built from an Ng. Its list state is the busi name with "List" appended: "user"
 * becomes "userList".
 */
package com.allenor.view.component.js;

public class NgController extends BaseNg {

    String listState = "";

    public NgController(Ng ng) {
        super(ng);
        this.setListState(ng.getBusiName() + "List");
    }

    public String getListState() {
        return listState;
    }

    public void setListState(String listState) {
        this.listState = listState;
    }
}
