package com.mapbox.mapboxsdk.location.modes;

/** Stand-in for Mapbox's map SDK (renderer, not served here): how the camera follows the user. */
public final class CameraMode {

    public static final int NONE = 0;
    public static final int TRACKING = 1;
    public static final int TRACKING_COMPASS = 2;
}
