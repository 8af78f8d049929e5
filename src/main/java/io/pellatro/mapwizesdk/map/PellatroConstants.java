/*
 * Holds the fixed strings and numbers used by the map code as public static final constants: names
 * of map sources and layers, keys of feature properties, text and icon style values, zoom bounds,
 * type names and page addresses. The constants are plain literals, independent of one another, so
 * changing one value never changes another. The single helper, withCustomPrefix, builds
 * package-internal names by adding a fixed prefix to a given name.
 */
package io.pellatro.mapwizesdk.map;

import androidx.annotation.NonNull;

public class PellatroConstants {

    /**
     * Source names and layer names are separate literals; a layer constant is not derived from its
     * source constant, so renaming one leaves the other unchanged.
     */
    @NonNull
    public static final String PLACE_SYMBOL_SOURCE_NAME = "place-symbol-source";
    @NonNull
    public static final String MARKER_SYMBOL_SOURCE_NAME = "marker-symbol-source";
    @NonNull
    public static final String CONNECTOR_PLACE_SYMBOL_LAYER_NAME = "connector-plac-symbol-layer";
    @NonNull
    public static final String PLACE_SYMBOL_LAYER_NAME = "place-symbol-layer";
    @NonNull
    public static final String ORDER_PROPERTY = "order";
    /**
     * The key begins with an underscore, so any lookup must use "_id" exactly, not "id".
     */
    @NonNull
    public static final String ID_PROPERTY = "_id";
    @NonNull
    public static final String OBJECT_CLASS = "object-class";
    @NonNull
    public static final String ICON_IMAGE_PROPERTY = "icon-url";
    @NonNull
    public static final String MARKER_SYMBOL_LAYER_NAME = "marker-symbol-layer";
    @NonNull
    public static final String ONE_MARKER_SYMBOL_LAYER_NAME = "one-marker-symbol-layer";

    @NonNull
    public static final String VENUE_SOURCE_NAME = "venue-source";
    @NonNull
    public static final String VENUE_LAYER_NAME = "venue-layer";

    @NonNull
    public static final String PLACE_POLYGON_SOURCE_NAME = "place-fill-source";
    @NonNull
    public static final String PLACE_FILL_LAYER_NAME = "place-fill-layer";
    @NonNull
    public static final String VENUE_POLYGON_LAYER_NAME = "venue-polygon-layer";


    /**
     * Both keys end in an underscore, and a lookup must use the exact string, trailing underscore
     * included.
     */
    @NonNull
    public static final String TITLE_PROPERTY = "title_";
    @NonNull
    public static final String SUBTITLE_PROPERTY = "subtitle_";

    @NonNull
    public static final String FILL_COLOR_PROPERTY = "fill-color";
    @NonNull
    public static final String FILL_OPACITY_PROPERTY = "fill-opacity";
    @NonNull
    public static final String STROKE_COLOR_PROPERTY = "stroke-color";
    @NonNull
    public static final String STROKE_OPACITY_PROPERTY = "stroke-opacity";
    @NonNull
    public static final String STROKE_WIDTH_PROPERTY = "stroke-width";
    @NonNull
    public static final String IS_VISIBLE_PROPERTY = "is-visible";
    @NonNull
    public static final String IS_CLICKABLE_PROPERTY = "is-clickable";
    @NonNull
    public static final String IS_HIDDEN_PROPERTY = "is-hidden";

    /**
     * Unlike the keys around it, this constant holds the anchor value "center" itself rather than
     * a property name; TITLE_ANCHOR_PROPERTY below likewise holds the value "left".
     */
    @NonNull
    public static final String ICON_ANCHOR_PROPERTY = "center";
    @NonNull
    public static final String TITLE_ANCHOR_PROPERTY = "left";

    /**
     * Holds the colour name "white" as a value, not the name of a property.
     */
    @NonNull
    public static final String TITLE_HALO_COLOR_PROPERTY = "white";

    @NonNull
    public static final String FLOOR_PROPERTY = "floor";
    @NonNull
    public static final String ENTERING_ZOOM_PROPERTY = "entering-zoom";

    /**
     * These five keys share the "default-" prefix, and each names a separate property.
     */
    @NonNull
    public static final String DEFAULT_ZOOM_PROPERTY = "default-zoom";
    @NonNull
    public static final String DEFAULT_CENTER_PROPERTY = "default-center";
    @NonNull
    public static final String DEFAULT_PITCH_PROPERTY = "default-pitch";
    @NonNull
    public static final String DEFAULT_BEARING_PROPERTY = "default-bearing";
    @NonNull
    public static final String DEFAULT_FLOOR_PROPERTY = "default-floor";

    @NonNull
    public static final String MARKER_STROKE_LAYER_NAME = "marker-stroke-layer";
    @NonNull
    public static final String PLACE_STROKE_LAYER_NAME = "place-stroke-layer";

    @NonNull
    public static final String MARKER_LINE_SOURCE_NAME = "marker-line-source";

