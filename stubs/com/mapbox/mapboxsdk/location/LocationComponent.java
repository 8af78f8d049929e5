package com.mapbox.mapboxsdk.location;

import android.location.Location;
import android.os.Looper;

import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Mapbox's map SDK (renderer, not served here): the user's position on the map. Once
 * activated and enabled it listens to its location engine and keeps the last location; draws nothing.
 */
public class LocationComponent {

    private LocationComponentActivationOptions activation;
    private LocationComponentOptions options;
    private boolean enabled;
    private int cameraMode;
    private int renderMode;
    private Location lastLocation;
    private final List<OnCameraTrackingChangedListener> trackingListeners = new ArrayList<>();
    private final LocationEngineCallback<LocationEngineResult> callback = new LocationEngineCallback<LocationEngineResult>() {
        @Override
        public void onSuccess(LocationEngineResult result) {
            if (result.getLastLocation() != null) {
                lastLocation = result.getLastLocation();
            }
        }

        @Override
        public void onFailure(Exception exception) {
        }
    };

    public void activateLocationComponent(LocationComponentActivationOptions activationOptions) {
        this.activation = activationOptions;
        this.options = activationOptions.options;
    }

    public void setLocationComponentEnabled(boolean enabled) {
        if (activation == null) {
            // This stub throws IllegalStateException, while Mapbox throws
            // LocationComponentNotInitializedException.
            throw new IllegalStateException("The location component is not activated");
        }
        if (enabled && !this.enabled) {
            activation.engine.requestLocationUpdates(activation.request, callback, Looper.getMainLooper());
            activation.engine.getLastLocation(callback);
        } else if (!enabled && this.enabled) {
            activation.engine.removeLocationUpdates(callback);
        }
        this.enabled = enabled;
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }

    public Location getLastKnownLocation() {
        return lastLocation;
    }

    /**
     * There is no activation check here, while Mapbox throws if the component is not yet
     * activated.
     */
    public void setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;
        for (OnCameraTrackingChangedListener listener : trackingListeners) {
            listener.onCameraTrackingChanged(cameraMode);
        }
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public void applyStyle(LocationComponentOptions options) {
        this.options = options;
    }

    public void addOnCameraTrackingChangedListener(OnCameraTrackingChangedListener listener) {
        trackingListeners.add(listener);
    }
}
