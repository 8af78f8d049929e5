/*
 * Bundles a venue with one universe and that venue's places, layers, connector places and style
 * sheets, all held as final references set in the constructor, so the whole content travels as one
 * object.
 */
package io.pellatro.mapwizesdk.api;

import java.util.List;

/** A venue with all its content at once. */
public class VenueContent {

    final Venue venue;
    final Universe universe;
    final List<Place> places;
    final List<Layer> layers;
    final List<ConnectorPlace> connectorPlaces;
    final List<StyleSheet> styleSheets;

    public VenueContent(Venue venue, Universe universe, List<Place> places, List<Layer> layers, List<ConnectorPlace> connectorPlaces, List<StyleSheet> styleSheets) {
        this.venue = venue;
        this.universe = universe;
        this.places = places;
        this.layers = layers;
        this.connectorPlaces = connectorPlaces;
        this.styleSheets = styleSheets;
    }
}
