package com.zenredor.eventbus.filters;

/** The filters of a list type are in App.data. */
public class AvailableFiltersLoadedEvent {
}
