package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

/**
 * Stand-in for Mapbox's map SDK (renderer, not served here): map points to view pixels and back,
 * a flat projection centred on the camera target at 256 * 2^zoom pixels per 360 degrees.
 */
public class Projection {

    private final MapboxMap map;
    private final MapView view;

    Projection(MapboxMap map, MapView view) {
        this.map = map;
        this.view = view;
    }

    private double scale() {
        // Bearing and tilt are ignored, and latitude is not Mercator-stretched as it is in Mapbox.
        return 256 * Math.pow(2, map.getCameraPosition().zoom) / 360;
    }

    public PointF toScreenLocation(LatLng point) {
        CameraPosition camera = map.getCameraPosition();
        return new PointF((float) (view.getWidth() / 2.0 + (point.getLongitude() - camera.target.getLongitude()) * scale()),
                (float) (view.getHeight() / 2.0 - (point.getLatitude() - camera.target.getLatitude()) * scale()));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = map.getCameraPosition();
        return new LatLng(camera.target.getLatitude() - (point.y - view.getHeight() / 2.0) / scale(),
                camera.target.getLongitude() + (point.x - view.getWidth() / 2.0) / scale());
    }

    public VisibleRegion getVisibleRegion() {
        LatLng northWest = fromScreenLocation(new PointF(0, 0));
        LatLng southEast = fromScreenLocation(new PointF(view.getWidth(), view.getHeight()));
        return new VisibleRegion(LatLngBounds.from(northWest.getLatitude(), southEast.getLongitude(),
                southEast.getLatitude(), northWest.getLongitude()));
    }
}
