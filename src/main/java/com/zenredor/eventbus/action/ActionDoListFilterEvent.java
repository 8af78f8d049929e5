package com.zenredor.eventbus.action;

/** The list filter screen closed with new filter values chosen in App.data. */
public class ActionDoListFilterEvent {
}
