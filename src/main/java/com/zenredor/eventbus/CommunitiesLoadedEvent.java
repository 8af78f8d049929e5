package com.zenredor.eventbus;

/** My joined and discoverable communities were loaded into App.data. */
public class CommunitiesLoadedEvent {
}
