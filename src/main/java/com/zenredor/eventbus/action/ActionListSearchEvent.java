package com.zenredor.eventbus.action;

/** Text typed into a list's search box. */
public class ActionListSearchEvent {

    private final String searchText;

    public ActionListSearchEvent(String searchText) {
        this.searchText = searchText;
    }

    public String getSearchText() {
        return searchText;
    }
}
