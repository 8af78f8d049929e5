package com.zenredor.eventbus.onboarding;

/** The user's answer to a metadata question was saved or deleted on the server. */
public class UserMetadataSavedEvent {
}
