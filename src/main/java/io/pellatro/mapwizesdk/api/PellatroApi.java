/*
 * Contract for the calls to the indoor-map service. Each method takes its inputs plus an
 * ApiCallback and returns nothing; the result or the failure comes back later through onSuccess or
 * onFailure. Single objects are looked up by id, alias or name, and the alias and name forms for
 * places, placelists and layers are scoped by a Venue. List calls take an ApiFilter. Directions
 * and distances come in overloads that differ by a DirectionMode or a forceOutdoor flag, by one or
 * several destinations, and by a list of points to avoid.
 */
package io.pellatro.mapwizesdk.api;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The indoor-map REST API: venues, places, placelists, layers, universes, directions, distances,
 * search and the account. Every answer reaches its ApiCallback asynchronously.
 */
public interface PellatroApi {

    void getAccess(@NonNull String code, @NonNull ApiCallback<Boolean> callback);

    void getAccessibleUniversesForVenue(@NonNull String venueId, @NonNull ApiCallback<List<Universe>> callback);

    void getDirection(@NonNull DirectionPoint from, @NonNull DirectionPoint to, DirectionMode mode, @NonNull ApiCallback<Direction> callback);

    /**
     * Covers several destinations in one call; the wildcard list type accepts any DirectionPoint
     * subtype, such as a List<Place>.
     */
    void getDistances(@NonNull DirectionPoint from, @NonNull List<? extends DirectionPoint> to, DirectionMode mode, boolean queryIndoorSegment, @NonNull ApiCallback<DistanceResponse> callback);

    void getLayer(@NonNull String id, @NonNull ApiCallback<Layer> callback);

    /**
     * Alias and name lookups take the Venue that scopes them, unlike getLayer, which takes a bare
     * id.
     */
    void getLayerWithAlias(@NonNull String alias, @NonNull Venue venue, @NonNull ApiCallback<Layer> callback);

    void getLayerWithName(@NonNull String name, @NonNull Venue venue, @NonNull ApiCallback<Layer> callback);

    /**
     * The filter's set values form the query of the list call.
     */
    void getLayers(@NonNull ApiFilter filter, @NonNull ApiCallback<List<Layer>> callback);

    void getMainFromsForVenue(@NonNull String venueId, @NonNull ApiCallback<List<Place>> callback);

    /**
     * Items are typed only as PellatroObject, so the caller knows each one by id and name.
     */
    void getMainSearchesForVenue(@NonNull String venueId, @NonNull ApiCallback<List<PellatroObject>> callback);

    void getParsedUrlObject(@NonNull String url, @NonNull ApiCallback<ParsedUrlObject> callback);

    void getPlace(@NonNull String id, @NonNull ApiCallback<Place> callback);

    void getPlaceDetails(@NonNull String id, @NonNull ApiCallback<PlaceDetails> callback);

    void getPlaceWithAlias(@NonNull String alias, @NonNull Venue venue, @NonNull ApiCallback<Place> callback);

    void getPlaceWithName(@NonNull String name, @NonNull Venue venue, @NonNull ApiCallback<Place> callback);

    void getPlacelist(@NonNull String id, @NonNull ApiCallback<Placelist> callback);

    void getPlacelistWithAlias(@NonNull String alias, @NonNull Venue venue, @NonNull ApiCallback<Placelist> callback);

    void getPlacelistWithName(@NonNull String name, @NonNull Venue venue, @NonNull ApiCallback<Placelist> callback);

    void getPlacelists(@NonNull ApiFilter filter, @NonNull ApiCallback<List<Placelist>> callback);

    void getPlaces(@NonNull ApiFilter filter, @NonNull ApiCallback<List<Place>> callback);

    void getPlacesForPlacelist(@NonNull String id, @NonNull ApiCallback<List<Place>> callback);

    void getSDKConfig(@NonNull ApiCallback<SDKConfig> callback);

    void getUniverse(@NonNull String id, @NonNull ApiCallback<Universe> callback);

    void getUniverses(@NonNull ApiFilter filter, @NonNull ApiCallback<List<Universe>> callback);

    void getUserInfo(@NonNull ApiCallback<UserInfo> callback);

    void getVenue(@NonNull String id, @NonNull ApiCallback<Venue> callback);

    /**
     * Venue lookups by alias or name take no Venue scope, unlike the place, placelist and layer
     * lookups.
     */
    void getVenueWithAlias(@NonNull String alias, @NonNull ApiCallback<Venue> callback);

    void getVenueWithName(@NonNull String name, @NonNull ApiCallback<Venue> callback);

    void getVenues(@NonNull ApiFilter filter, @NonNull ApiCallback<List<Venue>> callback);

    void search(@NonNull SearchParams params, @NonNull ApiCallback<List<PellatroObject>> callback);

    /**
     * signin and signout both answer with a Boolean rather than an account object; getUserInfo
     * gives the account's details.
     */
    void signin(@NonNull String jwt, @NonNull ApiCallback<Boolean> callback);

    void signout(@NonNull ApiCallback<Boolean> callback);

    /**
     * From here on, overloads take a forceOutdoor flag in place of the DirectionMode, or add
     * several destinations, an avoid list and a transitionFree flag.
     */
    void getDirection(@NonNull DirectionPoint from, @NonNull DirectionPoint to, boolean forceOutdoor, @NonNull ApiCallback<Direction> callback);

    void getDistances(@NonNull DirectionPoint from, @NonNull List<? extends DirectionPoint> to, boolean forceOutdoor, boolean queryIndoorSegment, @NonNull ApiCallback<DistanceResponse> callback);

    /**
     * Several destinations in one request still answer with a single Direction.
     */
    void getDirection(@NonNull DirectionPoint from, @NonNull List<? extends DirectionPoint> to, DirectionMode outdoorMode, @NonNull ApiCallback<Direction> callback);

    void getDirection(@NonNull DirectionPoint from, @NonNull List<? extends DirectionPoint> to, boolean forceOutdoor, @NonNull ApiCallback<Direction> callback);

    /**
     * The fullest form adds an avoid list and a transitionFree flag to the several-destination
     * call; the next overload differs only by forceOutdoor in place of the mode.
     */
    void getDirection(@NonNull DirectionPoint from, @NonNull List<? extends DirectionPoint> to, @NonNull List<? extends DirectionPoint> avoid, DirectionMode outdoorMode, boolean transitionFree, @NonNull ApiCallback<Direction> callback);

    void getDirection(@NonNull DirectionPoint from, @NonNull List<? extends DirectionPoint> to, @NonNull List<? extends DirectionPoint> avoid, boolean forceOutdoor, boolean transitionFree, @NonNull ApiCallback<Direction> callback);

    /**
     * Single-destination versions of the two calls above.
     */
    void getDirection(@NonNull DirectionPoint from, @NonNull DirectionPoint to, @NonNull List<? extends DirectionPoint> avoid, DirectionMode outdoorMode, boolean transitionFree, @NonNull ApiCallback<Direction> callback);

    void getDirection(@NonNull DirectionPoint from, @NonNull DirectionPoint to, @NonNull List<? extends DirectionPoint> avoid, boolean forceOutdoor, boolean transitionFree, @NonNull ApiCallback<Direction> callback);
}
