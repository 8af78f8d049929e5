package com.zenredor.eventbus.filters;

import com.zenredor.util.model.GenericModel;

import java.util.List;

/** One page of a filtered, sorted list search. */
public class FilteredSearchCompleteEvent {

    private final List<GenericModel> things;

    public FilteredSearchCompleteEvent(List<GenericModel> things) {
        this.things = things;
    }

    public List<GenericModel> getThings() {
        return things;
    }
}
