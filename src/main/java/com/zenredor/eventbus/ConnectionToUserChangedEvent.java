package com.zenredor.eventbus;

/** My connection with another user was made or removed; lists of conversations reload. */
public class ConnectionToUserChangedEvent {
}
