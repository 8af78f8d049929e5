/*
 * Immutable result of reading a shared map link: the venue and access key, a location, floor,
 * bounds and zoom, a selected place, a from/to pair with its direction, and display options such
 * as accessibility, universe and language. Every field is a reference type, so any part the link
 * lacks can be held as null.
 */
package io.pellatro.mapwizesdk.api;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import io.indoorlocation.core.IndoorLocation;

/** What a shared map link points at. */
public class ParsedUrlObject {

    final Venue venue;
    final String accessKey;
    final IndoorLocation indoorLocation;
    final Double floor;
    final String type;
    final LatLngBounds bounds;
    final Place place;
    /**
     * Typed as DirectionPoint, so either end can be a position, a place or any other
     * implementation.
     */
    final DirectionPoint from;
    final DirectionPoint to;
    final Direction direction;
    final Boolean accessibility;
    final Universe universe;
    final String language;
    final Double zoom;

    public ParsedUrlObject(Venue venue, String accessKey, IndoorLocation indoorLocation, Double floor, String type, LatLngBounds bounds, Place place, DirectionPoint from, DirectionPoint to, Direction direction, Boolean accessibility, Universe universe, String language, Double zoom) {
        this.venue = venue;
        this.accessKey = accessKey;
        this.indoorLocation = indoorLocation;
        this.floor = floor;
        this.type = type;
        this.bounds = bounds;
        this.place = place;
        this.from = from;
        this.to = to;
        this.direction = direction;
        this.accessibility = accessibility;
        this.universe = universe;
        this.language = language;
        this.zoom = zoom;
    }
}
