package io.pellatro.mapwizesdk.map;

import io.pellatro.mapwizesdk.api.Place;
import io.pellatro.mapwizesdk.api.Venue;

/** What the map opens on: a place or a venue (or neither), and whether the logo is clickable. */
class PellatroSelection {

    Place place;
    Venue venue;
    boolean logoClickable = true;
}
