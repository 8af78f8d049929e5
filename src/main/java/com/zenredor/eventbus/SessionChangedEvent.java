package com.zenredor.eventbus;

/** A session of the program changed (joined or left my schedule). */
public class SessionChangedEvent {
}
