package com.mapbox.mapboxsdk.location.modes;

/** Stand-in for Mapbox's map SDK (renderer, not served here): how the user's position would be drawn. */
public final class RenderMode {

    public static final int NORMAL = 0;
    public static final int COMPASS = 1;
}
