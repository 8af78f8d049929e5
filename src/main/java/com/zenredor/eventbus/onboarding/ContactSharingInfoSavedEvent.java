package com.zenredor.eventbus.onboarding;

/** The user's contact sharing level was saved on the server. */
public class ContactSharingInfoSavedEvent {
}
