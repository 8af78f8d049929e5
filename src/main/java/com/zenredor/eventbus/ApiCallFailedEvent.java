package com.zenredor.eventbus;

/** A call to the platform failed; the screen waiting for it stops waiting. */
public class ApiCallFailedEvent {

    // [chat]

    private String tag;

    public ApiCallFailedEvent() {
    }

    /** The tag names the call that failed. */
    public ApiCallFailedEvent(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
