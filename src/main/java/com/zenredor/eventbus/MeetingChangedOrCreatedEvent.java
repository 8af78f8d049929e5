package com.zenredor.eventbus;

/** A meeting was created or changed; screens that show meetings reload them. */
public class MeetingChangedOrCreatedEvent {
}
