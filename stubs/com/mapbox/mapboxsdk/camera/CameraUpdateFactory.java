package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

/** Stand-in for Mapbox's map SDK (renderer, not served here): builds camera changes. */
public class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return position::over;
    }

    public static CameraUpdate newLatLngZoom(LatLng target, double zoom) {
        return new CameraPosition.Builder().target(target).zoom(zoom).build()::over;
    }
}
