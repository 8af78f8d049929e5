package com.zenredor.eventbus.action;

/** The schedule tab turns to the event's program. */
public class ActionOpenEventProgramEvent {
}
