package com.zenredor.eventbus;

/** My connection with someone changed (e.g. I removed it). */
public class ConnectionToUserChangedEvent {
}
