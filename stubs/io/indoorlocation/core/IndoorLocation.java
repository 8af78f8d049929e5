package io.indoorlocation.core;

import android.location.Location;

/** Stand-in for the indoor-location library's IndoorLocation: an android Location with a floor. */
public class IndoorLocation extends Location {

    private final Double floor;

    public IndoorLocation(Location location, Double floor) {
        super(location);
        this.floor = floor;
    }

    public Double getFloor() {
        return floor;
    }
}
