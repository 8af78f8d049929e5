package com.zenredor.eventbus.swipe;

/** The server forgot my answer to a card. */
public class SwipeRemovedEvent {

    private final long thingId;

    public SwipeRemovedEvent(long thingId) {
        this.thingId = thingId;
    }

    public long getThingId() {
        return thingId;
    }
}
