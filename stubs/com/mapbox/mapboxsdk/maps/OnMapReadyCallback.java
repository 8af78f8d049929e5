package com.mapbox.mapboxsdk.maps;

/** Stand-in for Mapbox's map SDK (renderer, not served here). */
public interface OnMapReadyCallback {

    void onMapReady(MapboxMap mapboxMap);
}
