package com.zenredor.eventbus.action;

/** The sort screen chose a new sort key, stored in App.data. */
public class ActionDoListSortEvent {
}
