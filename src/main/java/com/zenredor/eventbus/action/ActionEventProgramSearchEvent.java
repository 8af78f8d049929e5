package com.zenredor.eventbus.action;

/** Text typed into the program's search box; null when the search is cleared. */
public class ActionEventProgramSearchEvent {

    private final String searchText;

    public ActionEventProgramSearchEvent(String searchText) {
        this.searchText = searchText;
    }

    public String getSearchText() {
        return searchText;
    }
}
