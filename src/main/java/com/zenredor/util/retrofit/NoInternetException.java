package com.zenredor.util.retrofit;

import java.io.IOException;

/** A call made while the device has no network; it reaches the caller's onFailure. */
public class NoInternetException extends IOException {

    public NoInternetException() {
        super("No internet connection");
    }
}
