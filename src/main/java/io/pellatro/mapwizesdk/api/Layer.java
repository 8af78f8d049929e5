/*
 * Immutable description of a map layer: its identity, floor, tile sources or GeoJSON content, zoom
 * ranges, universes, style sheet, draw order and bounds. Only the id, name, floor and feature
 * collection are readable outside the package; every other field is package-private and set once
 * in the constructor.
 */
package io.pellatro.mapwizesdk.api;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import java.util.List;
import java.util.Map;

/** A venue's drawn layer (GeoJSON or tiles) on a floor. */
public class Layer {

    final String id;
    final String name;
    final Double floor;
    final String type;
    final String tilesUrlTemplate;
    final String tilesZipUrl;
    /**
     * Zip URLs keyed by zoom level, alongside the single tilesZipUrl above.
     */
    final Map<Integer, String> tilesByZoomZipUrls;
    final String venueId;
    /**
     * The tile zoom limits are Integer, while minZoom and maxZoom below are Float; the two pairs
     * are separate fields.
     */
    final Integer tilesMinZoom;
    final Integer tilesMaxZoom;
    final List<Universe> universes;
    /**
     * Kept as a raw string, not parsed here.
     */
    final String featureCollection;
    final String styleSheet;
    /**
     * Boxed, so a layer can have no order at all.
     */
    final Integer order;
    final String geometry;
    final LatLngBounds bounds;
    final Float minZoom;
    final Float maxZoom;

    public Layer(String id, String name, Double floor, String type, String tilesUrlTemplate, String tilesZipUrl, Map<Integer, String> tilesByZoomZipUrls, String venueId, Integer tilesMinZoom, Integer tilesMaxZoom, List<Universe> universes, String featureCollection, String styleSheet, Integer order, String geometry, LatLngBounds bounds, Float minZoom, Float maxZoom) {
        this.id = id;
        this.name = name;
        this.floor = floor;
        this.type = type;
        this.tilesUrlTemplate = tilesUrlTemplate;
        this.tilesZipUrl = tilesZipUrl;
        this.tilesByZoomZipUrls = tilesByZoomZipUrls;
        this.venueId = venueId;
        this.tilesMinZoom = tilesMinZoom;
        this.tilesMaxZoom = tilesMaxZoom;
        this.universes = universes;
        this.featureCollection = featureCollection;
        this.styleSheet = styleSheet;
        this.order = order;
        this.geometry = geometry;
        this.bounds = bounds;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Double getFloor() {
        return floor;
    }

    public String getFeatureCollection() {
        return featureCollection;
    }
}
