package io.pellatro.mapwizesdk.map;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

/** Whether the map can take content yet: it exists, is not destroyed, and has its style. */
class MapReadyChecker {

    static boolean isNotReady(MapView mapView, MapboxMap mapboxMap) {
        return mapView == null || mapboxMap == null || mapView.isDestroyed() || mapboxMap.getStyle() == null;
    }
}
