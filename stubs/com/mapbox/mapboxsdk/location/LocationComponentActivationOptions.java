package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.mapboxsdk.maps.Style;

/** Stand-in for Mapbox's map SDK (renderer, not served here): what a location component is activated with. */
public class LocationComponentActivationOptions {

    final LocationComponentOptions options;
    final LocationEngine engine;
    final LocationEngineRequest request;

    private LocationComponentActivationOptions(Builder builder) {
        this.options = builder.options;
        this.engine = builder.engine;
        this.request = builder.request;
    }

    /**
     * The context and style are ignored here, while Mapbox's builder keeps them for activation.
     */
    public static Builder builder(Context context, Style style) {
        return new Builder();
    }

    public static class Builder {
        private LocationComponentOptions options;
        /**
         * If this is left unset it stays null, and enabling the component then fails; Mapbox falls
         * back to its default location engine.
         */
        private LocationEngine engine;
        private LocationEngineRequest request;

        public Builder locationComponentOptions(LocationComponentOptions options) {
            this.options = options;
            return this;
        }

        public Builder locationEngine(LocationEngine engine) {
            this.engine = engine;
            return this;
        }

        public Builder locationEngineRequest(LocationEngineRequest request) {
            this.request = request;
            return this;
        }

        public LocationComponentActivationOptions build() {
            return new LocationComponentActivationOptions(this);
        }
    }
}
