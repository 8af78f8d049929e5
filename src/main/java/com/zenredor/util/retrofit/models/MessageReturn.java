package com.zenredor.util.retrofit.models;

/** The platform's plain answer to an action: {"message": ...}. */
public class MessageReturn {

    private String message;

    public String getMessage() {
        return message;
    }
}
