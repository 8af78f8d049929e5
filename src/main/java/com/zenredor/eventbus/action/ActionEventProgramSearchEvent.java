package com.zenredor.eventbus.action;

/** The text of the program's search box changed (null or empty: no search). */
public class ActionEventProgramSearchEvent {

    private final String searchText;

    public ActionEventProgramSearchEvent(String searchText) {
        this.searchText = searchText;
    }

    public String getSearchText() {
        return searchText;
    }
}
