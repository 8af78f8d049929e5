package com.zenredor.eventbus.swipe;

/** An answer (interested or skip) about another user was stored by the platform. */
public class SwipeSuccessfulEvent {

    private final boolean interested;

    public SwipeSuccessfulEvent(boolean interested) {
        this.interested = interested;
    }

    public boolean isInterested() {
        return interested;
    }
}
