package com.zenredor.eventbus.onboarding;

import java.util.List;

/** The user's answer to a metadata question; null when it could not be loaded. */
public class UserMetadataValuesLoadedEvent {

    private final List<String> metadataValues;

    public UserMetadataValuesLoadedEvent(List<String> metadataValues) {
        this.metadataValues = metadataValues;
    }

    public List<String> getMetadataValues() {
        return metadataValues;
    }
}
