/*
 * PellatroView wraps a Mapbox MapView in a FrameLayout and holds back all map setup until a
 * PellatroMapController hands it a PellatroSelection. From there, control runs loadMapWhenReady,
 * then loadMapAsync, then onMapReady, which moves the camera and sets the style, then
 * onStyleLoaded, which adds default icons, builds the feature and route managers, registers click
 * and camera listeners and finally notifies the controller. Most package-private methods return
 * early while MapReadyChecker reports the map not ready, and otherwise delegate to featureManager,
 * routeManager or the Mapbox camera. User location reaches the Mapbox LocationComponent through a
 * custom LocationEngine: it keeps the callback and looper that Mapbox registers, and
 * onLocationReceived pushes each IndoorLocation into them. Host activity lifecycle calls are
 * forwarded to the MapView, and pause, resume and stop also go to the controller.
 */
package io.pellatro.mapwizesdk.map;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.LocationComponentOptions;
import com.mapbox.mapboxsdk.location.OnCameraTrackingChangedListener;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.utils.BitmapUtils;

import io.indoorlocation.core.IndoorLocation;
import io.pellatro.mapwizesdk.R;
import io.pellatro.mapwizesdk.api.ApiCallback;
import io.pellatro.mapwizesdk.api.LatLngFloor;
import io.pellatro.mapwizesdk.api.PellatroIcon;
import io.pellatro.mapwizesdk.api.Place;
import io.pellatro.mapwizesdk.api.Route;
import io.pellatro.mapwizesdk.api.SDKConfig;
import io.pellatro.mapwizesdk.api.Venue;
import io.pellatro.mapwizesdk.core.PellatroConfiguration;
import io.pellatro.mapwizesdk.utils.CameraUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The PellatroView is the main component of the SDK. It displays a Mapbox map over which it adds
 * indoor cartography from Pellatro for navigation.
 *
 * <h3>Get a PellatroMap</h3>
 * <p>
 * To manipulate the underlying map, you can get a reference to the {@link PellatroMap} class.
 * <p>
 * Usage example:
 * <pre class="prettyprint">
 * pellatroView.getMapAsync(new PellatroView.OnPellatroReadyCallback() {
 *     &#064;Override
 *     public void onPellatroReady(PellatroMap pellatroMap) {
 *         // Add your code here
 *     }
 * });
 * </pre>
 * <p>
 *
 * <h3>Lifecycle</h3>
 * <p>
 * A PellatroView has a lifecycle similar to other Android View. Thus, the activity lifecycle
 * events, such as onPause(), must be forwarded to it.
 *
 * @see PellatroMap
 */
public class PellatroView extends FrameLayout {

    /**
     * A callback interface to know when the PellatroView is fully loaded.
     *
     * @see #getMapAsync(OnPellatroReadyCallback)
     */
    public interface OnPellatroReadyCallback {
        /**
         * Receives the map once loading completes; getMapAsync only hands the callback to the
         * controller, so the controller decides when it fires.
         */
        void onPellatroReady(@NonNull PellatroMap pellatroMap);
    }

    /**
     * A callback interface to know when the PellatroView fails to load.
     *
     * @see #setLoadingFailedCallback(OnPellatroLoadingFailedCallback)
     */
    public interface OnPellatroLoadingFailedCallback {
        /**
         * Receives a text reason; dispatchFailure passes "Invalid api key" here whenever the SDK
         * config request fails, whatever the underlying error.
         */
        void onPellatroLoadingFailed(String message);
    }

    /**
     * Created in initMapView and kept for the view's life; receives lifecycle events, clicks,
     * camera-idle updates and the style-loaded signal, and supplies the floor and last indoor
     * location.
     */
    private PellatroMapController pellatroController;
    /**
     * Built in initMapView as the first child of this layout, so a logo added later is drawn above
     * it.
     */
    MapView mapView;
    /**
     * Null until onMapReady stores it; the package-private methods check readiness before using
     * it.
     */
    MapboxMap mapboxMap;
    /**
     * Created in initManagers only after the style loads, so it is null before that; the readiness
     * guard runs first in the methods that use it.
     */
    private PellatroFeatureManager featureManager;
    private RouteManager routeManager;
    /**
     * May be null; dispatchFailure then drops the message.
     */
    private OnPellatroLoadingFailedCallback loadingFailedCallback;

    /**
     * Set by activateLocationComponent; until then it is null, which the location and camera-mode
     * methods check for.
     */
    private LocationComponent locationComponent;
    /**
     * Kept after activation so applyLocationStyle and applySecondaryLocationStyle can switch
     * between the two styles later.
     */
    private LocationComponentOptions locationOptions;
    private LocationComponentOptions secondaryLocationOptions;
    /**
     * Registered by Mapbox through locationEngine.requestLocationUpdates and cleared by
     * removeLocationUpdates; onLocationReceived delivers only while both this and locationLooper
     * are set.
     */
    private LocationEngineCallback<LocationEngineResult> locationCallback;
    private Looper locationLooper;

    /**
     * Uses the shared configuration and default MapOptions, so nothing is centred or restricted at
     * start.
     */
    public PellatroView(@NonNull Context context) {
        super(context);
        initMapView(context, PellatroConfiguration.getInstance(), new MapOptions.Builder().build());
    }

