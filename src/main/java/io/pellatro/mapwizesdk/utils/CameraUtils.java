/*
 * Builds the starting camera for a place or a venue from its stored coordinates. Either method
 * returns null when there is no position to aim at.
 */
package io.pellatro.mapwizesdk.utils;

import com.mapbox.mapboxsdk.camera.CameraPosition;

import io.pellatro.mapwizesdk.api.Place;
import io.pellatro.mapwizesdk.api.Venue;

/** The camera that shows a venue (its default view) or a place (its marker, zoomed in). */
public class CameraUtils {

    public static CameraPosition getCamera(Place place) {
        if (place.getMarkerCoordinate() == null) {
            return null;
        }
        // The zoom is at least 18, so a minZoom of 15 gives 18 and a minZoom of 19 gives 19.
        return new CameraPosition.Builder().target(place.getMarkerCoordinate())
                .zoom(Math.max(place.getMinZoom(), 18)).build();
    }

    public static CameraPosition getCamera(Venue venue) {
        if (venue.getDefaultCenter() == null) {
            return null;
        }
        // A null default zoom falls back to 16, and a pitch equal to Double.MIN_VALUE gives a tilt
        // of 0; any other pitch is used as it is.
        return new CameraPosition.Builder().target(venue.getDefaultCenter())
                .zoom(venue.getDefaultZoom() != null ? venue.getDefaultZoom() : 16)
                .bearing(venue.getDefaultBearing())
                .tilt(venue.getDefaultPitch() == Double.MIN_VALUE ? 0 : venue.getDefaultPitch())
                .build();
    }
}
