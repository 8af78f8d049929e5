/*
 * Creates in the map's current style one GeoJSON source per kind of content, each paired with one
 * layer drawing it, all starting empty. The set methods then replace a source's whole feature
 * collection, so each call draws exactly the features given and nothing kept from the call before.
 * The constructor reads getStyle() once and uses it at once, so it needs a map whose style has
 * already loaded.
 */
package io.pellatro.mapwizesdk.map;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import io.pellatro.mapwizesdk.api.Layer;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the indoor content into the map's style: the floor's layers and places (shapes in
 * place-fill-layer, points in place-symbol-layer), venue outlines, markers and direction marks.
 */
class PellatroFeatureManager {

    /**
     * The style captured at construction; every source is looked up in it by id, so a style loaded
     * later is not seen here.
     */
    private final Style style;
    private String placesLanguage;
    private String venuesLanguage;

    PellatroFeatureManager(MapView mapView, MapboxMap mapboxMap) {
        this.style = mapboxMap.getStyle();
        // Layers are added in this order and each added layer draws above those added before it,
        // so direction lines and marks end up above markers, places, venues and floor layers.
        addSource("layers", new FillLayer("layer-fill-layer", "layers"));
        addSource("venues", new FillLayer("venue-layer", "venues"));
        addSource("place-shapes", new FillLayer("place-fill-layer", "place-shapes"));
        addSource("place-points", new SymbolLayer("place-symbol-layer", "place-points"));
        addSource("markers", new SymbolLayer("marker-symbol-layer", "markers"));
        addSource("directions", new LineLayer("direction-layer", "directions"));
        addSource("direction-markers", new SymbolLayer("direction-marker-layer", "direction-markers"));
    }

    /**
     * Adds the source, empty, and then the layer that draws it, under the ids given in the
     * constructor.
     */
    private void addSource(String id, com.mapbox.mapboxsdk.style.layers.Layer layer) {
        style.addSource(new GeoJsonSource(id, empty()));
        style.addLayer(layer);
    }

    private static FeatureCollection empty() {
        return FeatureCollection.fromFeatures(new ArrayList<>());
    }

    /**
     * The cast relies on every id passed here having been added as a GeoJsonSource in the
     * constructor, which holds for each id used in this class.
     */
    private void set(String sourceId, FeatureCollection features) {
        ((GeoJsonSource) style.getSource(sourceId)).setGeoJson(features);
    }

    /** The drawn layers of the floor: the features of each GeoJSON layer. */
    void setLayers(List<Layer> layers) {
        List<Feature> features = new ArrayList<>();
        for (Layer layer : layers) {
            String json = layer.getFeatureCollection();
            // Only strings that start with a brace are parsed, so a layer with a null, empty or
            // non-object value adds nothing.
            if (json != null && json.startsWith("{")) {
                FeatureCollection collection = FeatureCollection.fromJson(json);
                // A parsed collection with no features list also adds nothing.
                if (collection.features() != null) {
                    features.addAll(collection.features());
                }
            }
        }
        set("layers", FeatureCollection.fromFeatures(features));
    }

    /** The places of the floor: points to the symbol layer, shapes to the fill layer. */
    void setFeatureCollection(FeatureCollection featureCollection) {
        // Each feature goes to exactly one list: Point geometries to the symbol source, every
        // other geometry, such as a polygon, to the fill source.
        List<Feature> points = new ArrayList<>();
        List<Feature> shapes = new ArrayList<>();
        for (Feature feature : featureCollection.features()) {
            (feature.geometry() instanceof Point ? points : shapes).add(feature);
        }
        set("place-points", FeatureCollection.fromFeatures(points));
        set("place-shapes", FeatureCollection.fromFeatures(shapes));
    }

    /** The venue outlines. */
    void setFeatures(FeatureCollection featureCollection) {
        set("venues", featureCollection);
    }

    void setMarkers(FeatureCollection markers) {
        set("markers", markers);
    }

    void setDirections(FeatureCollection directions) {
        set("directions", directions);
    }

    void setDirectionMarkers(FeatureCollection markers) {
        set("direction-markers", markers);
    }

    /**
     * Empties only the floor content; venue outlines, markers and the direction sources keep their
     * features.
     */
    void clear() {
        set("layers", empty());
        set("place-points", empty());
        set("place-shapes", empty());
    }

    /**
     * Clears the selection marker only; the direction markers are a separate source and stay.
     */
    void clearMarkers() {
        set("markers", empty());
    }

    void setPlacesLanguage(String language) {
        this.placesLanguage = language;
    }

    void setVenuesLanguage(String language) {
        this.venuesLanguage = language;
    }
}
