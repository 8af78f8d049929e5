/*
 * A Mapbox LatLng that also carries a boxed floor and can serve as either end of a direction
 * request.
 */
package io.pellatro.mapwizesdk.api;

import com.mapbox.mapboxsdk.geometry.LatLng;

/** A map position with the floor it is on (null when it is on none). */
public class LatLngFloor extends LatLng implements DirectionPoint {

    private final Double floor;

    public LatLngFloor(double latitude, double longitude, Double floor) {
        super(latitude, longitude);
        this.floor = floor;
    }

    public LatLngFloor(LatLng latLng) {
        this(latLng, null);
    }

    /**
     * Reads latitude and longitude out of the given LatLng, so a null latLng throws a
     * NullPointerException.
     */
    public LatLngFloor(LatLng latLng, Double floor) {
        this(latLng.getLatitude(), latLng.getLongitude(), floor);
    }

    public Double getFloor() {
        return floor;
    }

    @Override
    public DirectionPointWrapper toDirectionWrapper() {
        // Sends only the coordinates and floor; the venue, place and placelist ids stay null.
        return new DirectionPointWrapper(getLatitude(), getLongitude(), floor, null, null, null);
    }
}
