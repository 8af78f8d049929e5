package com.zenredor.eventbus;

/** An error message for the screen on show to tell the user. */
public class ErrorMessageEvent {

    private final String message;

    public ErrorMessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
