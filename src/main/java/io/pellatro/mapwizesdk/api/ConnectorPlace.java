/*
 * Immutable holder of a floor-joining place's id, venue, position, floor, icon sources and type,
 * all set once in the constructor.
 */
package io.pellatro.mapwizesdk.api;

import com.mapbox.mapboxsdk.geometry.LatLng;

/** A place that joins floors, with its icon. */
public class ConnectorPlace {

    final String id;
    final String venueId;
    final LatLng latLng;
    /**
     * Boxed, so a place can have no floor.
     */
    final Double floor;
    final String iconUrl;
    final String iconBase64;
    final String type;

    public ConnectorPlace(String id, String venueId, LatLng latLng, Double floor, String iconUrl, String iconBase64, String type) {
        this.id = id;
        this.venueId = venueId;
        this.latLng = latLng;
        this.floor = floor;
        this.iconUrl = iconUrl;
        this.iconBase64 = iconBase64;
        this.type = type;
    }
}
