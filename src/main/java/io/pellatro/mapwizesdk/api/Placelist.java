/*
 * Holds a venue's named list of places as plain fields set once in the constructor, and exposes
 * its id and name through PellatroObject. As a DirectionPoint it turns into a wrapper that names
 * only its venue and its own id, so a direction can point at the list as a whole rather than at
 * one place.
 */
package io.pellatro.mapwizesdk.api;

import java.util.List;
import org.json.JSONObject;

/** A named list of places of a venue. */
public class Placelist implements PellatroObject, DirectionPoint {

    final String id;
    final String name;
    final String alias;
    final List<Translation> translations;
    final List<Universe> universes;
    final List<String> placeIds;
    final String iconUrl;
    final Boolean isSearchable;
    final String venueId;
    final JSONObject data;

    public Placelist(String id, String name, String alias, List<Translation> translations, List<Universe> universes, List<String> placeIds, String iconUrl, Boolean isSearchable, String venueId, JSONObject data) {
        this.id = id;
        this.name = name;
        this.alias = alias;
        this.translations = translations;
        this.universes = universes;
        this.placeIds = placeIds;
        this.iconUrl = iconUrl;
        this.isSearchable = isSearchable;
        this.venueId = venueId;
        this.data = data;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DirectionPointWrapper toDirectionWrapper() {
        // Every slot except venueId and this list's id is null, and Serializer writes wrappers
        // with putOpt, which leaves null values out of the request body.
        return new DirectionPointWrapper(null, null, null, venueId, null, id);
    }
}
