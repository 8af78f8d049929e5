/*
 * Drives one map: the constructor resolves the opening place or venue through the API and reports
 * the selection, onStyleLoaded then fetches the venue's layers and places one after the other, and
 * onContentLoaded builds the floor list, picks the start floor and marks the map ready. setFloor
 * and selectPlace share the controller's state (venue, layers, places, floors, floor,
 * selectedPlace) and push what to draw to the view. Ready callbacks added before setReady are
 * queued and run once; later ones run at once. API failures are passed to the view and loading
 * carries on with whatever was already fetched.
 */
package io.pellatro.mapwizesdk.map;

import android.content.Context;

import androidx.annotation.NonNull;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import io.indoorlocation.core.IndoorLocation;
import io.pellatro.mapwizesdk.api.ApiCallback;
import io.pellatro.mapwizesdk.api.ApiFilter;
import io.pellatro.mapwizesdk.api.Floor;
import io.pellatro.mapwizesdk.api.LatLngFloor;
import io.pellatro.mapwizesdk.api.Layer;
import io.pellatro.mapwizesdk.api.PellatroApi;
import io.pellatro.mapwizesdk.api.PellatroApiFactory;
import io.pellatro.mapwizesdk.api.Place;
import io.pellatro.mapwizesdk.api.Venue;
import io.pellatro.mapwizesdk.core.PellatroConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The logic behind a PellatroView: finds what the map opens on (the venue, or the place and its
 * venue), then loads the venue's layers and places, keeps its floors and the current one, shows
 * the current floor's content, and selects the place that is tapped.
 */
class PellatroMapController {

    /** Called once the map's opening selection is known. */
    interface OnSelectionReady {
        void onSelectionReady(PellatroSelection selection);
    }

    private final PellatroView view;
    private final MapOptions options;
    private final PellatroApi api;
    /**
     * Built around this controller, so the public map and the controller share one state; the same
     * instance is handed to every ready callback.
     */
    private final PellatroMap pellatroMap = new PellatroMap(this);
    private final List<PellatroView.OnPellatroReadyCallback> readyCallbacks = new ArrayList<>();
    private PellatroMap.Listener listener;
    /**
     * Set only by setReady and never reset, so once true every new ready callback runs at once.
     */
    private boolean ready;
    private Venue venue;
    private Place selectedPlace;
    /**
     * These start as empty lists so onContentLoaded and setFloor still work when a fetch failed
     * and left them unassigned.
     */
    private List<Layer> layers = new ArrayList<>();
    private List<Place> places = new ArrayList<>();
    private List<Floor> floors = new ArrayList<>();
    private Floor floor;
    private IndoorLocation lastIndoorLocation;

    PellatroMapController(Context context, PellatroView view, PellatroConfiguration configuration, MapOptions options, OnSelectionReady onSelectionReady) {
        this.view = view;
        this.options = options;
        this.api = PellatroApiFactory.getApi(configuration);
        // The selection starts empty and is filled only by lookups that succeed; each branch below
        // ends in one onSelectionReady call, either on success or through the fallback.
        PellatroSelection selection = new PellatroSelection();
        selection.logoClickable = options.logoClickable;
        if (options.centerOnPlaceId != null) {
            api.getPlace(options.centerOnPlaceId, new Answer<Place>() {
                @Override
                public void onSuccess(@NonNull Place place) {
                    // The place is also kept as selectedPlace so that onContentLoaded opens on its
                    // floor and selects it.
                    selection.place = place;
                    selectedPlace = place;
                    // In this branch the venue goes only into the controller's venue field, not
                    // into selection.venue as in the venue branch.
                    api.getVenue(place.getVenueId(), new Answer<Venue>() {
                        @Override
                        public void onSuccess(@NonNull Venue value) {
                            venue = value;
                            onSelectionReady.onSelectionReady(selection);
                        }
                    }.orElse(() -> onSelectionReady.onSelectionReady(selection)));
                }
            }.orElse(() -> onSelectionReady.onSelectionReady(selection)));
        } else if (options.centerOnVenueId != null) {
            api.getVenue(options.centerOnVenueId, new Answer<Venue>() {
                @Override
                public void onSuccess(@NonNull Venue value) {
                    venue = value;
                    selection.venue = value;
                    onSelectionReady.onSelectionReady(selection);
                }
            }.orElse(() -> onSelectionReady.onSelectionReady(selection)));
        } else {
            // With no place or venue to center on, the selection is reported at once and venue
            // stays null, so onStyleLoaded will mark the map ready without loading content.
            onSelectionReady.onSelectionReady(selection);
        }
    }

    /** An API answer whose failure is reported to the view, then runs the fallback. */
    private abstract class Answer<T> implements ApiCallback<T> {
        /**
         * Defaults to doing nothing, so an Answer without orElse only reports its failure.
         */
        private Runnable fallback = () -> { };

        Answer<T> orElse(Runnable fallback) {
            this.fallback = fallback;
            return this;
        }

