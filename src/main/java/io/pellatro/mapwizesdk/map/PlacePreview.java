package io.pellatro.mapwizesdk.map;

import com.mapbox.mapboxsdk.geometry.LatLng;

/** A place's position and zoom, known before the place is loaded. */
class PlacePreview {

    private final Double defaultZoom;
    private final LatLng defaultCenter;

    PlacePreview(Double defaultZoom, LatLng defaultCenter) {
        this.defaultZoom = defaultZoom;
        this.defaultCenter = defaultCenter;
    }

    Double getDefaultZoom() {
        return defaultZoom;
    }

    LatLng getDefaultCenter() {
        return defaultCenter;
    }
}
