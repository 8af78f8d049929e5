package com.zenredor.eventbus.action;

/** Asks the schedule tab to show the event's program. */
public class ActionOpenEventProgramEvent {
}
