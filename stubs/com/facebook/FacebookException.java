package com.facebook;

/** Stand-in for the Facebook login SDK's FacebookException: a login that failed. */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
