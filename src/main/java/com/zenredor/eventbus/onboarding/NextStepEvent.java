package com.zenredor.eventbus.onboarding;

/** The current onboarding step is done; the flow shows the next one. */
public class NextStepEvent {
}
