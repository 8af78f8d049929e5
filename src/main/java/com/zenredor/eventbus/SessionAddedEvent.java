/*
 * Carries only the id of the session that joined my schedule, read through getSessionId().
 */
package com.zenredor.eventbus;

/** A session joined my schedule. */
public class SessionAddedEvent {

    private final String sessionId;

    public SessionAddedEvent(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
