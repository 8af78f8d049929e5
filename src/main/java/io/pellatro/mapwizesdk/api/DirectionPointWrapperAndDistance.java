/*
 * Adds a travel distance and time to a destination point, as listed in a DistanceResponse. Both
 * are primitives, so unlike the inherited coordinates they are never null.
 */
package io.pellatro.mapwizesdk.api;

/** A destination with its travel distance and time from the origin. */
public class DirectionPointWrapperAndDistance extends DirectionPointWrapper {

    final double distance;
    final double traveltime;

    public DirectionPointWrapperAndDistance(Double latitude, Double longitude, Double floor, String venueId, String placeId, String placeListId, double distance, double traveltime) {
        super(latitude, longitude, floor, venueId, placeId, placeListId);
        this.distance = distance;
        this.traveltime = traveltime;
    }

    public double getDistance() {
        return distance;
    }
}
