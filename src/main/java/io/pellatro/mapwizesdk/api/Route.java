/*
 * Holds one floor's leg of a computed direction as final fields set once in the constructor; only
 * the floor and the path have getters here. The path is the ordered list of map coordinates for
 * that leg, and bounds is kept alongside it as given.
 */
package io.pellatro.mapwizesdk.api;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import java.util.List;

/** One floor's part of a direction: the path and its figures. */
public class Route {

    final Double floor;
    final Double fromFloor;
    final Double toFloor;
    final Boolean isStart;
    final Boolean isEnd;
    final Double traveltime;
    final Double timeToEnd;
    final LatLngBounds bounds;
    final Double distance;
    final String connectorTypeTo;
    final String connectorTypeFrom;
    final List<LatLng> path;

    public Route(Double floor, Double fromFloor, Double toFloor, Boolean isStart, Boolean isEnd, Double traveltime, Double timeToEnd, LatLngBounds bounds, Double distance, String connectorTypeTo, String connectorTypeFrom, List<LatLng> path) {
        this.floor = floor;
        this.fromFloor = fromFloor;
        this.toFloor = toFloor;
        this.isStart = isStart;
        this.isEnd = isEnd;
        this.traveltime = traveltime;
        this.timeToEnd = timeToEnd;
        this.bounds = bounds;
        this.distance = distance;
        this.connectorTypeTo = connectorTypeTo;
        this.connectorTypeFrom = connectorTypeFrom;
        this.path = path;
    }

    /**
     * Returns the boxed value as stored, so it is null whenever the constructor was given null;
     * callers should check before unboxing.
     */
    public Double getFloor() {
        return floor;
    }

    public List<LatLng> getPath() {
        return path;
    }
}