    /**
     * Options come from the XML attributes that readMapOptions finds on the tag.
     */
    public PellatroView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        MapOptions mapOptions = readMapOptions(context, attrs);
        initMapView(context, PellatroConfiguration.getInstance(), mapOptions);
    }

    /**
     * readMapOptions passes 0 for both default style arguments, so defStyleAttr reaches only the
     * FrameLayout and has no effect on the map options.
     */
    public PellatroView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        MapOptions mapOptions = readMapOptions(context, attrs);
        initMapView(context, PellatroConfiguration.getInstance(), mapOptions);
    }

    /**
     * Create a PellatroView with initial options.
     *
     * @param context the application context
     * @param options the options to start the Pellatro View with
     */
    public PellatroView(@NonNull Context context, @NonNull MapOptions options) {
        // Same as the XML path, but with options built in code and the shared configuration.
        super(context);
        initMapView(context, PellatroConfiguration.getInstance(), options);
    }

    /**
     * Create a PellatroView with configuration and initial options.
     *
     * @param context the application context
     * @param configuration a mandatory configuration
     * @param options the options to start the Pellatro View with
     */
    public PellatroView(@NonNull Context context, @NonNull PellatroConfiguration configuration, @NonNull MapOptions options) {
        // This is the only constructor that takes a configuration other than the shared instance.
        super(context);
        initMapView(context, configuration, options);
    }

    /**
     * Reached only through loadMap, which runs on the main looper; the selection and configuration
     * are carried through to onMapReady.
     */
    @MainThread
    private void loadMapAsync(final PellatroSelection pellatroSelection, final PellatroConfiguration pellatroConfiguration) {
        mapView.getMapAsync(mapboxMap -> PellatroView.this.onMapReady(pellatroSelection, pellatroConfiguration, mapboxMap));
    }

    /**
     * Runs first in onStyleLoaded, once mapboxMap is set; addImageIfAbsent keeps any image already
     * in the style under the same name, so only missing defaults are added.
     */
    private void addDefaultMarkerIcons() {
        addImageIfAbsent(PellatroConstants.DEFAULT_MARKER_NAME, BitmapUtils.getBitmapFromDrawable(getContext().getDrawable(R.drawable.pellatro_default_pin)));
        addImageIfAbsent(PellatroConstants.DEFAULT_DIRECTION_START_MARKER_NAME, BitmapUtils.getBitmapFromDrawable(getContext().getDrawable(R.drawable.pellatro_direction_start_white)));
        addImageIfAbsent(PellatroConstants.DEFAULT_DIRECTION_END_MARKER_NAME, BitmapUtils.getBitmapFromDrawable(getContext().getDrawable(R.drawable.pellatro_direction_end_white)));
    }

    /**
     * Hands the polylines to routeManager; before the map is ready the call does nothing.
     */
    @UiThread
    void setRouteLines(List<List<LatLng>> lines) {
        if (MapReadyChecker.isNotReady(mapView, mapboxMap)) return;
        routeManager.setLines(lines);
    }

    /**
     * Wraps the list in a FeatureCollection for the feature manager's direction data.
     */
    @UiThread
    void setDirectionFeatures(List<Feature> features) {
        if (MapReadyChecker.isNotReady(mapView, mapboxMap)) return;
        featureManager.setDirections(FeatureCollection.fromFeatures(features));
    }

    /**
     * Nothing happens if no failure callback was set.
     */
    protected void dispatchFailure(String message) {
        if(loadingFailedCallback != null) {
            loadingFailedCallback.onPellatroLoadingFailed(message);
        }
    }

    /**
     * Public, but guarded like the package-private setters: it does nothing before the map is
     * ready.
     */
    public void displayDirectionMarkers(List<Feature> features) {
        if (MapReadyChecker.isNotReady(mapView, mapboxMap)) return;
        featureManager.setDirectionMarkers(FeatureCollection.fromFeatures(features));
    }

    /**
     * Switching to CameraMode.NONE stops the camera from following the location puck; this does
     * nothing if the component was never activated.
     */
    @UiThread
    void stopFollowingCamera() {
        if (MapReadyChecker.isNotReady(mapView, mapboxMap)) return;
        if (locationComponent != null) {
            locationComponent.setCameraMode(CameraMode.NONE);
        }
    }

    /**
     * Checks only for a component; it does not go through the map readiness check the way
     * disableLocationComponent does.
     */
    @SuppressLint("MissingPermission")
    void enableLocationComponent() {
        if(locationComponent != null) {
            locationComponent.setLocationComponentEnabled(true);
        }
    }

    @SuppressLint("MissingPermission")
    void disableLocationComponent() {
        if (locationComponent != null && !MapReadyChecker.isNotReady(mapView, mapboxMap)) {
            locationComponent.setLocationComponentEnabled(false);
        }
    }
    /**
     * Sets a callback object which will be triggered when the {@link PellatroMap} instance is ready to be used.
     *
     * @param callback The callback object that will be triggered when the {@link PellatroMap} instance is ready to be used.
     */
    public void getMapAsync(OnPellatroReadyCallback callback) {
        // Callbacks are stored by the controller; nothing in this class invokes them.
        pellatroController.addReadyCallback(callback);
    }

    @UiThread
    void clearRoutes() {
        if (MapReadyChecker.isNotReady(mapView, mapboxMap)) return;
        routeManager.clear();
    }

    /**
     * Expects activateLocationComponent to have run, since locationComponent is used without a
     * null check; removing updates from our own engine clears the stored callback and looper, so
     * later onLocationReceived calls are dropped.
     */
    @SuppressLint("MissingPermission")
    @UiThread
    void stopLocationUpdates() {
        locationEngine.removeLocationUpdates(locationCallback);
        locationComponent.setLocationComponentEnabled(false);
    }

    @UiThread
    void clearLayers() {
        if (MapReadyChecker.isNotReady(mapView, mapboxMap)) return;
        featureManager.clear();
    }

    @UiThread
    void clearMarkers() {
        if (MapReadyChecker.isNotReady(mapView, mapboxMap)) return;
        featureManager.clearMarkers();
    }

    /**
     * Hide drawn routes
     * Needs to be called on UI thread
     */
    @UiThread
    void hideRoutes() {
        if (MapReadyChecker.isNotReady(mapView, mapboxMap)) return;
        routeManager.hide();
    }

    /**
     * Builds the two location styles and activates the component with the main one in COMPASS
     * render mode; activateLocationComponent returns silently before the map is ready and throws
     * if the style is missing.
     */
    @UiThread
    void applyDefaultLocationStyle() {
        // The main style uses the Pellatro color with an invisible accuracy circle (alpha 0). It
        // lets the component manage tracking gestures. The 100 thresholds set how far a gesture
        // must move before it breaks tracking.
        LocationComponentOptions mainOptions =  LocationComponentOptions.builder(mapView.getContext())
                .elevation(5)
                .accuracyAlpha(.0f)
                .accuracyColor(ContextCompat.getColor(mapView.getContext(), R.color.pellatro_main_color))
                .foregroundTintColor(ContextCompat.getColor(mapView.getContext(), R.color.pellatro_main_color))
                .bearingTintColor(ContextCompat.getColor(mapView.getContext(), R.color.pellatro_main_color))
                .foregroundStaleTintColor(ContextCompat.getColor(mapView.getContext(), R.color.pellatro_main_color))
                .trackingGesturesManagement(true)
                .trackingAnimationDurationMultiplier(0.5f)
                .trackingInitialMoveThreshold(100)
                .trackingMultiFingerMoveThreshold(100)
                .build();

        // The secondary style is grey with a partly visible accuracy circle (alpha 0.3) and does
        // not turn on tracking gesture management; applySecondaryLocationStyle switches to it
        // later.
        LocationComponentOptions secondaryOptions = LocationComponentOptions.builder(mapView.getContext())
                .elevation(5)
                .accuracyAlpha(.3f)
                .accuracyColor(Color.GRAY)
                .foregroundTintColor(Color.GRAY)
                .bearingTintColor(Color.GRAY)
                .foregroundStaleTintColor(Color.GRAY)
                .trackingAnimationDurationMultiplier(0.5f)
                .trackingInitialMoveThreshold(100)
                .trackingMultiFingerMoveThreshold(100)
                .build();
        activateLocationComponent(mainOptions, secondaryOptions, true);
    }

    /**
     * This method should be called when the SDK user creates the host Android Activity. It is
     * required for the internal lifecycle management of the PellatroView according to the activity
     * lifecycle. All the lifecycle events like onCreate(), onStart(), and so on, must be forwarded.
     *
     * @param savedInstanceState If the PellatroView is being re-initialized after previously being
     *                           shut down then this Bundle contains the data it most recently
     *                           supplied in onSaveInstanceState. <b>Note: Otherwise it is null</b>
     */
    public void onCreate(Bundle savedInstanceState) {

        mapView.onCreate(savedInstanceState);

    }

    /**
     * This method should be called when the SDK user destroy the host Android Activity. It is
     * required for the internal lifecycle management of the PellatroView according to the activity
     * lifecycle. All the lifecycle events like onCreate(), onStart(), and so on, must be forwarded.
     */
    public void onDestroy() {
        // onCreate, onStart, onDestroy, onLowMemory and onSaveInstanceState go only to the
        // MapView; the controller is told only of pause, resume and stop.
        mapView.onDestroy();
    }

    /**
     * This method should be called when the SDK user receives an onLowMemory() Android call.
     */
    public void onLowMemory() {

        mapView.onLowMemory();

    }

    /**
     * This method should be called when the SDK user pause the host Android Activity. It is
     * required for the internal lifecycle management of the PellatroView according to the activity
     * lifecycle. All the lifecycle events like onCreate(), onStart(), and so on, must be forwarded.
     */
    public void onPause() {

        // The MapView pauses before the controller, and onResume resumes them in the same order.
        mapView.onPause();
        pellatroController.onPause();

    }

    /**
     * This method should be called when the SDK user resume the host Android Activity. It is
     * required for the internal lifecycle management of the PellatroView according to the activity
     * lifecycle. All the lifecycle events like onCreate(), onStart(), and so on, must be forwarded.
     */
    public void onResume() {

        mapView.onResume();
        pellatroController.onResume();

    }

    /**
     * This method should be called when the SDK user need to save the map state, typically before
     * destroying the host Android Activity. It is required for the internal lifecycle management of
     * the PellatroView according to the activity lifecycle. All the lifecycle events like onCreate(),
     * onStart(), and so on, must be forwarded.
     *
     * @param outState The bundle which will be used in onCreate to initialize the PellatroView
     *                 state.
     */
    public void onSaveInstanceState(Bundle outState) {

        mapView.onSaveInstanceState(outState);

    }

    /**
     * This method should be called when the SDK user start the host Android Activity. It is
     * required for the internal lifecycle management of the PellatroView according to the activity
     * lifecycle. All the lifecycle events like onCreate(), onStart(), and so on, must be forwarded.
     */
    public void onStart() {

        mapView.onStart();

    }

    /**
     * This method should be called when the SDK user stop the host Android Activity. It is
     * required for the internal lifecycle management of the PellatroView according to the activity
     * lifecycle. All the lifecycle events like onCreate(), onStart(), and so on, must be forwarded.
     */
    public void onStop() {

        // Unlike onPause, the controller is notified before the MapView here.
        pellatroController.onStop();
        mapView.onStop();

    }

    /**
     * Sets the callback that is triggered when the PellatroView fails to load
     *
     * @param callback the callback to notify
     */
    public void setLoadingFailedCallback(OnPellatroLoadingFailedCallback callback) {
        // Replaces any earlier callback; passing null turns failure notification off.
        this.loadingFailedCallback = callback;
    }

    @UiThread
    void setPlacesLanguage(@NonNull final String language) {
        // Does nothing before the map is ready; otherwise the language goes to the feature
        // manager's place labels.
        if (MapReadyChecker.isNotReady(mapView, mapboxMap)) return;
        featureManager.setPlacesLanguage(language);
    }

    @UiThread
    void setVenuesLanguage(@NonNull final String language) {
        if (MapReadyChecker.isNotReady(mapView, mapboxMap)) return;
        featureManager.setVenuesLanguage(language);
    }

    /**
     * Requests the SDK config from the controller's API; the logo is added only when the account
     * is not white-label, and a failure of any kind is reported through dispatchFailure.
     */
    private void loadLogoAttribution(final boolean clickable) {
        pellatroController.getPellatroApi().getSDKConfig(new ApiCallback<SDKConfig>() {
            @Override
            public void onSuccess(@NonNull SDKConfig config) {
                if (!config.isWhiteLabel()) {
                    // addView must run on the UI thread, so the logo is posted to the main looper
                    // whichever thread delivers this callback.
                    new Handler(Looper.getMainLooper()).post(() -> showLogo(clickable));
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                dispatchFailure("Invalid api key");
            }

            private void showLogo(boolean clickable) {
                addLogoAttribution(clickable);
            }
        });
    }

    /**
     * Matches on venue first, then clickable places, then empty map, and passes true so the
     * controller can tell a long press from a tap; the floor number is null when the controller
     * has no current floor.
     */
    private boolean handleLongClick(LatLng point) {

        LatLngFloor latLngFloor = new LatLngFloor(point.getLatitude(), point.getLongitude(),
                pellatroController.getFloor() != null ? pellatroController.getFloor().getNumber() : null);
        Feature venueFeature = queryVenueFeature(point);
        List<Feature> clickableFeatures = queryClickableFeatures(point);
        if (venueFeature != null) {
            pellatroController.onFeatureClicked(latLngFloor, venueFeature, true);
        } else if (clickableFeatures.size() > 0) {
            pellatroController.onFeaturesClicked(latLngFloor, clickableFeatures, true);
        } else {
            pellatroController.onEmptyMapClicked(latLngFloor, true);
        }
        // Returning false leaves the long click unconsumed, so other Mapbox long-click listeners
        // still receive it.
        return false;

    }

    /**
     * Sets only the attributes present on the tag, so anything absent keeps the builder's default;
     * the TypedArray is recycled in the finally block even if reading fails.
     */
    private MapOptions readMapOptions(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PellatroView, 0, 0);
        MapOptions.Builder builder = new MapOptions.Builder();
        try {
            if (typedArray.hasValue(R.styleable.PellatroView_pellatro_floor)) {
                // Read as a float and widened to double; the Float.MIN_VALUE default is never used
                // because hasValue was checked first.
                builder.floor((double) typedArray.getFloat(R.styleable.PellatroView_pellatro_floor, Float.MIN_VALUE));
            }

            if (typedArray.hasValue(R.styleable.PellatroView_pellatro_language)) {
                String language = typedArray.getString(R.styleable.PellatroView_pellatro_language);
                if (language != null) {
                    builder.language(language);
                }
            }

            if (typedArray.hasValue(R.styleable.PellatroView_pellatro_universeId)) {
                String universeId = typedArray.getString(R.styleable.PellatroView_pellatro_universeId);
                if (universeId != null) {
                    builder.universe(universeId);
                }
            }

            if (typedArray.hasValue(R.styleable.PellatroView_pellatro_centerOnVenueId)) {
                String centerOnVenueId = typedArray.getString(R.styleable.PellatroView_pellatro_centerOnVenueId);
                if (centerOnVenueId != null) {
                    builder.centerOnVenue(centerOnVenueId);
                }
            }

            if (typedArray.hasValue(R.styleable.PellatroView_pellatro_centerOnPlaceId)) {
                String centerOnPlaceId = typedArray.getString(R.styleable.PellatroView_pellatro_centerOnPlaceId);
                if (centerOnPlaceId != null) {
                    builder.centerOnPlace(centerOnPlaceId);
                }
            }

            if (typedArray.hasValue(R.styleable.PellatroView_pellatro_restrictContentToVenueId)) {
                String restrictContentToVenueId = typedArray.getString(R.styleable.PellatroView_pellatro_restrictContentToVenueId);
                if (restrictContentToVenueId != null) {
                    builder.restrictContentToVenueId(restrictContentToVenueId);
                }
            }

            if (typedArray.hasValue(R.styleable.PellatroView_pellatro_restrictContentToVenueIds)) {
                String restrictContentToVenueIds = typedArray.getString(R.styleable.PellatroView_pellatro_restrictContentToVenueIds);
                if (restrictContentToVenueIds != null) {
                    // Split on commas without trimming, so "a,b" gives ["a","b"] while "a, b"
                    // gives ["a"," b"] with a leading space.
                    builder.restrictContentToVenueIds(Arrays.asList(restrictContentToVenueIds.split(",")));
                }
            }

            if (typedArray.hasValue(R.styleable.PellatroView_pellatro_restrictContentToOrganizationId)) {
                String restrictContentToOrganizationId = typedArray.getString(R.styleable.PellatroView_pellatro_restrictContentToOrganizationId);
                if (restrictContentToOrganizationId != null) {
                    builder.restrictContentToOrganization(restrictContentToOrganizationId);
                }
            }

            if (typedArray.hasValue(R.styleable.PellatroView_pellatro_logoClickable)) {
                // The true default never applies because hasValue was checked first; the XML value
                // decides.
                builder.logoClickable(typedArray.getBoolean(R.styleable.PellatroView_pellatro_logoClickable, true));
            }
        } finally {
            typedArray.recycle();
        }
        return builder.build();
    }

    /**
     * Tries the place symbol layer first and falls back to the place fill layer only if it yields
     * nothing; both filter on the clickable property coerced to boolean. For example, a tap on a
     * place icon drawn over its polygon returns only the symbol features.
     */
    @UiThread
    private List<Feature> queryClickableFeatures(LatLng point) {

        List<Feature> clickableFeatures = mapboxMap.queryRenderedFeatures(
                mapboxMap.getProjection().toScreenLocation(point),
                Expression.eq(Expression.toBool(Expression.get(PellatroConstants.IS_CLICKABLE_PROPERTY)), true),
                PellatroConstants.PLACE_SYMBOL_LAYER_NAME
        );
        if (clickableFeatures.size() > 0) {
            return clickableFeatures;
        }

        clickableFeatures = mapboxMap.queryRenderedFeatures(
                mapboxMap.getProjection().toScreenLocation(point),
                Expression.eq(Expression.toBool(Expression.get(PellatroConstants.IS_CLICKABLE_PROPERTY)), true),
                PellatroConstants.PLACE_FILL_LAYER_NAME
        );
        if (clickableFeatures.size() > 0) {
            return clickableFeatures;
        }

        // A fresh empty list rather than null, so callers can test size() directly.
        return new ArrayList<>();
    }

    /**
     * Returns the first venue-layer feature rendered at the point, or null when there is none.
     */
    @UiThread
    private Feature queryVenueFeature(LatLng point) {
        List<Feature> venueFeatures = mapboxMap.queryRenderedFeatures(mapboxMap.getProjection().toScreenLocation(point), PellatroConstants.VENUE_LAYER_NAME);
        if (venueFeatures.size() > 0) {
            return venueFeatures.get(0);
        }
        return null;
    }

    /**
     * Raises zoom to 18 when it is lower (15 becomes 18, while 19 is kept) before following with
     * compass bearing; without a location component nothing changes.
     */
    @UiThread
    void startNavigationCamera() {
        if (MapReadyChecker.isNotReady(mapView, mapboxMap)) return;
        if (locationComponent != null) {
            if (mapboxMap.getCameraPosition().zoom < 18) {
                CameraPosition position = new CameraPosition.Builder().zoom(18).build();
                mapboxMap.setCameraPosition(position);
            }
            locationComponent.setCameraMode(CameraMode.TRACKING_COMPASS);
        }
    }

    @UiThread
    void setFeatureList(List<Feature> featureList) {
        if (MapReadyChecker.isNotReady(mapView, mapboxMap)) return;
        // A null list becomes an empty collection, which passes no features to the manager.
        if(featureList == null) {
            featureManager.setFeatures(FeatureCollection.fromFeatures(new ArrayList<>()));
        } else {
            featureManager.setFeatures(FeatureCollection.fromFeatures(featureList));
        }
    }

    @UiThread
    void setMarkerFeatures(@NonNull FeatureCollection markers) {
        if (MapReadyChecker.isNotReady(mapView, mapboxMap)) return;
        featureManager.setMarkers(markers);
    }

    /**
     * Uses the grey options stored at activation; this does nothing if the component was never
     * activated.
     */
    @UiThread
    void applySecondaryLocationStyle() {
        if (MapReadyChecker.isNotReady(mapView, mapboxMap)) return;
        if(locationComponent != null) {
            locationComponent.applyStyle(this.secondaryLocationOptions);
        }
    }

    /**
     * Same zoom floor of 18 as startNavigationCamera, but TRACKING follows position only and
     * leaves the bearing alone.
     */
    @UiThread
    void startFollowingCamera() {
        if (MapReadyChecker.isNotReady(mapView, mapboxMap)) return;
        if (locationComponent != null) {
            if (mapboxMap.getCameraPosition().zoom < 18) {
                CameraPosition position = new CameraPosition.Builder().zoom(18).build();
                mapboxMap.setCameraPosition(position);
            }
            locationComponent.setCameraMode(CameraMode.TRACKING);
        }
    }

    /**
     * The MapView is added as the first child with MATCH_PARENT in both directions, so it fills
     * the view and sits under any logo added later.
     */
    private void initMapView(Context context, PellatroConfiguration pellatroConfiguration, MapOptions mapOptions) {
        mapView = new MapView(context);
        mapView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mapView);
        // The controller calls back once it has a PellatroSelection. Only then is the Mapbox map
        // requested, so camera and style setup always have a selection to work from.
        pellatroController = new PellatroMapController(context, this, pellatroConfiguration, mapOptions, pellatroSelection -> PellatroView.this.loadMapWhenReady(pellatroConfiguration, pellatroSelection));
    }

    private void loadMapWhenReady(PellatroConfiguration pellatroConfiguration, PellatroSelection pellatroSelection) {
        new Handler(Looper.getMainLooper()).post(() -> loadMap(pellatroSelection, pellatroConfiguration));
    }

    private void loadMap(PellatroSelection pellatroSelection, PellatroConfiguration pellatroConfiguration) {
        loadMapAsync(pellatroSelection, pellatroConfiguration);
    }

    /**
     * Stores the map, then positions the camera before the style starts loading; everything that
     * needs a Style waits for onStyleLoaded.
     */
    private void onMapReady(PellatroSelection pellatroSelection, PellatroConfiguration pellatroConfiguration, MapboxMap mapboxMap) {

        this.mapboxMap = mapboxMap;

        moveCameraToSelection(mapboxMap, pellatroSelection);
        String styleUrl = pellatroConfiguration.getStyleUrl();

        // With this style the Mapbox logo and attribution are hidden. The Pellatro logo is shown
        // only if the SDK config says the account is not white-label.
        if (styleUrl.contains(PellatroConstants.PELLATRO_STYLE_BASE_URL)) {
            loadLogoAttribution(pellatroSelection.logoClickable);
            mapboxMap.getUiSettings().setAttributionEnabled(false);
            mapboxMap.getUiSettings().setLogoEnabled(false);
        }
        // The style is loaded asynchronously; onStyleLoaded runs once it is available.
        mapboxMap.setStyle(styleUrl, style -> PellatroView.this.onStyleLoaded(style));
    }

    /**
     * The controller is notified last, so any setter it calls right away finds the icons, managers
     * and listeners already in place.
     */
    private void onStyleLoaded(Style style) {

        addDefaultMarkerIcons();
        // Initialize all the managers
        initManagers(mapView, mapboxMap, style);
        // Add the map listeners
        addMapListeners(mapboxMap);

        pellatroController.onStyleLoaded();

    }

    /**
     * Inflated with a null parent, so the layout parameters are set here instead: wrap content,
     * pinned to the bottom-start corner over the map.
     */
    private void addLogoAttribution(final boolean clickable) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout logoLayout = (LinearLayout) inflater.inflate(R.layout.logo_attribution_layout, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
        addView(logoLayout, layoutParams);

        // Found through this view's hierarchy, so the layout above must contain the pellatro_logo
        // id.
        ImageView logoImageView = findViewById(R.id.pellatro_logo);
        // Without clickable, the logo is shown but taps on it do nothing.
        if (clickable) {
            logoImageView.setOnClickListener(this::openAttribution);
        }
    }

    private void openAttribution(View view) {
        AttributionHelper.open(mapView.getContext());
    }

    /**
     * Because the venue is checked after the place, a venue camera replaces a place camera when
     * the selection has both; with neither, or a null camera from CameraUtils, the camera stays
     * where it is.
     */
    private void moveCameraToSelection(MapboxMap mapboxMap, PellatroSelection selection) {
        CameraPosition camera = null;
        if (selection.place != null) {
            camera = CameraUtils.getCamera(selection.place);
        }
        if (selection.venue != null) {
            camera = CameraUtils.getCamera(selection.venue);
        }

        if (camera == null) {
            return;
        }
        mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(camera));
    }

    /**
     * Called once from onStyleLoaded, so each listener is registered once per style load.
     */
    private void addMapListeners(@NonNull MapboxMap mapboxMap) {
        mapboxMap.addOnCameraIdleListener(cameraIdleListener);
        mapboxMap.addOnMapClickListener(this::handleMapClick);
        mapboxMap.addOnMapLongClickListener(this::handleLongClick);
    }

    /**
     * Reports the camera centre through the single-argument LatLngFloor constructor, together with
     * the zoom and the visible bounds, each time the camera settles.
     */
    MapboxMap.OnCameraIdleListener cameraIdleListener = new MapboxMap.OnCameraIdleListener() {
        @Override
        public void onCameraIdle() {
            LatLngFloor point = new LatLngFloor(mapboxMap.getCameraPosition().target);
            LatLngBounds bounds = mapboxMap.getProjection().getVisibleRegion().latLngBounds;
            pellatroController.onCameraChanged(point, mapboxMap.getCameraPosition().zoom, bounds);
        }
    };

    /**
     * Markers take priority, checked in the order direction markers, single marker, regular
     * markers; the first layer with a hit decides. Only when no marker is hit does the venue,
     * clickable place or empty map path run, with false marking a short tap.
     */
    private boolean handleMapClick(LatLng point) {

        LatLngFloor latLngFloor = new LatLngFloor(point.getLatitude(), point.getLongitude(),
                pellatroController.getFloor() != null ? pellatroController.getFloor().getNumber() : null);
        String markerId;
        if ((markerId = queryMarkerId(point, PellatroConstants.DIRECTION_MARKER_SYMBOL_LAYER_NAME)) != null) {
            pellatroController.onMarkerClicked(markerId);
        } else if ((markerId = queryMarkerId(point, PellatroConstants.ONE_MARKER_SYMBOL_LAYER_NAME)) != null) {
            pellatroController.onMarkerClicked(markerId);
        } else if ((markerId = queryMarkerId(point, PellatroConstants.MARKER_SYMBOL_LAYER_NAME)) != null) {
            pellatroController.onMarkerClicked(markerId);
        } else {
            Feature venueFeature = queryVenueFeature(point);
            List<Feature> clickableFeatures = queryClickableFeatures(point);
            if (venueFeature != null) {
                pellatroController.onFeatureClicked(latLngFloor, venueFeature, false);
            } else if (clickableFeatures.size() > 0) {
                pellatroController.onFeaturesClicked(latLngFloor, clickableFeatures, false);
            } else {
                pellatroController.onEmptyMapClicked(latLngFloor, false);
            }
        }

        // Returning false leaves the click unconsumed for other Mapbox click listeners.
        return false;
    }

    /**
     * The style parameter is not read here; layers are taken from mapboxMap.getStyle() before and
     * after the two managers are built.
     */
    private void initManagers(@NonNull MapView mapView, @NonNull MapboxMap mapboxMap, @NonNull Style style) {

        // Symbol layer ids before and after the managers are created
        List<String> initialIds = new ArrayList<>();
        List<String> allIds = new ArrayList<>();
        for(Layer layer : mapboxMap.getStyle().getLayers()) {
            if (layer.getId().contains("mapbox-android-symbol-layer-")) {
                initialIds.add(layer.getId());
            }
        }
        featureManager = new PellatroFeatureManager(mapView, mapboxMap);
        routeManager = new RouteManager(mapView, mapboxMap);
        for(Layer layer : mapboxMap.getStyle().getLayers()) {
            if (layer.getId().contains("mapbox-android-symbol-layer-")) {
                allIds.add(layer.getId());
            }
        }

        // allIds now holds only the symbol layer ids that appeared while the managers were built;
        // for example, {a} before and {a,b,c} after leaves {b,c}.
        allIds.removeAll(initialIds);

    }

    /**
     * An image already registered under the name is kept, so repeated calls with the same name do
     * not replace it.
     */
    @UiThread
    void addImageIfAbsent(@NonNull String name, @NonNull Bitmap bitmap) {
        if (MapReadyChecker.isNotReady(mapView, mapboxMap)) return;
        if (mapboxMap.getStyle().getImage(name) == null) {
            mapboxMap.getStyle().addImage(name, bitmap);
        }
    }

    /**
     * Skips icons with a null key, icons whose key is already in the style, and icons without a
     * bitmap. For example, keys "x" (already present), null, and "y" with a bitmap add only "y".
     */
    @UiThread
    void addIcons(@NonNull List<PellatroIcon> icons) {
        if (MapReadyChecker.isNotReady(mapView, mapboxMap)) return;

        for (PellatroIcon icon : icons) {
            String iconName = icon.getIconKey();
            if (iconName == null || mapboxMap.getStyle().getImage(iconName) != null) {
                continue;
            }

            Bitmap iconBitmap = icon.getBitmap();
            if (iconBitmap != null) {
                mapboxMap.getStyle().addImage(icon.getIconKey(), iconBitmap);
            }
        }
    }

    @UiThread
    void setLayersAndFeatures(@NonNull List<io.pellatro.mapwizesdk.api.Layer> layers, @NonNull FeatureCollection featureCollection) {
        if (MapReadyChecker.isNotReady(mapView, mapboxMap)) return;

        // Layers are handed over before the feature collection.
        featureManager.setLayers(layers);
        featureManager.setFeatureCollection(featureCollection);
    }

    @UiThread
    void setFeatureCollection(@NonNull FeatureCollection featureCollection) {
        if (MapReadyChecker.isNotReady(mapView, mapboxMap)) return;
        featureManager.setFeatureCollection(featureCollection);

    }

    @UiThread
    void setRoutes(List<Route> routes, DirectionOptions directionOptions) {
        // Directions options are passed to routeManager before the routes themselves.
        if (MapReadyChecker.isNotReady(mapView, mapboxMap)) return;
        routeManager.setOptions(directionOptions);
        routeManager.setRoutes(routes);
    }

    /**
     * Returns the id property of the first feature rendered in the given layer at the tap point,
     * or null when the layer has nothing there.
     */
    @UiThread
    private String queryMarkerId(LatLng point, String layer) {

        List<Feature> features = mapboxMap.queryRenderedFeatures(mapboxMap.getProjection().toScreenLocation(point), layer);
        if (features.size() > 0) {
            return features.get(0).getStringProperty(PellatroConstants.ID_PROPERTY);
        }
        return null;
    }

    /**
     * duration is in milliseconds for animateCamera; 0 or a negative value jumps at once, while
     * 300, for example, animates over 300 ms to the point and zoom.
     */
    @UiThread
    void moveCameraToFloor(@NonNull LatLngFloor latLngFloor, double zoom, int duration) {
        if (MapReadyChecker.isNotReady(mapView, mapboxMap)) return;
        // A duration below 1 jumps without animation to the target and zoom.
        if (duration < 1) {
            CameraPosition position = new CameraPosition.Builder()
                    .target(latLngFloor)
                    .zoom(zoom)
                    .build();
            mapboxMap.setCameraPosition(position);
        } else {
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLngFloor, zoom);
            mapboxMap.animateCamera(update, duration);
        }
    }

    @UiThread
    void moveCameraToVenue(@NonNull Venue venue, int duration) {
        // A venue without a default zoom falls back to 16; a default of 14.5 is used as is.
        double zoom = venue.getDefaultZoom() != null ? venue.getDefaultZoom() : 16;
        this.moveCameraToVenueZoom(venue, zoom, duration);
    }

    @UiThread
    void moveCameraToVenueZoom(@NonNull Venue venue, double zoom, int duration) {
        // Both branches build the same position, with centre, bearing, pitch and zoom from the
        // venue, and differ only in whether the camera jumps or animates.
        if (MapReadyChecker.isNotReady(mapView, mapboxMap)) return;
        if (duration < 1) {
            CameraPosition position = new CameraPosition.Builder()
                    .target(venue.getDefaultCenter())
                    .bearing(venue.getDefaultBearing())
                    .tilt(venue.getDefaultPitch())
                    .zoom(zoom)
                    .build();
            mapboxMap.setCameraPosition(position);
        } else {
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(venue.getDefaultCenter())
                    .bearing(venue.getDefaultBearing())
                    .tilt(venue.getDefaultPitch())
                    .zoom(zoom)
                    .build());
            mapboxMap.animateCamera(update, duration);
        }
    }


    @UiThread
    void moveCameraToVenuePreview(@NonNull VenuePreview venuePreview, int duration) {
        // Same fallback of 16 as for a full venue.
        double zoom = venuePreview.getDefaultZoom() != null ? venuePreview.getDefaultZoom() : 16;
        this.moveCameraToVenuePreviewZoom(venuePreview, zoom, duration);
    }

    /**
     * Has no readiness check, so it expects mapboxMap to be set already.
     */
    @UiThread
    void moveCameraToVenuePreviewZoom(@NonNull VenuePreview venuePreview, double zoom, int duration) {
        if (duration < 1) {
            CameraPosition position = new CameraPosition.Builder()
                    .target(venuePreview.getDefaultCenter())
                    .bearing(venuePreview.getDefaultBearing())
                    .tilt(venuePreview.getDefaultPitch())
                    .zoom(zoom)
                    .build();
            mapboxMap.setCameraPosition(position);
        } else {
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(venuePreview.getDefaultCenter())
                    .bearing(venuePreview.getDefaultBearing())
                    .tilt(venuePreview.getDefaultPitch())
                    .zoom(zoom)
                    .build());
            mapboxMap.animateCamera(update, duration);
        }
    }


    @UiThread
    void moveCameraToPlace(@NonNull Place place, int duration) {
        // Zoom is at least 18: a place minimum zoom of 20 gives 20, while 15 gives 18.
        double zoom = Math.max(place.getMinZoom(), 18);
        this.moveCameraToPlaceZoom(place, zoom, duration);
    }

    @UiThread
    void moveCameraToPlaceZoom(@NonNull Place place, double zoom, int duration) {
        if (MapReadyChecker.isNotReady(mapView, mapboxMap)) return;
        if (duration < 1) {
            CameraPosition position = new CameraPosition.Builder()
                    .target(place.getMarkerCoordinate())
                    .zoom(zoom)
                    .build();
            mapboxMap.setCameraPosition(position);
        } else {
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(place.getMarkerCoordinate(), zoom);
            mapboxMap.animateCamera(update, duration);
        }
    }


    @UiThread
    void moveCameraToPlacePreview(@NonNull PlacePreview placePreview, int duration) {
        // A missing default zoom becomes 18 and anything lower is raised to 18, so null gives 18,
        // 17 gives 18 and 19.5 gives 19.5.
        double zoom = Math.max(placePreview.getDefaultZoom() != null ? placePreview.getDefaultZoom() : 18, 18);
        this.moveCameraToPlacePreviewZoom(placePreview, zoom, duration);
    }

    @UiThread
    void moveCameraToPlacePreviewZoom(@NonNull PlacePreview placePreview, double zoom, int duration) {
        if (MapReadyChecker.isNotReady(mapView, mapboxMap)) return;
        if (duration < 1) {
            CameraPosition position = new CameraPosition.Builder()
                    .target(placePreview.getDefaultCenter())
                    .zoom(zoom)
                    .build();
            mapboxMap.setCameraPosition(position);
        } else {
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(placePreview.getDefaultCenter(), zoom);
            mapboxMap.animateCamera(update, duration);
        }
    }

    /**
     * Stores both option sets, attaches our locationEngine and sets the render mode: COMPASS when
     * enableRender is true, otherwise NORMAL. It returns silently before the map is ready and
     * throws IllegalStateException when no style is loaded.
     */
    @SuppressLint("MissingPermission")
    @UiThread
    void activateLocationComponent(@NonNull LocationComponentOptions mainOptions, @NonNull LocationComponentOptions secondaryOptions, boolean enableRender) {
        if (MapReadyChecker.isNotReady(mapView, mapboxMap)) return;

        if(mapboxMap.getStyle() != null) {

            this.locationOptions = mainOptions;
            this.secondaryLocationOptions = secondaryOptions;

            locationComponent = mapboxMap.getLocationComponent();
            locationComponent.addOnCameraTrackingChangedListener(new OnCameraTrackingChangedListener() {
                @Override
                public void onCameraTrackingDismissed() {
                    // Tracking is dismissed when a gesture breaks it, so the controller's follow
                    // mode is reset to NONE to match the camera.
                    pellatroController.setFollowUserMode(FollowUserMode.NONE);
                }
                @Override
                public void onCameraTrackingChanged(int currentMode) {
                }
            });


            // Asks for 100 ms updates with a 10 ms fastest interval, but our engine only records
            // the callback and looper, so deliveries come whenever onLocationReceived is called.
            LocationEngineRequest locationRequest = new LocationEngineRequest.Builder(100L)
                    .setFastestInterval(10L).build();

            LocationComponentActivationOptions activationOptions =  LocationComponentActivationOptions.builder(mapView.getContext(), mapboxMap.getStyle())
                    .locationComponentOptions(this.locationOptions)
                    .locationEngine(locationEngine)
                    .locationEngineRequest(locationRequest)
                    .build();

            locationComponent.activateLocationComponent(activationOptions);
            locationComponent.setLocationComponentEnabled(true);

            if (enableRender) {
                locationComponent.setRenderMode(RenderMode.COMPASS);
            } else {
                locationComponent.setRenderMode(RenderMode.NORMAL);
            }

        } else {
            throw new IllegalStateException("setIndoorLocationProvider should not be called before pellatro is fully loaded");
        }
    }

    /**
     * Feeds the location component from the controller instead of a device provider.
     * getLastLocation routes the controller's last indoor location through onLocationReceived, so
     * it reaches the callback stored by requestLocationUpdates, if one is stored; with no last
     * location, nothing is delivered.
     */
    private LocationEngine locationEngine = new LocationEngine() {
        @Override
        public void getLastLocation(@NonNull LocationEngineCallback<LocationEngineResult> callback) throws SecurityException {
            IndoorLocation indoorLocation = pellatroController.getLastIndoorLocation();
            if(indoorLocation != null) {
                onLocationReceived(indoorLocation);
            }
        }

        @Override
        public void requestLocationUpdates(@NonNull LocationEngineRequest request, @NonNull LocationEngineCallback<LocationEngineResult> callback, @Nullable Looper looper) throws SecurityException {
            locationCallback = callback;
            locationLooper = looper;
        }

        // PendingIntent-based updates are not handled and do nothing.
        @Override
        public void requestLocationUpdates(@NonNull LocationEngineRequest request, PendingIntent pendingIntent) throws SecurityException {

        }

        @Override
        public void removeLocationUpdates(@NonNull LocationEngineCallback<LocationEngineResult> callback) {
            locationCallback = null;
            locationLooper = null;
        }

        @Override
        public void removeLocationUpdates(PendingIntent pendingIntent) {

        }
    };

    /**
     * Wraps the indoor location in a LocationEngineResult and posts it to the looper Mapbox
     * supplied; it is dropped when no callback or looper is registered.
     */
    void onLocationReceived(@NonNull IndoorLocation indoorLocation) {
        if(this.locationLooper != null && this.locationCallback != null) {
            LocationEngineResult result = LocationEngineResult.create(indoorLocation);
            new Handler(this.locationLooper).post(() -> {
                deliverLocationResult(result);
            });
        }
    }

    /**
     * Checks the callback again because removeLocationUpdates may clear it between the post and
     * this run.
     */
    private void deliverLocationResult(LocationEngineResult result) {
        if(locationCallback != null) {
            locationCallback.onSuccess(result);
        }
    }

    /**
     * Restores the main style stored at activation, undoing applySecondaryLocationStyle; it does
     * nothing if the component was never activated.
     */
    @UiThread
    void applyLocationStyle() {
        if (MapReadyChecker.isNotReady(mapView, mapboxMap)) return;
        if(locationComponent != null) {
            locationComponent.applyStyle(this.locationOptions);
        }
    }

}
