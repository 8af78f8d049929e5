package io.pellatro.mapwizesdk.api;

/** The API's answer could not be read. */
public class PellatroParseError extends Exception {

    public PellatroParseError() {
        super();
    }
}
