package com.zenredor.eventbus.action;

/** The program's filter values were chosen: the program screen applies them. */
public class ActionDoEventProgramFilterEvent {
}
