/*
 * Immutable model of a venue place: its identity, style, floor, marker and entrance positions,
 * shape, universes, translations, extra data and contact details. Through PellatroObject it can
 * appear in search results, and through DirectionPoint it can be an end of a route, sent with its
 * venue and place ids and no coordinates. A few getters expose data outside the package, and the
 * boolean getters turn a missing flag into false.
 */
package io.pellatro.mapwizesdk.api;

import java.util.List;
import java.util.Map;
import org.json.JSONObject;

/** A place of a venue (room, shop, stand...) with its style, position and shape. */
public class Place implements PellatroObject, DirectionPoint {

    final String id;
    final String venueId;
    final String name;
    final String alias;
    final String iconUrl;
    final String iconBase64;
    final String fillColor;
    final String strokeColor;
    /**
     * Primitives, so these style and zoom values are always present, unlike the boxed Boolean
     * flags below.
     */
    final double fillOpacity;
    final double strokeOpacity;
    final int strokeWidth;
    final int order;
    final Double floor;
    /**
     * Boxed, so null means not set; the isVisible() and isClickable() getters read null as false.
     */
    final Boolean isSearchable;
    final Boolean isVisible;
    final Boolean isClickable;
    final LatLngFloor marker;
    final LatLngFloor entrance;
    /**
     * Shape as a raw string, returned unchanged by getGeometry.
     */
    final String geometry;
    final List<Universe> universes;
    final List<Translation> translations;
    final String placeTypeId;
    final Boolean markerDisplay;
    final JSONObject data;
    final double minZoom;
    final double maxZoom;
    final List<String> photos;
    final List<Map<String, Object>> openingHours;
    final String phone;
    final String website;
    final Integer capacity;

    public Place(String id, String venueId, String name, String alias, String iconUrl, String iconBase64, String fillColor, String strokeColor, double fillOpacity, double strokeOpacity, int strokeWidth, int order, Double floor, Boolean isSearchable, Boolean isVisible, Boolean isClickable, LatLngFloor marker, LatLngFloor entrance, String geometry, List<Universe> universes, List<Translation> translations, String placeTypeId, Boolean markerDisplay, JSONObject data, double minZoom, double maxZoom, List<String> photos, List<Map<String, Object>> openingHours, String phone, String website, Integer capacity) {
        this.id = id;
        this.venueId = venueId;
        this.name = name;
        this.alias = alias;
        this.iconUrl = iconUrl;
        this.iconBase64 = iconBase64;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.fillOpacity = fillOpacity;
        this.strokeOpacity = strokeOpacity;
        this.strokeWidth = strokeWidth;
        this.order = order;
        this.floor = floor;
        this.isSearchable = isSearchable;
        this.isVisible = isVisible;
        this.isClickable = isClickable;
        this.marker = marker;
        this.entrance = entrance;
        this.geometry = geometry;
        this.universes = universes;
        this.translations = translations;
        this.placeTypeId = placeTypeId;
        this.markerDisplay = markerDisplay;
        this.data = data;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.photos = photos;
        this.openingHours = openingHours;
        this.phone = phone;
        this.website = website;
        this.capacity = capacity;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getVenueId() {
        return venueId;
    }

    @Override
    public String getName() {
        return name;
    }

    public Double getFloor() {
        return floor;
    }

    public String getGeometry() {
        return geometry;
    }

    public double getMinZoom() {
        return minZoom;
    }

    public LatLngFloor getMarkerCoordinate() {
        return marker;
    }

    /**
     * Null-safe: a null flag gives false, and only Boolean.TRUE gives true.
     */
    public boolean isVisible() {
        return isVisible != null && isVisible;
    }

    public boolean isClickable() {
        return isClickable != null && isClickable;
    }

    @Override
    public DirectionPointWrapper toDirectionWrapper() {
        // Carries only the venue and place ids; latitude, longitude and floor stay null, so the
        // marker position is not sent.
        return new DirectionPointWrapper(null, null, null, venueId, id, null);
    }
}
