package io.pellatro.mapwizesdk.api;

/** An offline region could not be stored or used. */
public class OfflineException extends Exception {

    public OfflineException(String message, Throwable cause) {
        super(message, cause);
    }
}
