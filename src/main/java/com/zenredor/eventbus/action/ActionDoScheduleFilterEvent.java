package com.zenredor.eventbus.action;

/** The schedule's filter screen closed: my schedule applies the chosen values. */
public class ActionDoScheduleFilterEvent {
}
