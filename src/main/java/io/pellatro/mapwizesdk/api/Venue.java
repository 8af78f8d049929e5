/*
 * Holds one venue as final values set by a single constructor, with getters only for its id, name
 * and default camera view. The default center, zoom, floor, bearing and pitch describe the view
 * the map opens on, and the map controller reads getDefaultFloor when neither the map options nor
 * a selected place give a starting floor.
 */
package io.pellatro.mapwizesdk.api;

import java.util.Date;
import java.util.List;
import org.json.JSONObject;

/** A building or site with its floors' content, its default view and its languages. */
public class Venue implements PellatroObject {

    final String id;
    final String name;
    final String alias;
    final String defaultLanguage;
    final List<String> supportedLanguages;
    final String iconUrl;
    final String iconBase64;
    final LatLngFloor marker;
    final LatLngFloor defaultCenter;
    /**
     * defaultZoom is a boxed Double that can be null, while defaultFloor, defaultBearing and
     * defaultPitch below are primitive doubles and always hold a number.
     */
    final Double defaultZoom;
    final String geometry;
    final List<Universe> universes;
    final List<Translation> translations;
    final Boolean areQrcodesDeployed;
    final Boolean areIbeaconsDeployed;
    /**
     * updated is the Date object passed in, not a copy, so changes made to that object elsewhere
     * show through this Venue.
     */
    final Date updated;
    /**
     * data and indoorLocationProviders stay raw JSON objects; nothing here parses them into typed
     * fields.
     */
    final JSONObject data;
    final JSONObject indoorLocationProviders;
    final double defaultFloor;
    final double defaultBearing;
    final double defaultPitch;

    public Venue(String id, String name, String alias, String defaultLanguage, List<String> supportedLanguages, String iconUrl, String iconBase64, LatLngFloor marker, LatLngFloor defaultCenter, Double defaultZoom, String geometry, List<Universe> universes, List<Translation> translations, Boolean areQrcodesDeployed, Boolean areIbeaconsDeployed, Date updated, JSONObject data, JSONObject indoorLocationProviders, double defaultFloor, double defaultBearing, double defaultPitch) {
        this.id = id;
        this.name = name;
        this.alias = alias;
        this.defaultLanguage = defaultLanguage;
        this.supportedLanguages = supportedLanguages;
        this.iconUrl = iconUrl;
        this.iconBase64 = iconBase64;
        this.marker = marker;
        this.defaultCenter = defaultCenter;
        this.defaultZoom = defaultZoom;
        this.geometry = geometry;
        this.universes = universes;
        this.translations = translations;
        this.areQrcodesDeployed = areQrcodesDeployed;
        this.areIbeaconsDeployed = areIbeaconsDeployed;
        this.updated = updated;
        this.data = data;
        this.indoorLocationProviders = indoorLocationProviders;
        this.defaultFloor = defaultFloor;
        this.defaultBearing = defaultBearing;
        this.defaultPitch = defaultPitch;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public Double getDefaultZoom() {
        return defaultZoom;
    }

    public LatLngFloor getDefaultCenter() {
        return defaultCenter;
    }

    /**
     * The map controller falls back to this value for the starting floor only after the map
     * options' floor and the selected place's floor.
     */
    public double getDefaultFloor() {
        return defaultFloor;
    }

    public double getDefaultBearing() {
        return defaultBearing;
    }

    public double getDefaultPitch() {
        return defaultPitch;
    }
}
