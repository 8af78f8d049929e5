package com.zenredor.eventbus.filters;

/** The values and counts of the list filters are in App.data. */
public class AvailableFacetsLoadedEvent {
}
