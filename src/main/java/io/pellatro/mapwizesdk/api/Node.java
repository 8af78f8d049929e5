/*
 * Immutable routing-graph node with its position, floor, connector and entrance flag; only the id
 * is exposed outside the package.
 */
package io.pellatro.mapwizesdk.api;

import com.mapbox.mapboxsdk.geometry.LatLng;

/** A node of the routing graph. */
public class Node {

    final String id;
    final Connector connector;
    final LatLng latLng;
    final Double floor;
    final boolean isEntrance;

    public Node(String id, Connector connector, LatLng latLng, Double floor, boolean isEntrance) {
        this.id = id;
        this.connector = connector;
        this.latLng = latLng;
        this.floor = floor;
        this.isEntrance = isEntrance;
    }

    public String getId() {
        return id;
    }
}
