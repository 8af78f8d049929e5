package com.zenredor.eventbus.swipe;

/** The server stored my answer to a card: interested ("yes") or not ("no"). */
public class SwipeSuccessfulEvent {

    private final long thingId;
    private final boolean interested;

    public SwipeSuccessfulEvent(long thingId, boolean interested) {
        this.thingId = thingId;
        this.interested = interested;
    }

    public long getThingId() {
        return thingId;
    }

    public boolean isInterested() {
        return interested;
    }
}
