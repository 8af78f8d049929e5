/*
 * Immutable model of a place's full details. Besides the base fields, it holds the place type,
 * venue and style as loose maps, plus translations, universes, contact and share data, a timezone
 * and calendar events. It has no getters, so only code in this package reads it.
 */
package io.pellatro.mapwizesdk.api;

import java.util.List;
import java.util.Map;

/** A place's full details (type, venue, calendar, ...). */
public class PlaceDetails {

    final String id;
    final String name;
    final Double floor;
    final String geometry;
    final LatLngFloor marker;
    /**
     * The placetype, venue, style and data fields are untyped string-keyed maps, so the parsed
     * answer, not this class, decides what their entries look like.
     */
    final Map<String, Object> placetype;
    final Map<String, Object> venue;
    final Map<String, Object> style;
    final Map<String, Object> data;
    final List<Translation> translations;
    final List<Universe> universes;
    final String contributeEmail;
    final List<String> photos;
    final List<Map<String, Object>> openingHours;
    final String phone;
    final String website;
    final Integer capacity;
    final String timezone;
    final String shareLink;
    /**
     * Each calendar event is its own untyped map.
     */
    final List<Map<String, Object>> calendarEvents;

    public PlaceDetails(String id, String name, Double floor, String geometry, LatLngFloor marker, Map<String, Object> placetype, Map<String, Object> venue, Map<String, Object> style, Map<String, Object> data, List<Translation> translations, List<Universe> universes, String contributeEmail, List<String> photos, List<Map<String, Object>> openingHours, String phone, String website, Integer capacity, String timezone, String shareLink, List<Map<String, Object>> calendarEvents) {
        this.id = id;
        this.name = name;
        this.floor = floor;
        this.geometry = geometry;
        this.marker = marker;
        this.placetype = placetype;
        this.venue = venue;
        this.style = style;
        this.data = data;
        this.translations = translations;
        this.universes = universes;
        this.contributeEmail = contributeEmail;
        this.photos = photos;
        this.openingHours = openingHours;
        this.phone = phone;
        this.website = website;
        this.capacity = capacity;
        this.timezone = timezone;
        this.shareLink = shareLink;
        this.calendarEvents = calendarEvents;
    }
}
