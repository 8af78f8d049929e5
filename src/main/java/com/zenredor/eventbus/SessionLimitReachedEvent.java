package com.zenredor.eventbus;

/** The server refused to add a session: my schedule holds as many sessions as the event allows. */
public class SessionLimitReachedEvent {
}
