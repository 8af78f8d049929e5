package com.zenredor.eventbus.onboarding;

/** The event's metadata questions are in App.data.getCachedOnboardingMetadata(). */
public class MetadataLoadedEvent {
}
