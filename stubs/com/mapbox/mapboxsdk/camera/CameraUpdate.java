package com.mapbox.mapboxsdk.camera;

/** Stand-in for Mapbox's map SDK (renderer, not served here): a change of the camera. */
public interface CameraUpdate {

    CameraPosition getCameraPosition(CameraPosition current);
}
