package com.zenredor.eventbus;

/** A meeting was created or changed; screens that show meetings reload them. */
public class MeetingChangedOrCreatedEvent {

    // [swipe-more] the person the meeting was asked of (the deck drops their card)

    private long recepientId;

    public long getRecepientId() {
        return recepientId;
    }
}
