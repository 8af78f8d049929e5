/*
 * Carries only the id of the session that left my schedule, read through getSessionId().
 */
package com.zenredor.eventbus;

/** A session left my schedule. */
public class SessionRemovedEvent {

    private final String sessionId;

    public SessionRemovedEvent(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
