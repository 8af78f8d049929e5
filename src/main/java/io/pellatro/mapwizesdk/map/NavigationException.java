package io.pellatro.mapwizesdk.map;

/** A navigation could not be started or followed. */
public class NavigationException extends Exception {

    public NavigationException() {
        super();
    }
}
