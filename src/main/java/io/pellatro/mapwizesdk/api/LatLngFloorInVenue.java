/*
 * Extends LatLngFloor with a venue id, so the direction point also names its venue.
 */
package io.pellatro.mapwizesdk.api;

/** A position on a floor of a given venue. */
public class LatLngFloorInVenue extends LatLngFloor {

    private final String venueId;

    /**
     * Takes a primitive floor, so this kind of point always has a non-null floor.
     */
    public LatLngFloorInVenue(double latitude, double longitude, double floor, String venueId) {
        super(latitude, longitude, floor);
        this.venueId = venueId;
    }

    @Override
    public DirectionPointWrapper toDirectionWrapper() {
        // Matches the parent's wrapper, except that the venue id is filled in.
        return new DirectionPointWrapper(getLatitude(), getLongitude(), getFloor(), venueId, null, null);
    }
}
