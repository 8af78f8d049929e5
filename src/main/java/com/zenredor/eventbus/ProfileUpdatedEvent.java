package com.zenredor.eventbus;

/** My profile was saved on the server; screens that show it refresh. */
public class ProfileUpdatedEvent {
}