        @Override
        public void onFailure(@NonNull Throwable t) {
            // The failure is reported before the fallback runs, so the view hears of it even when
            // the fallback carries on loading.
            view.dispatchFailure(t.getMessage());
            fallback.run();
        }
    }

    PellatroApi getPellatroApi() {
        return api;
    }

    void addReadyCallback(PellatroView.OnPellatroReadyCallback callback) {
        // If the map is already ready the callback runs now, on the caller's thread; otherwise it
        // waits in readyCallbacks until setReady.
        if (ready) {
            callback.onPellatroReady(pellatroMap);
        } else {
            readyCallbacks.add(callback);
        }
    }

    void setListener(PellatroMap.Listener listener) {
        this.listener = listener;
    }

    /** The style is there: show the user's position style, then load the venue's content. */
    void onStyleLoaded() {
        // The user-location style is applied on every call, including the reload after a venue
        // outline is tapped.
        view.applyDefaultLocationStyle();
        // With no venue there is nothing to load, so the map is marked ready straight away.
        if (venue == null) {
            setReady();
            return;
        }
        // One venue filter serves both the layer and the place request.
        ApiFilter filter = new ApiFilter.Builder().venueId(venue.getId()).build();
        // Places are fetched only after the layers arrive; if either request fails,
        // onContentLoaded still runs with the lists as they stand, so the map becomes ready with
        // whatever content did load.
        api.getLayers(filter, new Answer<List<Layer>>() {
            @Override
            public void onSuccess(@NonNull List<Layer> value) {
                layers = value;
                api.getPlaces(filter, new Answer<List<Place>>() {
                    @Override
                    public void onSuccess(@NonNull List<Place> value) {
                        places = value;
                        onContentLoaded();
                    }
                }.orElse(PellatroMapController.this::onContentLoaded));
            }
        }.orElse(PellatroMapController.this::onContentLoaded));
    }

    /** The floors are those of the venue's layers (named after them) and places, lowest first. */
    private void onContentLoaded() {
        // A TreeMap keyed by floor number keeps one entry per number in ascending order, so layers
        // on 1.0 and 0.0 and a place on 2.0 give floors 0.0, 1.0, 2.0.
        TreeMap<Double, String> byNumber = new TreeMap<>();
        for (Layer layer : layers) {
            if (layer.getFloor() != null) {
                // If two layers share a floor, the later one's name replaces the earlier.
                byNumber.put(layer.getFloor(), layer.getName());
            }
        }
        for (Place place : places) {
            // A place adds its floor only when no layer has it, and then the floor's name is the
            // number as text, for example "2.0".
            if (place.getFloor() != null && !byNumber.containsKey(place.getFloor())) {
                byNumber.put(place.getFloor(), String.valueOf(place.getFloor()));
            }
        }
        floors = new ArrayList<>();
        for (Double number : byNumber.keySet()) {
            floors.add(new Floor(number, byNumber.get(number)));
        }
        // The start floor is the options' floor, else the selected place's floor, else the venue's
        // default floor.
        Double start = options.floor != null ? options.floor
                : selectedPlace != null && selectedPlace.getFloor() != null ? selectedPlace.getFloor() : venue.getDefaultFloor();
        // The listener gets the new floor list before the floor change that follows.
        if (listener != null) {
            listener.onFloorsChange(floors);
        }
        // A start that is not among the known floors falls back to the lowest one, so a default of
        // 3.0 with floors 0.0 and 1.0 opens on 0.0; with no floors at all the start is used as it
        // is.
        setFloor(floors.isEmpty() || byNumber.containsKey(start) ? start : floors.get(0).getNumber());
        // Runs only if setFloor above kept the selection, which it does when the place has no
        // floor or lies on the start floor; selecting it then draws its marker and tells the
        // listener.
        if (selectedPlace != null) {
            selectPlace(selectedPlace);
        }
        // setReady comes last so ready callbacks find the floors, the current floor and the
        // selection already in place.
        setReady();
    }

    private void setReady() {
        ready = true;
        // ready is already true, so a callback added from inside one of these runs immediately
        // instead of joining the copied queue.
        for (PellatroView.OnPellatroReadyCallback callback : new ArrayList<>(readyCallbacks)) {
            callback.onPellatroReady(pellatroMap);
        }
        // Clearing drops the queued callbacks so each runs only once.
        readyCallbacks.clear();
    }

    Venue getVenue() {
        return venue;
    }

    List<Floor> getFloors() {
        return floors;
    }

    Floor getFloor() {
        return floor;
    }

    /** Shows the floor's layers and places; a selected place of another floor is unselected. */
    void setFloor(Double number) {
        // floor stays null when the number matches no known floor, and the listener is then told
        // null.
        floor = null;
        for (Floor f : floors) {
            if (f.getNumber().equals(number)) {
                floor = f;
            }
        }
        List<Layer> floorLayers = new ArrayList<>();
        for (Layer layer : layers) {
            // Layers without a floor are shown on every floor.
            if (layer.getFloor() == null || layer.getFloor().equals(number)) {
                floorLayers.add(layer);
            }
        }
        List<Feature> features = new ArrayList<>();
        for (Place place : places) {
            // A place without a floor matches only a null number, and places that are not visible
            // are never drawn.
            if (Objects.equals(place.getFloor(), number) && place.isVisible()) {
                features.add(toFeature(place));
            }
        }
        view.setLayersAndFeatures(floorLayers, FeatureCollection.fromFeatures(features));
        // The selection is dropped only for a place with a known floor other than this one; a
        // place without a floor stays selected.
        if (selectedPlace != null && selectedPlace.getFloor() != null && !selectedPlace.getFloor().equals(number)) {
            unselect();
        }
        if (listener != null) {
            listener.onFloorChange(floor);
        }
    }

