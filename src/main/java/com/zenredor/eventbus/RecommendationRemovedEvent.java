package com.zenredor.eventbus;

import com.zenredor.util.retrofit.models.User;

/** A card was answered and leaves the recommendations. */
public class RecommendationRemovedEvent {

    private final User removedThing;

    public RecommendationRemovedEvent(User removedThing) {
        this.removedThing = removedThing;
    }

    public User getRemovedThing() {
        return removedThing;
    }
}
