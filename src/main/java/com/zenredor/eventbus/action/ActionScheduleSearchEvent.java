package com.zenredor.eventbus.action;

/** The text of my schedule's search box changed (empty: no search). */
public class ActionScheduleSearchEvent {

    private final String searchText;

    public ActionScheduleSearchEvent(String searchText) {
        this.searchText = searchText;
    }

    public String getSearchText() {
        return searchText;
    }
}
