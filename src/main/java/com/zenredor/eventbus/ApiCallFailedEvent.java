package com.zenredor.eventbus;

/** A call to the platform failed; the screen waiting for it stops waiting. */
public class ApiCallFailedEvent {
}
