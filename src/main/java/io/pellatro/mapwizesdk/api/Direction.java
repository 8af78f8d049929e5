/*
 * Immutable result of a directions call: the endpoints, the total distance and travel time, the
 * routes, bounds, waypoints, nested sub-directions and the travel mode. Only the distance and the
 * routes can be read from outside the package.
 */
package io.pellatro.mapwizesdk.api;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import java.util.List;

/** A computed way between points, with its routes per floor. */
public class Direction {

    final DirectionPointWrapper from;
    final DirectionPointWrapper to;
    final Double distance;
    final Double traveltime;
    final List<Route> routes;
    final LatLngBounds bounds;
    final List<DirectionPointWrapper> waypoints;
    /**
     * Holds directions of this same type, so one direction can nest others.
     */
    final List<Direction> subdirections;
    final DirectionMode mode;

    public Direction(DirectionPointWrapper from, DirectionPointWrapper to, Double distance, Double traveltime, List<Route> routes, LatLngBounds bounds, List<DirectionPointWrapper> waypoints, List<Direction> subdirections, DirectionMode mode) {
        this.from = from;
        this.to = to;
        this.distance = distance;
        this.traveltime = traveltime;
        this.routes = routes;
        this.bounds = bounds;
        this.waypoints = waypoints;
        this.subdirections = subdirections;
        this.mode = mode;
    }

    /**
     * Boxed, so it returns null when no distance was given.
     */
    public Double getDistance() {
        return distance;
    }

    public List<Route> getRoutes() {
        return routes;
    }
}
