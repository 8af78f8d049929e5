/*
 * Collects how a map should open, set through the Builder and read directly as fields by classes
 * of this package. Fields left unset stay null; the map controller uses centerOnPlaceId before
 * centerOnVenueId, and the floor here before any other starting floor.
 */
package io.pellatro.mapwizesdk.map;

import java.io.Serializable;
import java.util.List;

/** What a map opens on (a venue or a place, a floor, a language, a universe) and what it may show. */
public class MapOptions implements Serializable {

    Double floor;
    String language;
    String universeId;
    String centerOnVenueId;
    String centerOnPlaceId;
    List<String> restrictContentToVenueIds;
    String restrictContentToOrganizationId;
    /**
     * The logo is clickable unless the builder turns it off.
     */
    boolean logoClickable = true;

    public static class Builder {
        /**
         * The Builder fills one MapOptions and build() hands back that same object, so setter
         * calls after build still change it.
         */
        private final MapOptions o = new MapOptions();

        public Builder floor(Double floor) {
            o.floor = floor;
            return this;
        }

        public Builder language(String language) {
            o.language = language;
            return this;
        }

        public Builder universe(String universeId) {
            o.universeId = universeId;
            return this;
        }

        public Builder centerOnVenue(String venueId) {
            o.centerOnVenueId = venueId;
            return this;
        }

        public Builder centerOnPlace(String placeId) {
            o.centerOnPlaceId = placeId;
            return this;
        }

        public Builder restrictContentToVenueId(String venueId) {
            // A single id becomes a one-element immutable list that replaces any list set before;
            // whichever of the two restrict calls runs last wins.
            o.restrictContentToVenueIds = java.util.Collections.singletonList(venueId);
            return this;
        }

        public Builder restrictContentToVenueIds(List<String> venueIds) {
            o.restrictContentToVenueIds = venueIds;
            return this;
        }

        public Builder restrictContentToOrganization(String organizationId) {
            o.restrictContentToOrganizationId = organizationId;
            return this;
        }

        public Builder logoClickable(boolean logoClickable) {
            o.logoClickable = logoClickable;
            return this;
        }

        public MapOptions build() {
            return o;
        }
    }
}
