package com.zenredor.eventbus.userfeed;

/** The home feed was loaded into App.data (getCurrentUserfeed()). */
public class FeedLoadedEvent {
}
