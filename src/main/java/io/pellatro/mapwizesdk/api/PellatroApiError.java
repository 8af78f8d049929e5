package io.pellatro.mapwizesdk.api;

/** An error answer of the indoor-map API: its HTTP status (or a local one) and message. */
public class PellatroApiError extends Exception {

    private final int code;

    public PellatroApiError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
