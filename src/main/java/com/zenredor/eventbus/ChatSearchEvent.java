package com.zenredor.eventbus;

/** Asks the conversation list to search for the text. */
public class ChatSearchEvent {

    private final String text;

    public ChatSearchEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
