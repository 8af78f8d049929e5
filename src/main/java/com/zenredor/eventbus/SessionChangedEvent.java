package com.zenredor.eventbus;

/** A session of the program changed (joined or left my schedule). */
public class SessionChangedEvent {

    // [program]
    /** Where the change was made. */
    public enum TYPE {IN_DETAILS, IN_LIST}

    private TYPE type;

    public SessionChangedEvent() {
    }

    public SessionChangedEvent(TYPE type) {
        this.type = type;
    }

    public TYPE getType() {
        return type;
    }
}
