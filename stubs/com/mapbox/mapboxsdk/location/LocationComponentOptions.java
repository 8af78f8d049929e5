package com.mapbox.mapboxsdk.location;

import android.content.Context;

/** Stand-in for Mapbox's map SDK (renderer, not served here): how the user's position would be drawn. */
public class LocationComponentOptions {

    float elevation, accuracyAlpha, trackingAnimationDurationMultiplier, trackingInitialMoveThreshold, trackingMultiFingerMoveThreshold;
    int accuracyColor, foregroundTintColor, bearingTintColor, foregroundStaleTintColor;
    boolean trackingGesturesManagement;

    /**
     * The context is ignored and unset values stay zero or false, while Mapbox's builder starts
     * from its library's default style.
     */
    public static Builder builder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private final LocationComponentOptions o = new LocationComponentOptions();

        public Builder elevation(float v) {
            o.elevation = v;
            return this;
        }

        public Builder accuracyAlpha(float v) {
            o.accuracyAlpha = v;
            return this;
        }

        public Builder accuracyColor(int v) {
            o.accuracyColor = v;
            return this;
        }

        public Builder foregroundTintColor(int v) {
            o.foregroundTintColor = v;
            return this;
        }

        public Builder bearingTintColor(int v) {
            o.bearingTintColor = v;
            return this;
        }

        public Builder foregroundStaleTintColor(int v) {
            o.foregroundStaleTintColor = v;
            return this;
        }

        public Builder trackingGesturesManagement(boolean v) {
            o.trackingGesturesManagement = v;
            return this;
        }

        public Builder trackingAnimationDurationMultiplier(float v) {
            o.trackingAnimationDurationMultiplier = v;
            return this;
        }

        public Builder trackingInitialMoveThreshold(float v) {
            o.trackingInitialMoveThreshold = v;
            return this;
        }

        public Builder trackingMultiFingerMoveThreshold(float v) {
            o.trackingMultiFingerMoveThreshold = v;
            return this;
        }

        public LocationComponentOptions build() {
            // This returns the builder's own object, so later setter calls change options already
            // built; Mapbox builds a new object.
            return o;
        }
    }
}
