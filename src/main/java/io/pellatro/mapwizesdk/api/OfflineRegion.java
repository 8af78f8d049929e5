package io.pellatro.mapwizesdk.api;

/** A venue's universe kept for offline use between two zooms. */
public class OfflineRegion {

    final Venue venue;
    final Universe universe;
    final int minZoom;
    final int maxZoom;

    public OfflineRegion(Venue venue, Universe universe, int minZoom, int maxZoom) {
        this.venue = venue;
        this.universe = universe;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }
}
