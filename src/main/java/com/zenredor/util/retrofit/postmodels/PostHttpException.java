package com.zenredor.util.retrofit.postmodels;

/** The platform's error body: {"message": "..."}. */
public class PostHttpException {

    private String message;

    public String getMessage() {
        return message;
    }
}
