package com.mapbox.mapboxsdk.maps;

/** Stand-in for Mapbox's map SDK (renderer, not served here): the map's own logo and attribution switches. */
public class UiSettings {

    private boolean attributionEnabled = true, logoEnabled = true;

    public void setAttributionEnabled(boolean enabled) {
        attributionEnabled = enabled;
    }

    public boolean isAttributionEnabled() {
        return attributionEnabled;
    }

    public void setLogoEnabled(boolean enabled) {
        logoEnabled = enabled;
    }

    public boolean isLogoEnabled() {
        return logoEnabled;
    }
}
