package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Stand-in for Mapbox's map SDK (renderer, not served here): where the camera looks. A value left
 * unset (null target, -1) keeps the map's current one when the position is applied.
 */
public class CameraPosition {

    public final LatLng target;
    public final double zoom;
    public final double bearing;
    public final double tilt;

    CameraPosition(LatLng target, double zoom, double bearing, double tilt) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
        this.tilt = tilt;
    }

    /** This position with its unset values taken from the current one. */
    public CameraPosition over(CameraPosition current) {
        return new CameraPosition(target != null ? target : current.target, zoom >= 0 ? zoom : current.zoom,
                bearing >= 0 ? bearing : current.bearing, tilt >= 0 ? tilt : current.tilt);
    }

    public static class Builder {
        private LatLng target;
        private double zoom = -1, bearing = -1, tilt = -1;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(double zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder bearing(double bearing) {
            this.bearing = bearing;
            return this;
        }

        public Builder tilt(double tilt) {
            this.tilt = tilt;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, bearing, tilt);
        }
    }
}
