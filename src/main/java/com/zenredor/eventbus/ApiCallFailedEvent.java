package com.zenredor.eventbus;

/** A call to the platform failed; the screen waiting for it stops waiting. */
public class ApiCallFailedEvent {

    // [program]
    private String tag;

    public ApiCallFailedEvent() {
    }

    /** The tag names the call that failed, e.g. "TAG_ADD_SESSION_REQUEST". */
    public ApiCallFailedEvent(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