    /*
        Place Label
     */
    @NonNull
    public static final Float[] LABEL_OFFSET = {1f, -0.0f};
    /**
     * The numeric text style values are boxed Float objects rather than float primitives: the
     * title size is 12 and the halo width is 1.
     */
    @NonNull
    public static final Float TITLE_SIZE_PROPERTY = 12f;
    @NonNull
    public static final Float TITLE_HALO_WIDTH_PROPERTY = 1f;
    /**
     * final fixes only the array reference; each element of this array and of
     * TEXT_FONTS_PROPERTY_BOLD can still be reassigned, and every reader would then see the new
     * font name.
     */
    @NonNull
    public static final String[] TEXT_FONTS_PROPERTY = {"Open Sans Regular"};
    public static final String[] TEXT_FONTS_PROPERTY_BOLD = {"Open Sans Bold"};

    /*
        Marker
     */
    @NonNull
    public static final String MARKER_DISPLAY_PROPERTY = "marker-display";
    /**
     * The constant names and their strings do not always match: MARKER_TITLE_ANCHOR_PROPERTY is
     * "marker-anchor" and MARKER_TITLE_OFFSET_FIRST_PROPERTY is "marker-offset", so a search by
     * string must use these values.
     */
    @NonNull
    public static final String MARKER_ICON_NAME_PROPERTY = "marker-icon-name";
    @NonNull
    public static final String MARKER_ICON_ANCHOR_PROPERTY = "marker-icon-anchor";
    @NonNull
    public static final String MARKER_ICON_SCALE_PROPERTY = "marker-icon-scale";
    @NonNull
    public static final String MARKER_TITLE_ANCHOR_PROPERTY = "marker-anchor";
    @NonNull
    public static final String MARKER_TITLE_OFFSET_FIRST_PROPERTY = "marker-offset";
    @NonNull
    public static final String MARKER_TITLE_FONT_SIZE_PROPERTY = "marker-font-size";
    @NonNull
    public static final String MARKER_TITLE_COLOR_PROPERTY = "marker-title-color";
    @NonNull
    public static final String POLYGON_DISPLAY_PROPERTY = "polygon-display";

    /*
        Directions
     */
    @NonNull
    public static final String DIRECTION_MARKER_SYMBOL_SOURCE_NAME = "direction-marker-symbol-source";
    @NonNull
    public static final String DIRECTION_MARKER_SYMBOL_LAYER_NAME = "direction-marker-layer";
    /**
     * The three default icon names share one prefix and differ only in their middle part.
     */
    @NonNull
    public static final String DEFAULT_DIRECTION_START_MARKER_NAME = "pellatro_default_direction_start_marker_icon";
    @NonNull
    public static final String DEFAULT_DIRECTION_END_MARKER_NAME = "pellatro_default_direction_end_marker_icon";
    @NonNull
    public static final String DEFAULT_MARKER_NAME = "pellatro_default_marker_icon";

    /**
     * Others
     */
    @NonNull
    public static final String MAPBOX_ANNOTATION_LAYER_NAME = "com.mapbox.annotations.points";
    /**
     * A bare host name with no scheme or path, unlike the complete URLs further down.
     */
    @NonNull
    public static final String PELLATRO_STYLE_BASE_URL = "outdoor.indoormaps.example";
    /**
     * JSON text of a GeoJSON FeatureCollection whose features array is empty.
     */
    @NonNull
    public static final String EMPTY_FEATURE_COLLECTION = "{\"type\":\"FeatureCollection\", \"features\":[]}";

    /**
     * The two type values are the case-sensitive strings "GeoJSON" and "Tiles".
     */
    @NonNull
    public static final String PELLATRO_GEOJSON_TYPE = "GeoJSON";
    @NonNull
    public static final String PELLATRO_TILES_TYPE = "Tiles";

    /**
     * Place polygons min zoom value
     */
    @NonNull
    public static final double PLACE_MIN_ZOOM = 18d;
    /**
     * Place polygons max zoom value
     */
    @NonNull
    public static final double PLACE_MAX_ZOOM = 100d;

    /* Usage Urls
     */
    @NonNull
    public static final String IMPROVE_THIS_MAP_URL = "https://www.mapbox.com/map-feedback/";
    /**
     * Each of these page addresses is a complete URL, scheme included.
     */
    @NonNull
    public static final String TELEMETRY_INFO_URL = "https://www.mapbox.com/telemetry/";
    @NonNull
    public static final String ABOUT_PELLATRO_URL = "https://www.indoormaps.example/";
    @NonNull
    public static final String ABOUT_MAPBOX_URL = "https://www.mapbox.com/about/maps/";
    @NonNull
    public static final String ABOUT_OPEN_STREET_MAP_URL = "http://www.openstreetmap.org/about/";
    @NonNull
    public static final String ABOUT_OPEN_MAP_TILES_URL = "https://www.openmaptiles.org";

    /*
        HELPER
     */
    /**
     * Allow to get implementation feature name of custom features
     *
     * @param featureName original name
     * @return prefixed feature name
     */
    @NonNull
    static String withCustomPrefix(String featureName) {
        // Concatenates with no separator or check, so "marker-symbol-layer" becomes
        // "custom_marker-symbol-layer", and a null argument becomes "custom_null" through Java
        // string conversion.
        return "custom_" + featureName;
    }


}
