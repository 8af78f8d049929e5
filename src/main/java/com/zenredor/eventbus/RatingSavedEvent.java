package com.zenredor.eventbus;

/** A rating of a session or meeting was stored on the server. */
public class RatingSavedEvent {
}
