package com.zenredor.eventbus;

/** The app's global colour changed; tinted views tint themselves anew. */
public class ColorChangedEvent {
}
