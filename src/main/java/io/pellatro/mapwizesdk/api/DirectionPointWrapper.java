package io.pellatro.mapwizesdk.api;

/** A point of a direction request or answer: a position, or a place, placelist or venue by id. */
public class DirectionPointWrapper {

    final Double latitude;
    final Double longitude;
    final Double floor;
    final String venueId;
    final String placeId;
    final String placeListId;

    public DirectionPointWrapper(Double latitude, Double longitude, Double floor, String venueId, String placeId, String placeListId) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.floor = floor;
        this.venueId = venueId;
        this.placeId = placeId;
        this.placeListId = placeListId;
    }
}
