package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Mapbox's map SDK (renderer, not served here): keeps the camera, the style and the
 * listeners, and finds the features under a view point from their geometry (a point within a
 * symbol's reach, a polygon around it); draws nothing.
 */
public class MapboxMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        boolean onMapLongClick(LatLng point);
    }

    /** How far from a point feature, in pixels, a query still finds it. */
    private static final float SYMBOL_REACH = 24;

    private final MapView view;
    private final Projection projection;
    private final UiSettings uiSettings = new UiSettings();
    private final LocationComponent locationComponent = new LocationComponent();
    private final List<OnCameraIdleListener> idleListeners = new ArrayList<>();
    private final List<OnMapClickListener> clickListeners = new ArrayList<>();
    private final List<OnMapLongClickListener> longClickListeners = new ArrayList<>();
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(0).bearing(0).tilt(0).build();
    private Style style;

    MapboxMap(MapView view) {
        this.view = view;
        this.projection = new Projection(this, view);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setCameraPosition(CameraPosition position) {
        camera = position.over(camera);
        // Idle listeners run at once, inside this call, while Mapbox reports idle only after the
        // camera settles.
        for (OnCameraIdleListener listener : new ArrayList<>(idleListeners)) {
            listener.onCameraIdle();
        }
    }

    public void moveCamera(CameraUpdate update) {
        setCameraPosition(update.getCameraPosition(camera));
    }

    public void animateCamera(CameraUpdate update, int durationMs) {
        // The duration is ignored and the camera jumps at once.
        moveCamera(update);
    }

    public void setStyle(String url, Style.OnStyleLoaded callback) {
        // The url is never fetched: the style starts empty and is handed over on the next
        // main-looper turn.
        Style loaded = new Style(url);
        new Handler(Looper.getMainLooper()).post(() -> {
            style = loaded;
            callback.onStyleLoaded(loaded);
        });
    }

    public Style getStyle() {
        return style;
    }

    public Projection getProjection() {
        return projection;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListeners.add(listener);
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        clickListeners.add(listener);
    }

    /**
     * These listeners are kept but never called here, because no touch makes a long click.
     */
    public void addOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListeners.add(listener);
    }

    void click(LatLng point) {
        for (OnMapClickListener listener : new ArrayList<>(clickListeners)) {
            if (listener.onMapClick(point)) {
                return;
            }
        }
    }

    public List<Feature> queryRenderedFeatures(PointF point, String... layerIds) {
        return queryRenderedFeatures(point, null, layerIds);
    }

    public List<Feature> queryRenderedFeatures(PointF point, Expression filter, String... layerIds) {
        List<Feature> found = new ArrayList<>();
        if (style == null) {
            return found;
        }
        for (String layerId : layerIds) {
            Layer layer = style.getLayer(layerId);
            Source source = layer == null ? null : style.getSource(layer.getSourceId());
            // Only layers fed by a GeoJsonSource are searched, while Mapbox queries what its
            // renderer drew.
            if (!(source instanceof GeoJsonSource)) {
                continue;
            }
            for (Feature feature : ((GeoJsonSource) source).querySourceFeatures(filter)) {
                if (isUnder(feature, point)) {
                    found.add(feature);
                }
            }
        }
        return found;
    }

    private boolean isUnder(Feature feature, PointF point) {
        if (feature.geometry() instanceof Point) {
            Point p = (Point) feature.geometry();
            PointF at = projection.toScreenLocation(new LatLng(p.latitude(), p.longitude()));
            return Math.hypot(at.x - point.x, at.y - point.y) <= SYMBOL_REACH;
        }
        // Only the outer ring counts, so a point in a hole still matches, and other geometry types
        // are never found.
        if (feature.geometry() instanceof Polygon) {
            LatLng target = projection.fromScreenLocation(point);
            boolean inside = false;
            List<Point> ring = ((Polygon) feature.geometry()).outer().coordinates();
            for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
                Point a = ring.get(i), b = ring.get(j);
                if ((a.latitude() > target.getLatitude()) != (b.latitude() > target.getLatitude())
                        && target.getLongitude() < (b.longitude() - a.longitude()) * (target.getLatitude() - a.latitude())
                        / (b.latitude() - a.latitude()) + a.longitude()) {
                    inside = !inside;
                }
            }
            return inside;
        }
        return false;
    }
}
