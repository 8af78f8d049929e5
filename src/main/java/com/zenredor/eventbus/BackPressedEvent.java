package com.zenredor.eventbus;

/** The device's back button was pressed on the main screen. */
public class BackPressedEvent {
}
