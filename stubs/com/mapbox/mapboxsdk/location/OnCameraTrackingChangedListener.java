package com.mapbox.mapboxsdk.location;

/** Stand-in for Mapbox's map SDK (renderer, not served here). */
public interface OnCameraTrackingChangedListener {

    void onCameraTrackingDismissed();

    void onCameraTrackingChanged(int currentMode);
}
