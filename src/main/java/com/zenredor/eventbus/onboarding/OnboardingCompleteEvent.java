package com.zenredor.eventbus.onboarding;

/** The consent is saved; the onboarding flow ends. */
public class OnboardingCompleteEvent {
}
