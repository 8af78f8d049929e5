/*
 * Holds a venue's default camera values, fixed at construction, which can be read before the venue
 * itself is loaded.
 */
package io.pellatro.mapwizesdk.map;

import com.mapbox.mapboxsdk.geometry.LatLng;

/** A venue's default view, known before the venue is loaded. */
class VenuePreview {

    /**
     * Boxed, so it can be null when the venue gives no zoom.
     */
    private final Double defaultZoom;
    private final LatLng defaultCenter;
    /**
     * Bearing and pitch are primitives and are always set.
     */
    private final double defaultBearing;
    private final double defaultPitch;

    VenuePreview(Double defaultZoom, LatLng defaultCenter, double defaultBearing, double defaultPitch) {
        this.defaultZoom = defaultZoom;
        this.defaultCenter = defaultCenter;
        this.defaultBearing = defaultBearing;
        this.defaultPitch = defaultPitch;
    }

    Double getDefaultZoom() {
        return defaultZoom;
    }

    LatLng getDefaultCenter() {
        return defaultCenter;
    }

    double getDefaultBearing() {
        return defaultBearing;
    }

    double getDefaultPitch() {
        return defaultPitch;
    }
}