    private static Feature toFeature(Place place) {
        // A geometry string containing "coordinates" is parsed as a Polygon; any other place
        // becomes a Point at its marker coordinate, given longitude first, which the feature
        // manager then routes to the symbol layer.
        Feature feature = place.getGeometry().contains("coordinates")
                ? Feature.fromGeometry(Polygon.fromJson(place.getGeometry()))
                : Feature.fromGeometry(Point.fromLngLat(place.getMarkerCoordinate().getLongitude(), place.getMarkerCoordinate().getLatitude()));
        // The _id property is how a tapped feature is matched back to its Place through placeOf.
        feature.addStringProperty("_id", place.getId());
        feature.addStringProperty("name", place.getName());
        feature.addBooleanProperty("is-clickable", place.isClickable());
        return feature;
    }

    Place getSelectedPlace() {
        return selectedPlace;
    }

    /** Selects the place: goes to its floor, marks it and tells the listener. */
    void selectPlace(Place place) {
        // The place is stored before setFloor runs, so the floor change compares against this
        // place, finds its floor matching and does not unselect it.
        selectedPlace = place;
        // The floor changes only when the place has one and either no floor is current or the
        // current one differs.
        if (place.getFloor() != null && (floor == null || !place.getFloor().equals(floor.getNumber()))) {
            setFloor(place.getFloor());
        }
        List<Feature> markers = new ArrayList<>();
        // Without a marker coordinate the marker list stays empty, which still clears any earlier
        // marker.
        if (place.getMarkerCoordinate() != null) {
            Feature marker = Feature.fromGeometry(Point.fromLngLat(place.getMarkerCoordinate().getLongitude(), place.getMarkerCoordinate().getLatitude()));
            marker.addStringProperty("_id", place.getId());
            markers.add(marker);
        }
        view.setMarkerFeatures(FeatureCollection.fromFeatures(markers));
        if (listener != null) {
            listener.onPlaceSelected(place);
        }
    }

    private void unselect() {
        selectedPlace = null;
        view.clearMarkers();
        if (listener != null) {
            listener.onPlaceSelected(null);
        }
    }

    /**
     * Linear search over the loaded places; returns null for an id that is not among them.
     */
    private Place placeOf(String id) {
        for (Place place : places) {
            if (place.getId().equals(id)) {
                return place;
            }
        }
        return null;
    }

    /** A venue outline was tapped: open that venue's content. */
    void onFeatureClicked(LatLngFloor latLngFloor, Feature feature, boolean longClick) {
        String id = feature.getStringProperty("_id");
        // Tapping the venue already open does nothing; another venue is fetched and, on success,
        // loaded as if the style had just loaded.
        if (venue == null || !venue.getId().equals(id)) {
            // No fallback is set: on failure the view is told and the current venue stays.
            api.getVenue(id, new Answer<Venue>() {
                @Override
                public void onSuccess(@NonNull Venue value) {
                    venue = value;
                    onStyleLoaded();
                }
            });
        }
    }

    void onFeaturesClicked(LatLngFloor latLngFloor, List<Feature> features, boolean longClick) {
        // Only the first feature is used, so the list must not be empty; an id not among the
        // loaded places is ignored.
        Place place = placeOf(features.get(0).getStringProperty("_id"));
        if (place != null) {
            selectPlace(place);
        }
    }

    void onMarkerClicked(String id) {
        Place place = placeOf(id);
        if (place != null) {
            selectPlace(place);
        }
    }

    void onEmptyMapClicked(LatLngFloor latLngFloor, boolean longClick) {
        // Tapping empty map clears the selection; with nothing selected it does nothing.
        if (selectedPlace != null) {
            unselect();
        }
    }

    void onCameraChanged(LatLngFloor center, double zoom, LatLngBounds bounds) {
    }

    /** Follows the user's position (and heading) with the camera, or stops following. */
    void setFollowUserMode(FollowUserMode mode) {
        // Any mode other than the two follow modes, NONE or null included, stops following.
        if (mode == FollowUserMode.FOLLOW_USER) {
            view.startFollowingCamera();
        } else if (mode == FollowUserMode.FOLLOW_USER_AND_HEADING) {
            view.startNavigationCamera();
        } else {
            view.stopFollowingCamera();
        }
    }

    IndoorLocation getLastIndoorLocation() {
        return lastIndoorLocation;
    }

    void onPause() {
    }

    void onResume() {
    }

    void onStop() {
    }
}
