/*
 * Draws paths on the map as GeoJSON lines through a single source, "routes", and a single line
 * layer that reads it, both added to the map's style when the manager is made. Each setter builds
 * the complete list of features and swaps it into the source in one call, so every call replaces
 * what was drawn before. setRoutes also tags each line with its floor, while hide and clear draw
 * nothing; clear additionally drops the stored direction options.
 */
package io.pellatro.mapwizesdk.map;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import io.pellatro.mapwizesdk.api.Route;

import java.util.ArrayList;
import java.util.List;

/** Puts a direction's routes (or plain lines) into the map's style as lines, each with its floor. */
class RouteManager {

    /**
     * The source starts empty, and its id "routes" must match the source id the layer is given in
     * the constructor.
     */
    private final GeoJsonSource source = new GeoJsonSource("routes", FeatureCollection.fromFeatures(new ArrayList<>()));
    private DirectionOptions options;

    RouteManager(MapView mapView, MapboxMap mapboxMap) {
        // getStyle() returns null until the style has loaded, so the manager can only be built
        // once it has.
        Style style = mapboxMap.getStyle();
        style.addSource(source);
        style.addLayer(new LineLayer("route-line-layer", "routes"));
    }

    private static LineString line(List<LatLng> path) {
        List<Point> points = new ArrayList<>();
        for (LatLng latLng : path) {
            // GeoJSON points are longitude first, so a LatLng(48.8, 2.3) becomes the point (2.3,
            // 48.8).
            points.add(Point.fromLngLat(latLng.getLongitude(), latLng.getLatitude()));
        }
        return LineString.fromLngLats(points);
    }

    private void show(List<Feature> features) {
        source.setGeoJson(FeatureCollection.fromFeatures(features));
    }

    void setLines(List<List<LatLng>> lines) {
        List<Feature> features = new ArrayList<>();
        for (List<LatLng> path : lines) {
            features.add(Feature.fromGeometry(line(path)));
        }
        show(features);
    }

    void setOptions(DirectionOptions options) {
        this.options = options;
    }

    void setRoutes(List<Route> routes) {
        List<Feature> features = new ArrayList<>();
        for (Route route : routes) {
            Feature feature = Feature.fromGeometry(line(route.getPath()));
            if (route.getFloor() != null) {
                // Only routes that have a floor carry the property; routes without one get no
                // "floor" key at all.
                feature.addNumberProperty("floor", route.getFloor());
            }
            features.add(feature);
        }
        show(features);
    }

    void hide() {
        // Unlike clear, this keeps the stored options.
        show(new ArrayList<>());
    }

    void clear() {
        options = null;
        show(new ArrayList<>());
    }
}
