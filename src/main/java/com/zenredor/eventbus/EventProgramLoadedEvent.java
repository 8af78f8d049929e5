package com.zenredor.eventbus;

/** The event's program was loaded into App.data, or the load failed. */
public class EventProgramLoadedEvent {

    private final boolean success;

    public EventProgramLoadedEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
