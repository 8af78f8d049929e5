package com.mapbox.mapboxsdk.geometry;

/** Stand-in for Mapbox's map SDK (renderer, not served here): a north/east/south/west box. */
public class LatLngBounds {

    private final double north, east, south, west;

    private LatLngBounds(double north, double east, double south, double west) {
        this.north = north;
        this.east = east;
        this.south = south;
        this.west = west;
    }

    public static LatLngBounds from(double north, double east, double south, double west) {
        return new LatLngBounds(north, east, south, west);
    }

    public boolean contains(LatLng point) {
        return point.getLatitude() <= north && point.getLatitude() >= south
                && point.getLongitude() <= east && point.getLongitude() >= west;
    }

    public static class Builder {
        private double north = -90, east = -180, south = 90, west = 180;
        private int count;

        public Builder include(LatLng point) {
            north = Math.max(north, point.getLatitude());
            south = Math.min(south, point.getLatitude());
            east = Math.max(east, point.getLongitude());
            west = Math.min(west, point.getLongitude());
            count++;
            return this;
        }

        public LatLngBounds build() {
            if (count < 2) {
                // This stub throws IllegalStateException, while Mapbox throws its
                // InvalidLatLngBoundsException.
                throw new IllegalStateException("Cannot create a LatLngBounds from " + count + " items");
            }
            return new LatLngBounds(north, east, south, west);
        }
    }
}
