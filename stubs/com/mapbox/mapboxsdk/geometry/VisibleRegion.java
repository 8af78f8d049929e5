package com.mapbox.mapboxsdk.geometry;

/** Stand-in for Mapbox's map SDK (renderer, not served here): the box the camera shows. */
public class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
