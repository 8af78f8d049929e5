package com.zenredor.eventbus.onboarding;

/** The offered values of a metadata question are in App.data.getMetadataValues(id). */
public class MetadataValuesLoadedEvent {
}
