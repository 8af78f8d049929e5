/*
 * Turns JSON text and org.json objects into the SDK's model objects: venues, places, place lists,
 * layers, directions, routing graphs, styles, search results and parsed links. String overloads
 * build a JSONObject or JSONArray and hand it to the object overload, and list methods call the
 * single-item parser for each array element. Composite parsers such as parseVenueContent,
 * parseDirection, parsePlace and parseUrlObject call the leaf parsers for each nested part.
 * Required keys are read with get calls, so an absent or mistyped value raises JSONException.
 * Absent optional numbers come back as NaN from optDouble, or are caught through a
 * Double.MAX_VALUE or Double.MIN_VALUE fallback.
 */
package io.pellatro.mapwizesdk.api;

import android.annotation.SuppressLint;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import io.indoorlocation.core.IndoorLocation;
import io.pellatro.mapwizesdk.map.NavigationException;
import io.pellatro.mapwizesdk.map.PellatroConstants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is static and the class has no fields, so each call depends only on its arguments.
 * The suppressed date-format lint warning concerns the SimpleDateFormat that parseVenue builds
 * without an explicit Locale.
 */
@SuppressLint({"SimpleDateFormat", "WeakerAccess"})
public class Parser {

    // Builds one routing edge from an entry shaped as {v, w, value}, where value holds the
    // penalty, the per-mode durations and the modes that may use the edge. The node map must
    // already hold every node, because endpoints are looked up by id rather than parsed here.
    static Edge parseEdge(JSONObject json, Map<String, Node> nodesIndexedById) throws JSONException {
        // An id that is not in the map gives a null endpoint rather than an exception, so the edge
        // is still built with that end missing.
        Node fromNode = nodesIndexedById.get(json.getString("v"));
        Node toNode = nodesIndexedById.get(json.getString("w"));
        JSONObject edgeJson = json.getJSONObject("value");

        Map<String, Double> durationsPerMode = new HashMap<>();
        Map<String, Double> modeSpeeds = new HashMap<>();
        double penalty = edgeJson.getDouble("penalty");

        // Each key becomes a mode id mapped to its duration; for example {"walk": 12.5} puts
        // walk→12.5. A value that cannot be read as a number throws JSONException.
        JSONObject durationsPerModeJson = edgeJson.getJSONObject("durationsPerMode");
        Iterator<String> iterator = durationsPerModeJson.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            durationsPerMode.put(key, durationsPerModeJson.getDouble(key));
        }

        // Each mode contributes its _id mapped to its averageSpeed. If two modes share an _id, the
        // later entry overwrites the earlier one.
        JSONArray modeArray = edgeJson.getJSONArray("modes");
        for (int i = 0; i < modeArray.length(); ++i) {
            JSONObject modeJson = modeArray.getJSONObject(i);
            modeSpeeds.put(modeJson.getString("_id"), modeJson.getDouble("averageSpeed"));
        }


        return new Edge(fromNode, toNode, penalty, durationsPerMode, modeSpeeds);
    }

    // Builds one graph node from {v, value}, where v is the node id and value carries lat, lon, an
    // optional floor and an optional connector.
    static Node parseNode(JSONObject json) throws JSONException {
        String id = json.getString("v");
        JSONObject nodeJson = json.getJSONObject("value");
        double lat = nodeJson.getDouble("lat");
        double lon = nodeJson.getDouble("lon");
        // optDouble without a fallback returns NaN when floor is missing, so a node with no floor
        // carries NaN rather than null.
        Double floor = nodeJson.optDouble("floor");
        // optJSONObject gives null when there is no connector object, and parseConnector returns
        // null in that case.
        JSONObject connectorJson = nodeJson.optJSONObject("connector");
        Connector connector = parseConnector(connectorJson);
        LatLng latLng = new LatLng(lat, lon);
        return new Node(id, connector, latLng, floor, false);
    }

    // Reads a filter from JSON text into ApiFilter.Builder. Every key is optional, but the four
    // string fields are always passed on.
    public static ApiFilter parseApiFilter(String json) throws JSONException {
        JSONObject apiFilterJson = new JSONObject(json);
        ApiFilter.Builder builder = new ApiFilter.Builder();

        // optString returns an empty string for a missing key, so alias, venueId, name and
        // organizationId reach the builder as "" rather than being skipped.
        builder.alias(apiFilterJson.optString("alias"))
                .venueId(apiFilterJson.optString("venueId"))
                .name(apiFilterJson.optString("name"))
                .organizationId(apiFilterJson.optString("organizationId"));
        // The remaining fields are guarded by has, so the builder keeps its own defaults for
        // absent keys. A floor or isVisible value of the wrong type throws JSONException.
        if (apiFilterJson.has("floor")) builder.floor(apiFilterJson.getDouble("floor"));
        if (apiFilterJson.has("isVisible")) builder.isVisible(apiFilterJson.getBoolean("isVisible"));
        // Every venue id is read with getString in array order; an empty array still calls
        // venueIds with an empty list.
        if (apiFilterJson.has("venueIds")) {
            JSONArray venuesIdsJson = apiFilterJson.getJSONArray("venueIds");
            List<String> venueIds = new ArrayList<>();
            for (int i = 0; i < venuesIdsJson.length(); ++i)
                venueIds.add(venuesIdsJson.getString(i));

            builder.venueIds(venueIds);
        }
        // For the four coordinate limits, a key that is present but not numeric reaches the
        // builder as NaN, because optDouble without a fallback returns NaN.
        if (apiFilterJson.has("universeId")) builder.universeId(apiFilterJson.optString("universeId"));
        if (apiFilterJson.has("latitudeMin")) builder.latitudeMin(apiFilterJson.optDouble("latitudeMin"));
        if (apiFilterJson.has("latitudeMax")) builder.latitudeMax(apiFilterJson.optDouble("latitudeMax"));
        if (apiFilterJson.has("longitudeMin")) builder.longitudeMin(apiFilterJson.optDouble("longitudeMin"));
        if (apiFilterJson.has("longitudeMax")) builder.longitudeMax(apiFilterJson.optDouble("longitudeMax"));
        return builder.build();
    }

    // Expects a four-number array [minLat, minLng, maxLat, maxLng] and widens each side by 0.001
    // degrees. For example, [10, 20, 11, 21] gives south-west (9.999, 19.999) and north-east
    // (11.001, 21.001).
    public static LatLngBounds parseBounds(JSONArray boundsJson) throws JSONException {
        double minLat = boundsJson.getDouble(0);
        double minLng = boundsJson.getDouble(1);
        double maxLat = boundsJson.getDouble(2);
        double maxLng = boundsJson.getDouble(3);

        LatLng southWest = new LatLng(minLat-0.001, minLng-0.001);
        LatLng northEast = new LatLng(maxLat+0.001, maxLng+0.001);
        // Including both padded corners makes the builder produce the box spanning them, whatever
        // order they are included in.
        return new LatLngBounds.Builder().include(southWest).include(northEast).build();
    }

    @NonNull
    public static ConnectorPlace parseConnectorPlace(@NonNull String jsonString) throws JSONException {
        return parseConnectorPlace(new JSONObject(jsonString));
    }

    // Builds one ConnectorPlace per array element, in order. A non-object element makes
    // getJSONObject throw.
    @NonNull
    public static List<ConnectorPlace> parseConnectorPlaces(@NonNull JSONArray json) throws JSONException {
        List<ConnectorPlace> connectorPlaces = new ArrayList<>();
        for (int i = 0; i < json.length(); ++i) {
            connectorPlaces.add(parseConnectorPlace(json.getJSONObject(i)));
        }
        return connectorPlaces;
    }

    @NonNull
    public static Direction parseDirection(@NonNull String json) throws JSONException {
        return parseDirection(new JSONObject(json));
    }

    // All four fields are required; a missing one throws JSONException.
    public static DirectionMode parseDirectionMode(JSONObject json) throws JSONException {
        String id = json.getString("_id");
        String name = json.getString("name");
        String type = json.getString("type");
        double averageSpeed = json.getDouble("averageSpeed");
        return new DirectionMode(id, name, averageSpeed, type);
    }

    // Parses the text as one object and dispatches on its objectClass. An unrecognised class
    // returns null.
    public static DirectionPoint parseDirectionPoint(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        return parseDirectionPoint(json);
    }

    // Reads a direction endpoint in which coordinates and ids are all optional. Missing
    // coordinates stay null and missing ids become empty strings.
    public static DirectionPointWrapper parseDirectionPointWrapper(JSONObject json) throws JSONException {

        Double latitude = null;
        Double longitude = null;
        Double floor = null;
        String venueId = null;
        String placeId = null;
        String placeListId = null;
        // has is true for a key that holds JSON null, and getDouble on that null throws
        // JSONException. Only a fully absent key leaves the coordinate null.
        if (json.has("latitude")) {
            latitude = json.getDouble("latitude");
        }
        if (json.has("longitude")) {
            longitude = json.getDouble("longitude");
        }
        if (json.has("floor")) {
            floor = json.getDouble("floor");

        }
        // optString yields "" for a missing key, so the wrapper never receives null ids.
        venueId = json.optString("venueId");
        placeId = json.optString("placeId");
        placeListId = json.optString("placeListId");

        return new DirectionPointWrapper(latitude, longitude, floor, venueId, placeId, placeListId);
    }

    // Same reading as parseDirectionPointWrapper, plus two flat numbers, distance and traveltime,
    // taken from the same object.
    public static DirectionPointWrapperAndDistance parseDirectionPointWrapperAndDistance(JSONObject json) throws JSONException {

        Double latitude = null;
        Double longitude = null;
        Double floor = null;
        String venueId = null;
        String placeId = null;
        String placeListId = null;
        if (json.has("latitude")) {
            latitude = json.getDouble("latitude");
        }
        if (json.has("longitude")) {
            longitude = json.getDouble("longitude");
        }
        if (json.has("floor")) {
            floor = json.getDouble("floor");

        }
        venueId = json.optString("venueId");
        placeId = json.optString("placeId");
        placeListId = json.optString("placeListId");
        // Without a fallback, optDouble returns NaN when the value is missing, so a missing
        // distance or travel time reaches the result as NaN.
        double distance = json.optDouble("distance");
        double traveltime = json.optDouble("traveltime");

        return new DirectionPointWrapperAndDistance(latitude, longitude, floor, venueId, placeId, placeListId, distance, traveltime);
    }

    // Each element goes through parseDirectionPoint. An element whose objectClass is unrecognised
    // adds a null entry, so the list length always equals the array length.
    public static List<DirectionPoint> parseDirectionPoints(String jsonString) throws JSONException {
        JSONArray json = new JSONArray(jsonString);
        List<DirectionPoint> directionPoints = new ArrayList<>();
        for (int i = 0; i < json.length(); ++i) {
            directionPoints.add(parseDirectionPoint(json.getJSONObject(i)));
        }

        return directionPoints;
    }

    @NonNull
    public static DistanceResponse parseDistanceResponse(@NonNull String json) throws JSONException {
        return parseDistanceResponse(new JSONObject(json));
    }

    // Takes a flat distance format: each entry holds its own coordinates and ids plus distance and
    // traveltime at the same level. Compare the JSONObject overload of parseDistanceResponse,
    // which reads coordinates from a nested to object and requires both numbers.
    public static DistanceResponse parseDistanceResponseForRN(JSONObject json) throws JSONException {
        DirectionPointWrapper from = parseDirectionPointWrapper(json.getJSONObject("from"));

        List<DirectionPointWrapperAndDistance> distances = new ArrayList<>();

        JSONArray distancesJson = json.getJSONArray("distances");

        for (int i = 0; i < distancesJson.length(); i++) {
            distances.add(parseDirectionPointWrapperAndDistance(distancesJson.getJSONObject(i)));
        }

        return new DistanceResponse(from, distances);
    }

    // Neither key is required. A missing number becomes NaN and a missing name becomes "".
    public static Floor parseFloor(JSONObject json) {
        Double number = json.optDouble("number");
        String name = json.optString("name");
        return new Floor(number, name);
    }

    // A null array returns null rather than an empty list. Every element must be an object with
    // _id and name.
    public static List<Universe> parseFullUniverses(JSONArray json) throws JSONException {
        if (json == null) return null;
        List<Universe> universes = new ArrayList<>();
        for (int i = 0; i < json.length(); ++i) {
            universes.add(parseUniverse(json.getJSONObject(i)));
        }
        return universes;
    }

    @NonNull
    public static Geometry parseGeometry(@NonNull String jsonString) throws JSONException {
        return parseGeometry(new JSONObject(jsonString));
    }

    // The object is written back to text so that the Mapbox GeoJSON parser can read it. A null
    // argument gives null.
    public static Geometry parseGeometryPoint(JSONObject json) {
        if (json == null) return null;
        return Point.fromJson(json.toString());
    }

    public static Geometry parseGeometryPolygon(JSONObject json) {
        if (json == null) return null;
        return Polygon.fromJson(json.toString());
    }

    // Builds the routing graph from {data: {nodes, edges}} in two passes. Nodes are parsed and
    // indexed by id first, then edges resolve their endpoints against that index. Reversing the
    // passes would leave every edge with null endpoints.
    public static Graph parseGraph(String jsonString) throws JSONException {

        List<Node> nodes = new ArrayList<>();
        List<Edge> edges = new ArrayList<>();
        Map<String, Node> nodesIndexedById = new HashMap<>();


        JSONObject json = new JSONObject(jsonString);
        JSONObject dataJson = json.getJSONObject("data");

        JSONArray nodesJsonArray = dataJson.getJSONArray("nodes");
        JSONArray edgesJsonArray = dataJson.getJSONArray("edges");

        for (int i = 0; i < nodesJsonArray.length(); ++i) {
            Node node = parseNode(nodesJsonArray.getJSONObject(i));
            nodes.add(node);
            // If two nodes share an id, both stay in the list, but the index keeps only the later
            // one, so edges attach to that one.
            nodesIndexedById.put(node.getId(), node);
        }

        for (int i = 0; i < edgesJsonArray.length(); ++i) {
            Edge edge = parseEdge(edgesJsonArray.getJSONObject(i), nodesIndexedById);
            edges.add(edge);
        }

        return new Graph(nodes, edges);
    }

    // Returns false when hasChanged is missing or cannot be read as a boolean.
    public static boolean parseHasChangedResponse(String jsonString) throws JSONException {
        JSONObject root = new JSONObject(jsonString);

        return root.optBoolean("hasChanged", false);

    }

    // Thin wrappers that parse text into an org.json container; malformed text throws
    // JSONException.
    @NonNull
    public static JSONArray parseJSONArray(@NonNull String jsonString) throws JSONException {
        return new JSONArray(jsonString);
    }

    @NonNull
    public static JSONObject parseJSONObject(@NonNull String jsonString) throws JSONException {
        return new JSONObject(jsonString);
    }

    // Reads latitude and longitude into a LatLngFloor with a null floor; any floor key in the
    // object is ignored. Missing numbers become NaN, and a null object gives null.
    public static LatLngFloor parseLatLng(JSONObject json) {
        if (json == null) return null;
        double latitude = json.optDouble("latitude");
        double longitude = json.optDouble("longitude");

        return new LatLngFloor(latitude, longitude, null);
    }

    // Builds bounds from southWest and northEast objects, each parsed by parseLatLng, so any floor
    // they carry is dropped.
    public static LatLngBounds parseLatLngBounds(JSONObject json) {
        LatLngFloor southWest = parseLatLng(json.optJSONObject("southWest"));
        LatLngFloor northEast = parseLatLng(json.optJSONObject("northEast"));
        return new LatLngBounds.Builder().include(southWest).include(northEast).build();
    }

    // Like parseLatLng but also keeps floor. A missing floor becomes NaN, not null.
    public static LatLngFloor parseLatLngFloor(JSONObject json) {
        if (json == null) return null;
        double latitude = json.optDouble("latitude");
        double longitude = json.optDouble("longitude");
        double floorNumber = json.optDouble("floor");

        return new LatLngFloor(latitude, longitude, floorNumber);
    }

    // Returns a LatLngFloorInVenue, a subtype of LatLngFloor, adding venueId, which is "" when
    // missing. Missing numbers become NaN.
    public static LatLngFloor parseLatLngFloorInVenue(JSONObject json){
        if (json == null) return null;
        double latitude = json.optDouble("latitude");
        double longitude = json.optDouble("longitude");
        double floorNumber = json.optDouble("floor");
        String venueId = json.optString("venueId");

        return new LatLngFloorInVenue(latitude, longitude, floorNumber, venueId);
    }

    @NonNull
    public static Layer parseLayer(@NonNull String layerJsonString) throws JSONException {
        return parseLayer(new JSONObject(layerJsonString));
    }

    // Parses each element with parseLayer, keeping array order.
    @NonNull
    public static List<Layer> parseLayers(@NonNull JSONArray layersJson) throws JSONException {
        List<Layer> layers = new ArrayList<>();
        for (int i = 0; i < layersJson.length(); ++i) {
            layers.add(parseLayer(layersJson.getJSONObject(i)));
        }
        return layers;
    }

    // Copies the top-level keys into a HashMap. The copy is shallow: nested objects and arrays
    // stay as org.json values, and a JSON null stays as the JSONObject.NULL marker. A null
    // argument gives null, and an empty object gives an empty map.
    @Nullable
    public static Map<String, Object> parseMap(@Nullable JSONObject json) throws JSONException {
        if (json == null) return null;
        Map<String, Object> result = new HashMap<>();
        JSONArray names = json.names();
        if (names != null) {
            for (int i = 0; i < names.length(); ++i) {
                result.put(names.getString(i), json.get(names.getString(i)));
            }
        }
        return result;
    }

    // A missing errorCode becomes 0 and a missing message becomes "".
    public static PellatroApiError parsePellatroApiError(JSONObject json) {
        int errorCode = json.optInt("errorCode");
        String errorMessage = json.optString("errorMessage");

        return new PellatroApiError(errorCode, errorMessage);
    }

    public static PellatroIcon parsePellatroIcon(JSONObject json) {
        String iconKey = json.optString("iconKey");
        String iconBase64 = json.optString("iconBase64");

        return new PellatroIcon(iconKey, iconBase64);
    }


    // Keeps only the elements whose objectClass is "place" or "placeList", in order, and skips
    // every other class. A missing objectClass throws JSONException.
    @NonNull
    public static List<PellatroObject> parsePellatroObject(@NonNull String json) throws JSONException {
        JSONArray pellatroObjectJsonArray = new JSONArray(json);

        List<PellatroObject> pellatroObjects = new ArrayList<>();

        for (int i = 0; i < pellatroObjectJsonArray.length(); ++i) {
            JSONObject pellatroObjectJson = pellatroObjectJsonArray.getJSONObject(i);
            // The class names here are lower camel case ("place", "placeList"), unlike the
            // capitalised names that parseDirectionPoint switches on.
            if (pellatroObjectJson.getString("objectClass").equals("place")) {
                pellatroObjects.add(parsePlace(pellatroObjectJson));
            }
            if (pellatroObjectJson.getString("objectClass").equals("placeList")) {
                pellatroObjects.add(parsePlacelist(pellatroObjectJson));
            }
        }

        return pellatroObjects;
    }

    public static PellatroParseError parsePellatroParseError(JSONObject pellatroParseErrorJson) {
        return new PellatroParseError();
    }

    public static NavigationException parseNavigationException(JSONObject navigationExceptionJson) {
        return new NavigationException();
    }

    // The cause text is wrapped in a new Throwable so that it can travel as the exception's cause.
    // Both strings are "" when absent.
    public static OfflineException parseOfflineException(JSONObject offlineExceptionJson) {
        String errorMessage = offlineExceptionJson.optString("errorMessage");
        String cause = offlineExceptionJson.optString("cause");

        return new OfflineException(errorMessage, new Throwable(cause));
    }

    // Venue and universe are each optional and stay null when their objects are absent; when
    // present, they must pass the stricter parseVenue or parseUniverse checks.
    public static OfflineRegion parseOfflineRegion(JSONObject json) throws JSONException {
        JSONObject venueJson = json.optJSONObject("venue");
        Venue venue = null;
        if (venueJson != null) {
            venue = parseVenue(venueJson);
        }
        JSONObject universeJson = json.optJSONObject("universe");
        Universe universe = null;
        if (universeJson != null) {
            universe = parseUniverse(universeJson);
        }
        // optInt returns 0 for a missing zoom, so a region without zoom limits gets 0 for both.
        int minZoom = json.optInt("minZoom");
        int maxZoom = json.optInt("maxZoom");
        return new OfflineRegion(venue, universe, minZoom, maxZoom);
    }

    public static Organization parseOrganization(JSONObject json) {
        String id = json.optString("_id");
        String name = json.optString("name");
        return new Organization(id, name);
    }

    // The caller must pass an array; parseUser substitutes an empty one when organizations is
    // missing.
    public static List<Organization> parseOrganizations(@NonNull JSONArray json) throws JSONException {
        List<Organization> organizations = new ArrayList<>();
        for (int i = 0; i < json.length(); ++i)
            organizations.add(parseOrganization(json.getJSONObject(i)));

        return organizations;
    }

    @NonNull
    public static Place parsePlace(@NonNull String placeJsonString) throws JSONException {
        return parsePlace(new JSONObject(placeJsonString));
    }

    @NonNull
    public static PlaceDetails parsePlaceDetails(@NonNull String placeDetailsJsonString) throws JSONException {
        return parsePlaceDetails(new JSONObject(placeDetailsJsonString));
    }
    // Builds a Place from a flatter shape than parsePlace: the style values sit at the top level,
    // coordinates come from markerCoordinate and entranceCoordinate with their floors kept, and
    // every key is optional. Unlike parsePlace, missing numbers turn into NaN and missing strings
    // into "" instead of defaults.
    public static Place parsePlaceRN(JSONObject json) throws JSONException {
        String id = json.optString("_id");

        String venueId = json.optString("venueId");

        String name = json.optString("name");

        String alias = json.optString("alias");

        String url = json.optString("iconUrl");

        List<Universe> universes = parseUniverses(json.optJSONArray("universes"));

        List<Translation> translations = parseTranslations(json.optJSONArray("translations"));

        // iconBase64 stays null unless the key exists. This differs from the other strings, which
        // default to "".
        String iconBase64 = null;
        if (json.has("iconBase64")) {
            iconBase64 = json.optString("iconBase64");
        }
        String fillColor = json.optString("fillColor");

        // Without a fallback, optDouble gives NaN, so a missing opacity, floor or zoom reaches the
        // Place as NaN. Missing booleans become false and missing integers become 0.
        Double fillOpacity = json.optDouble("fillOpacity");

        String strokeColor = json.optString("strokeColor");

        Double strokeOpacity = json.optDouble("strokeOpacity");

        int strokeWidth = json.optInt("strokeWidth");

        Boolean markerDisplay = json.optBoolean("markerDisplay");
        int order = json.optInt("order");
        Double floor = json.optDouble("floor");
        Boolean isSearchable = json.optBoolean("isSearchable");
        Boolean isVisible = json.optBoolean("isVisible");
        Boolean isClickable = json.optBoolean("isClickable");
        LatLngFloor markerCoordinate = null;
        // If markerCoordinate is present but not an object, optJSONObject gives null and
        // parseLatLngFloor returns null.
        if (json.has("markerCoordinate"))
            markerCoordinate = parseLatLngFloor(json.optJSONObject("markerCoordinate"));

        LatLngFloor entranceCoordinate = null;
        if (json.has("entranceCoordinate"))
            entranceCoordinate = parseLatLngFloor(json.optJSONObject("entranceCoordinate"));

        // "{}" is kept as the geometry text when geometry is missing or not an object.
        String geometryString = "{}";
        String placeTypeId = json.optString("placeTypeId");

        double minZoom = json.optDouble("minZoom");
        double maxZoom = json.optDouble("maxZoom");
        JSONObject dataJsonObject = json.optJSONObject("data");
        JSONObject geometry = json.optJSONObject("geometry");
        if (geometry != null) {
            geometryString = geometry.toString();
        }
        JSONArray photosJson = json.optJSONArray("photos");
        List<String> photos = new ArrayList<>();
        if (photosJson != null) {
            for (int i = 0; i < photosJson.length(); ++i) {
                photos.add(photosJson.getString(i));
            }
        }
        // Each opening-hours entry is copied key by key into its own map; nested values stay as
        // org.json objects. A non-object entry throws JSONException.
        JSONArray openingHoursJson = json.optJSONArray("openingHours");
        List<Map<String, Object>> openingHours = new ArrayList<>();
        if (openingHoursJson != null) {
            for (int i = 0; i < openingHoursJson.length(); ++i) {
                Map<String, Object> openingHour = new HashMap<>();
                JSONObject openingHourJson = openingHoursJson.getJSONObject(i);
                JSONArray names = openingHourJson.names();
                if (names != null) {
                    for (int j = 0; j < names.length(); ++j) {
                        openingHour.put(names.getString(j), openingHourJson.get(names.getString(j)));
                    }
                }
                openingHours.add(openingHour);
            }
        }
        String phone = json.optString("phone");

        String website = json.optString("website");

        // capacity stays null only when the key is absent. A present but non-numeric value becomes
        // 0 through optInt.
        Integer capacity = null;
        if (json.has("capacity"))
            capacity = json.optInt("capacity");

        return new Place(id, venueId, name, alias, url, iconBase64, fillColor, strokeColor, fillOpacity, strokeOpacity, strokeWidth, order, floor, isSearchable, isVisible, isClickable, markerCoordinate, entranceCoordinate, geometryString, universes, translations, placeTypeId, markerDisplay, dataJsonObject, minZoom, maxZoom, photos, openingHours, phone, website, capacity);

    }
    @NonNull
    public static Placelist parsePlacelist(@NonNull String placelistJsonString) throws JSONException {
        return parsePlacelist(new JSONObject(placelistJsonString));
    }

    // Parses JSON text holding an array of place lists; each element must satisfy parsePlacelist's
    // required keys.
    @NonNull
    public static List<Placelist> parsePlacelists(@NonNull String json) throws JSONException {
        List<Placelist> placelists = new ArrayList<>();
        JSONArray placelistJsonArray = new JSONArray(json);

        for (int i = 0; i < placelistJsonArray.length(); ++i) {
            placelists.add(parsePlacelist(placelistJsonArray.getJSONObject(i)));
        }
        return placelists;
    }

    // Parses each array element with parsePlace, keeping array order; a non-object element throws
    // JSONException.
    public static List<Place> parsePlaces(@NonNull JSONArray placesJsonArray) throws JSONException {
        List<Place> places = new ArrayList<>();
        for (int i = 0; i < placesJsonArray.length(); ++i) {
            JSONObject placeJson = placesJsonArray.getJSONObject(i);
            places.add(parsePlace(placeJson));

        }

        return places;
    }

    // Reads one route leg. Floors are optional, distance and timeToEnd are required, bounds may
    // come in either of two shapes, and the path points may be objects or pairs.
    public static Route parseRoute(JSONObject json) throws JSONException {

        Double floor = null;
        // isNull is true both for a missing key and for JSON null, so either case leaves the floor
        // null instead of throwing.
        if (!json.isNull("floor")) {
            floor = json.getDouble("floor");

        }
        Double fromFloor = null;
        if (!json.isNull("fromFloor")) {
            fromFloor = json.getDouble("fromFloor");
        }
        Double toFloor = null;
        if (!json.isNull("toFloor")) {
            toFloor = json.getDouble("toFloor");
        }
        // A route that is not marked as start or end gets false for that flag.
        Boolean isStart = json.optBoolean("isStart", false);
        Boolean isEnd = json.optBoolean("isEnd", false);

        // distance and timeToEnd throw when missing, while traveltime falls back to NaN.
        Double distance = json.getDouble("distance");
        Double traveltime = json.optDouble("traveltime");
        Double timeToEnd = json.getDouble("timeToEnd");

        LatLngBounds bounds = null;
        // A four-number array goes through parseBounds and gets padded by 0.001 degrees. An object
        // with southWest and northEast goes through parseLatLngBounds without padding. Any other
        // value leaves bounds null.
        if (json.optJSONArray("bounds") != null) {
            bounds = parseBounds(json.getJSONArray("bounds"));
        } else {
            JSONObject boundsJsonObject = json.optJSONObject("bounds");
            if (boundsJsonObject != null) {
                bounds = parseLatLngBounds(boundsJsonObject);
            }
        }

        String connectorTypeTo = json.optString("connectorTypeTo");
        String connectorTypeFrom = json.optString("connectorTypeFrom");

        List<LatLng> path = new ArrayList<>();
        // path is required. Each point is either an object with latitude and longitude or a
        // two-number array.
        JSONArray pathJson = json.getJSONArray("path");
        for (int i = 0; i < pathJson.length(); i++) {
            JSONObject latlngJson = pathJson.optJSONObject(i);
            if (latlngJson != null) {
                path.add(parseLatLng(latlngJson));
            } else {
                // The array form is read as [latitude, longitude], so [48.85, 2.35] becomes
                // LatLng(48.85, 2.35).
                path.add(new LatLng(pathJson.getJSONArray(i).getDouble(0), pathJson.getJSONArray(i).getDouble(1)));
            }

        }
        return new Route(floor, fromFloor, toFloor, isStart, isEnd, traveltime, timeToEnd, bounds, distance, connectorTypeTo, connectorTypeFrom, path);
    }

    // The key is spelled whitelabel in lower case, and it reads as false when missing or not a
    // boolean.
    @NonNull
    public static SDKConfig parseSDKConfig(@NonNull String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        boolean whiteLabel = jsonObject.optBoolean("whitelabel", false);
        return new SDKConfig(whiteLabel);

    }

    // Builds SearchParams from JSON text. The string fields default to "", and venueIds becomes an
    // empty list when absent.
    public static SearchParams parseSearchParams(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        JSONArray venueIds = jsonObject.optJSONArray("venueIds");
        ArrayList<String> venueIdsArray = new ArrayList<>();
        if (venueIds != null) {
            for (int i = 0; i < venueIds.length(); ++i) {
                // optString(i) gives the element as text, so numeric ids are accepted as strings.
                venueIdsArray.add(venueIds.optString(i));
            }
        }
        SearchParams.Builder builder = new SearchParams.Builder()
                .setVenueId(jsonObject.optString("venueId"))
                .setVenueIds(venueIdsArray)
                .setOrganizationId(jsonObject.optString("organizationId"))
                .setQuery(jsonObject.optString("query"))
                .setUniverseId(jsonObject.optString("universeId"));

        // objectClass wins when it is a non-empty array; otherwise objectClasses is used. For
        // example, {"objectClass": [], "objectClasses": ["place"]} ends with ["place"]. If neither
        // is an array, setObjectClass is not called.
        JSONArray objectClasses = jsonObject.optJSONArray("objectClass");
        if (objectClasses == null || objectClasses.length() == 0) {
            objectClasses = jsonObject.optJSONArray("objectClasses");
        }
        if (objectClasses != null) {
            String[] objectClassesArray = new String[objectClasses.length()];
            for (int i = 0; i < objectClasses.length(); ++i) {
                objectClassesArray[i] = objectClasses.getString(i);
            }
            builder.setObjectClass(objectClassesArray);
        }

        return builder.build();
    }

    // Reads the hits array and keeps places, venues and place lists, each parsed by its own
    // method. Any other objectClass is skipped rather than failing the whole response.
    @NonNull
    public static List<PellatroObject> parseSearchResponse(@NonNull String jsonString) throws JSONException {
        List<PellatroObject> pellatroObjects = new ArrayList<>();
        JSONObject json = new JSONObject(jsonString);
        JSONArray hits = json.getJSONArray("hits");
        for (int i = 0; i < hits.length(); ++i) {
            JSONObject hitJson = hits.getJSONObject(i);
            String objectClass = hitJson.getString("objectClass");
            PellatroObject pellatroObject = null;
            // Calling equals on the literal avoids a null dereference, although getString has
            // already thrown if objectClass was missing.
            if ("place".equals(objectClass)) {
                pellatroObject = parsePlace(hitJson);
            } else if ("venue".equals(objectClass)) {
                pellatroObject = parseVenue(hitJson);
            } else if ("placeList".equals(objectClass)) {
                pellatroObject = parsePlacelist(hitJson);
            }
            if (pellatroObject != null) {
                pellatroObjects.add(pellatroObject);
            }
        }

        return pellatroObjects;
    }

    // Only the keys that are present are passed to Style.Builder, so absent ones keep the
    // builder's defaults. Note that iconName maps to the builder's icon.
    public static Style parseStyle(String styleJSONString) throws JSONException {
        JSONObject styleJSON = new JSONObject(styleJSONString);

        Style.Builder builder = new Style.Builder();
        if (styleJSON.has("fillColor")) builder.fillColor(styleJSON.optString("fillColor"));
        if (styleJSON.has("fillOpacity")) builder.fillOpacity(styleJSON.optDouble("fillOpacity"));
        if (styleJSON.has("strokeColor")) builder.strokeColor(styleJSON.optString("strokeColor"));
        if (styleJSON.has("strokeOpacity"))
            builder.strokeOpacity(styleJSON.optDouble("strokeOpacity"));
        if (styleJSON.has("strokeWidth")) builder.strokeWidth(styleJSON.optInt("strokeWidth"));
        if (styleJSON.has("markerDisplay"))
            builder.markerDisplay(styleJSON.optBoolean("markerDisplay"));
        if (styleJSON.has("shapeDisplay"))
            builder.shapeDisplay(styleJSON.optBoolean("shapeDisplay"));
        if (styleJSON.has("iconName")) builder.icon(styleJSON.optString("iconName"));
        if (styleJSON.has("title")) builder.title(styleJSON.optString("title"));

        return builder.build();
    }

    // The id is the style sheet id joined to the class name with no separator. For example, sheet
    // "s1" with class "room" gives "s1room".
    public static StyleClass parseStyleClass(String styleSheetId, String className, JSONObject styleClassJson) {

        String id = styleSheetId + className;
        String fillColor = styleClassJson.optString("fillColor");
        String strokeColor = styleClassJson.optString("strokeColor");

        // Missing numeric values default to 1 and are narrowed to float for StyleClass. Missing
        // colors become "".
        Double fillOpacity = styleClassJson.optDouble("fillOpacity", 1);
        Double strokeOpacity = styleClassJson.optDouble("strokeOpacity", 1);
        Double strokeWidth = styleClassJson.optDouble("strokeWidth", 1);

        return new StyleClass(id, className, fillOpacity.floatValue(), fillColor, strokeOpacity.floatValue(), strokeWidth.floatValue(), strokeColor);
    }

    // Every key of the style object is treated as a class name whose value must be an object;
    // otherwise getJSONObject throws. Key order follows the JSONObject's iteration order.
    public static List<StyleClass> parseStyleClasses(String styleSheetId, JSONObject stylesheetJson) throws JSONException {
        List<StyleClass> styleClasses = new ArrayList<>();

        Iterator<String> keys = stylesheetJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            styleClasses.add(parseStyleClass(styleSheetId, key, stylesheetJson.getJSONObject(key)));
        }
        return styleClasses;
    }

    @NonNull
    public static StyleSheet parseStyleSheet(@NonNull String jsonString) throws JSONException {
        return parseStyleSheet(new JSONObject(jsonString));
    }

    // The array is required. Each style sheet needs _id, name and a style object.
    public static List<StyleSheet> parseStyleSheets(JSONArray json) throws JSONException {
        List<StyleSheet> styleSheets = new ArrayList<>();

        for (int i = 0; i < json.length(); ++i) {
            styleSheets.add(parseStyleSheet(json.getJSONObject(i)));
        }
        return styleSheets;
    }

    // Returns null for a null object. The other fields default to "" when missing.
    public static Translation parseTranslation(JSONObject json) throws JSONException {

        if (json == null) return null;

        String id = json.optString("_id");
        String title = json.optString("title");
        String subTitle = "";
        // subTitle takes precedence over subtitle when both spellings are present.
        if (json.has("subTitle")) {
            subTitle = json.optString("subTitle");
        } else if (json.has("subtitle")) {
            subTitle = json.optString("subtitle");
        }
        String details = json.optString("details");
        String language = json.optString("language");

        return new Translation(id, title, subTitle, details, language);
    }

    // A null array gives null. Any element that is not an object becomes a null entry in the list,
    // because parseTranslation returns null for it.
    public static List<Translation> parseTranslations(JSONArray json) throws JSONException {

        if (json == null) return null;

        List<Translation> translations = new ArrayList<>();

        for (int i = 0; i < json.length(); ++i) {
            translations.add(parseTranslation(json.optJSONObject(i)));
        }


        return translations;
    }

    // _id and name are both required; a missing one throws JSONException.
    public static Universe parseUniverse(JSONObject json) throws JSONException {
        String id = json.getString("_id");
        String name = json.getString("name");

        return new Universe(id, name);
    }

    // Elements may be full universe objects or bare id strings. A bare string such as "u1" becomes
    // Universe("u1", ""). A null array gives null.
    public static List<Universe> parseUniverses(JSONArray json) throws JSONException {
        if (json == null) return null;
        List<Universe> universes = new ArrayList<>();

        for (int i = 0; i < json.length(); ++i) {
            universes.add(json.optJSONObject(i) != null ? parseUniverse(json.optJSONObject(i)) : new Universe(json.optString(i), ""));
        }
        return universes;
    }

    // Decodes the JSON form of a link into a ParsedUrlObject. Every top-level key is optional and
    // leaves its field null when absent, but once a key is present its inner required fields throw
    // if they are missing.
    @NonNull
    public static ParsedUrlObject parseUrlObject(@NonNull String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);

        Venue venue = null;

        if (json.has("venue")) {
            venue = parseVenue(json.getJSONObject("venue"));
        }

        Place place = null;

        if (json.has("place")) {
            place = parsePlace(json.getJSONObject("place"));
        }

        String accessKey = null;

        if (json.has("accessKey")) {
            accessKey = json.getString("accessKey");
        }

        IndoorLocation indoorLocation = null;

        // An indoorLocation needs latitude, longitude, timestamp and accuracy. Its floor stays
        // null when it is missing or JSON null.
        if (json.has("indoorLocation")) {
            JSONObject indoorLocationJson = json.getJSONObject("indoorLocation");
            Location location = new Location("url");
            location.setLatitude(indoorLocationJson.getDouble("latitude"));
            location.setLongitude(indoorLocationJson.getDouble("longitude"));
            location.setTime(indoorLocationJson.getLong("timestamp"));
            location.setAccuracy((float) indoorLocationJson.getDouble("accuracy"));
            Double floor = null;
            if (!indoorLocationJson.isNull("floor")) {
                floor = indoorLocationJson.getDouble("floor");
            }
            indoorLocation = new IndoorLocation(location, floor);
        }

        String type = null;

        if (json.has("type")) {
            type = json.getString("type");
        }

        Double floor = null;
        if (json.has("floor")) {
            // The Double.MAX_VALUE fallback marks a floor that is present but not numeric, and
            // that case becomes null.
            floor = json.optDouble("floor", Double.MAX_VALUE);
            if (floor.doubleValue() == Double.MAX_VALUE) floor = null;
        }

        Universe universe = null;
        if (json.has("universe")) {
            universe = parseUniverse(json.getJSONObject("universe"));
        }

        LatLngBounds bounds = null;
        // bounds is a pair of two-number arrays, south-west first and north-east second, each read
        // as [latitude, longitude].
        if (json.has("bounds")) {
            JSONArray boundsJson = json.getJSONArray("bounds");
            JSONArray southWestJson = boundsJson.getJSONArray(0);
            JSONArray northEastJson = boundsJson.getJSONArray(1);
            // LatLngBounds.from takes north, east, south, west, so the north-east pair supplies
            // the first two arguments.
            bounds = LatLngBounds.from(northEastJson.getDouble(0), northEastJson.getDouble(1), southWestJson.getDouble(0), southWestJson.getDouble(1));
        }

        Direction direction = null;
        if (json.has("direction")) {
            direction = parseDirection(json.getJSONObject("direction"));
        }

        // from is resolved by its objectClass. A beacon nests lat and lon inside location but
        // keeps floor at the top level, a location holds all three at the top level, and a place
        // goes through parsePlace. Any other class leaves from null.
        DirectionPoint from = null;
        if (json.has("from")) {
            JSONObject fromJsonObject = json.getJSONObject("from");
            String objectClass = fromJsonObject.getString("objectClass");
            if (objectClass.equals("beacon")) {
                JSONObject location = fromJsonObject.getJSONObject("location");
                // The floor is required here, so a beacon or location without one throws
                // JSONException.
                from = new LatLngFloor(location.getDouble("lat"), location.getDouble("lon"), fromJsonObject.getDouble("floor"));
            }
            if (objectClass.equals("place")) {
                from = parsePlace(fromJsonObject);
            }
            if (objectClass.equals("location")) {
                from = new LatLngFloor(fromJsonObject.getDouble("lat"), fromJsonObject.getDouble("lon"), fromJsonObject.getDouble("floor"));
            }
        }

        // Same rules as for from, applied to the destination.
        DirectionPoint to = null;
        if (json.has("to")) {
            JSONObject toJsonObject = json.getJSONObject("to");
            String objectClass = toJsonObject.getString("objectClass");
            if (objectClass.equals("beacon")) {
                JSONObject location = toJsonObject.getJSONObject("location");
                to = new LatLngFloor(location.getDouble("lat"), location.getDouble("lon"), toJsonObject.getDouble("floor"));
            }
            if (objectClass.equals("place")) {
                to = parsePlace(toJsonObject);
            }
            if (objectClass.equals("location")) {
                to = new LatLngFloor(toJsonObject.getDouble("lat"), toJsonObject.getDouble("lon"), toJsonObject.getDouble("floor"));
            }
        }

        Boolean accessibility = null;
        if (json.has("accessibility")) {
            accessibility = json.getBoolean("accessibility");
        }

        String language = null;
        if (json.has("language")) {
            language = json.getString("language");
        }

        Double zoom = null;
        if (json.has("zoom")) {
            zoom = json.getDouble("zoom");
        }

        return new ParsedUrlObject(venue, accessKey, indoorLocation, floor, type, bounds, place, from, to, direction, accessibility, universe, language, zoom);
    }

    // Reads the signed-in user's profile. displayName and email default to "".
    public static UserInfo parseUser(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);

        String displayName = json.optString("displayName");
        String email = json.optString("email");
        JSONArray organizationsJson = json.optJSONArray("organizations");
        // A missing organizations array is replaced by an empty one, so the user always gets a
        // list rather than null.
        List<Organization> organizations = parseOrganizations(organizationsJson != null ? organizationsJson : new JSONArray());
        return new UserInfo(displayName, email, organizations);
    }

    @NonNull
    public static Venue parseVenue(@NonNull String venueJsonString) throws JSONException {
        return parseVenue(new JSONObject(venueJsonString));
    }

    // Assembles a venue's content from one object that must hold venue, layers, connectorPlaces,
    // universe and stylesheets. The places come from a separate array argument.
    public static VenueContent parseVenueContent(JSONObject venueContentJsonObject, JSONArray placesArray) throws JSONException {

        JSONObject venueJson = venueContentJsonObject.getJSONObject("venue");

        JSONArray layersJson = venueContentJsonObject.getJSONArray("layers");

        JSONArray connectorsJson = venueContentJsonObject.getJSONArray("connectorPlaces");

        JSONObject universeJson = venueContentJsonObject.getJSONObject("universe");

        JSONArray styleSheetsJson = venueContentJsonObject.getJSONArray("stylesheets");


        Venue venue = parseVenue(venueJson);

        List<Layer> layers = parseLayers(layersJson);

        List<ConnectorPlace> allDirectionConnectorPlaces = parseConnectorPlaces(connectorsJson);
        Universe universe = parseUniverse(universeJson);

        List<StyleSheet> styleSheets = parseStyleSheets(styleSheetsJson);

        List<Place> places = parsePlaces(placesArray);
        return new VenueContent(venue, universe, places, layers, allDirectionConnectorPlaces, styleSheets);

    }

    @NonNull
    public static List<Venue> parseVenues(@NonNull String jsonString) throws JSONException {
        List<Venue> venues = new ArrayList<>();
        JSONArray venuesJson = new JSONArray(jsonString);
        for (int i = 0; i < venuesJson.length(); ++i) {
            venues.add(parseVenue(venuesJson.getJSONObject(i)));
        }

        return venues;
    }


    // Keys are zoom levels written as text, so {"16": "a.zip"} gives 16→"a.zip". A null object
    // gives an empty map. A key that is not an integer throws NumberFormatException, which is not
    // a JSONException.
    public static Map<Integer, String> parseZipUrlByZoom(JSONObject json) throws JSONException {
        Map<Integer, String> result = new HashMap<>();
        if (json == null) return result;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            result.put(Integer.parseInt(key), json.getString(key));
        }
        return result;
    }

    // The sheet's _id is passed down as the prefix for every style-class id, and name is required.
    public static StyleSheet parseStyleSheet(JSONObject json) throws JSONException {

        String id = json.getString("_id");
        String name = json.getString("name");

        List<StyleClass> styleClasses = parseStyleClasses(id, json.getJSONObject("style"));
        return new StyleSheet(id, name, styleClasses);
    }

    // Reads a connector place. _id, venueId, icon, latitude, longitude and type are required,
    // while floor and cache are optional.
    public static ConnectorPlace parseConnectorPlace(JSONObject json) throws JSONException {
        String id = json.getString("_id");
        String venueId = json.getString("venueId");
        // getString turns a JSON null into the text "null", which the next check catches.
        String iconUrl = json.getString("icon");
        // When icon is null, the connector's type string is used in place of the icon address.
        if(iconUrl == null || iconUrl.equals("null")) iconUrl = json.optString("type", null);
        JSONObject cacheJson = json.optJSONObject("cache");
        String iconBase64 = null;
        if (cacheJson != null) {
            // Once a cache object exists, the key "30" inside it is required.
            iconBase64 = cacheJson.getString("30");
        }
        Double latitude = json.getDouble("latitude");
        Double longitude = json.getDouble("longitude");
        // A floor that is missing or not numeric yields the Double.MAX_VALUE fallback, which is
        // then replaced by null.
        Double floor = json.optDouble("floor", Double.MAX_VALUE);
        if (floor.doubleValue() == Double.MAX_VALUE) floor = null;
        String type = json.getString("type");
        LatLng latLng = new LatLng(latitude, longitude);

        return new ConnectorPlace(id, venueId, latLng, floor, iconUrl, iconBase64, type);
    }

    // Parses a full direction: from and to endpoints, total distance and travel time (all
    // required), the route legs, optional bounds, waypoints, subdirections and the travel mode.
    // Subdirections are parsed by calling this method on each one.
    public static Direction parseDirection(JSONObject json) throws JSONException {
        DirectionPointWrapper from = parseDirectionPointWrapper(json.getJSONObject("from"));
        DirectionPointWrapper to = parseDirectionPointWrapper(json.getJSONObject("to"));
        Double distance = json.getDouble("distance");
        Double traveltime = json.getDouble("traveltime");
        List<Route> routes = new ArrayList<>();
        // The legs are read from route, or from routes when route is not an array.
        JSONArray routesJson = json.optJSONArray("route");
        if (routesJson == null) {
            routesJson = json.optJSONArray("routes");
        }
        for (int i = 0; i < routesJson.length(); ++i) {
            routes.add(parseRoute(routesJson.getJSONObject(i)));
        }

        LatLngBounds bounds = null;
        // This accepts the same two bounds shapes as parseRoute: a padded four-number array or an
        // unpadded corner object.
        JSONArray boundsArray = json.optJSONArray("bounds");
        if (boundsArray != null) {
            bounds = parseBounds(boundsArray);
        } else {
            JSONObject boundsObject = json.optJSONObject("bounds");
            if (boundsObject != null) {
                bounds = parseLatLngBounds(boundsObject);
            }
        }

        // Waypoints are optional; when present, each must be an object.
        List<DirectionPointWrapper> waypoints = new ArrayList<>();
        JSONArray waypointsJson = json.optJSONArray("waypoints");
        if (waypointsJson != null) {
            for (int i = 0; i < waypointsJson.length(); ++i) {
                waypoints.add(parseDirectionPointWrapper(waypointsJson.getJSONObject(i)));
            }
        }

        List<Direction> subdirections = new ArrayList<>();
        JSONArray subdirectionsJson = json.optJSONArray("subdirections");
        if (subdirectionsJson != null) {
            for (int i = 0; i < subdirectionsJson.length(); ++i) {
                subdirections.add(parseDirection(subdirectionsJson.getJSONObject(i)));
            }
        }

        DirectionMode directionMode = null;
        // The mode stays null when absent. When present, all four of its fields are required.
        if (json.has("mode")) {
            directionMode = parseDirectionMode(json.getJSONObject("mode"));
        }

        return new Direction(from, to, distance, traveltime, routes, bounds, waypoints, subdirections, directionMode);
    }

    // Dispatches on a capitalised objectClass. For example, "LatLngFloorInVenue" goes to
    // parseLatLngFloorInVenue, and any other value returns null.
    public static DirectionPoint parseDirectionPoint(JSONObject json) throws JSONException {
        String objectClass = json.getString("objectClass");
        switch (objectClass) {
            case "LatLngFloor":
                return parseLatLngFloor(json);
            case "Place":
                return parsePlace(json);
            case "Placelist":
                return parsePlacelist(json);
            case "LatLngFloorInVenue":
                return parseLatLngFloorInVenue(json);
            default:
                return null;
        }
    }

    // Each entry nests its target coordinates and ids inside to, with distance and traveltime
    // beside it. Unlike the flat format, both numbers are required here.
    public static DistanceResponse parseDistanceResponse(JSONObject json) throws JSONException {
        DirectionPointWrapper from = parseDirectionPointWrapper(json.getJSONObject("from"));
        List<DirectionPointWrapperAndDistance> distances = new ArrayList<>();
        JSONArray distancesJson = json.getJSONArray("distances");
        for (int i = 0; i < distancesJson.length(); ++i) {
            JSONObject distanceJson = distancesJson.getJSONObject(i);

            // to is required for each entry, and a missing one throws JSONException.
            JSONObject toJson = distanceJson.getJSONObject("to");

            Double latitude = null;
            Double longitude = null;
            Double floor = null;
            String venueId = null;
            String placeId = null;
            String placeListId = null;
            if (toJson.has("latitude")) {
                latitude = toJson.getDouble("latitude");
            }
            if (toJson.has("longitude")) {
                longitude = toJson.getDouble("longitude");
            }
            if (toJson.has("floor")) {
                floor = toJson.getDouble("floor");
            }
            venueId = toJson.optString("venueId");
            placeId = toJson.optString("placeId");
            placeListId = toJson.optString("placeListId");

            Double distance = distanceJson.getDouble("distance");
            Double traveltime = distanceJson.getDouble("traveltime");

            distances.add(new DirectionPointWrapperAndDistance(latitude, longitude, floor, venueId, placeId, placeListId, distance, traveltime));

        }

        return new DistanceResponse(from, distances);
    }

    // Only Polygon and Point types produce a geometry; any other type returns null. A missing type
    // throws JSONException.
    public static Geometry parseGeometry(JSONObject json) throws JSONException {
        if (json == null) return null;
        Geometry geometry = null;
        if (json.getString("type").equals("Polygon")) geometry = parseGeometryPolygon(json);
        if (json.getString("type").equals("Point")) geometry = parseGeometryPoint(json);

        return geometry;
    }

    // Reads one map layer. _id, name, type and venueId are required; the other keys fall back to
    // defaults or sentinels.
    public static Layer parseLayer(JSONObject json) throws JSONException {
        String id = json.getString("_id");
        String name = json.getString("name");
        // A floor that is missing or not numeric takes the Double.MAX_VALUE fallback and becomes
        // null. Double.equals compares values, so this test works even though both sides are
        // boxed.
        Double floor = json.optDouble("floor", Double.MAX_VALUE);
        if (floor.equals(Double.MAX_VALUE)) floor = null;
        String type = json.getString("type");
        String tilesUrlTemplate = json.optString("tilesUrlTemplate");
        String tilesZipUrl = json.optString("tilesZipUrl");
        // tilesByZoomZipUrls becomes an empty map, not null, when it is absent.
        Map<Integer, String> tilesByZoomZipUrls = parseZipUrlByZoom(json.optJSONObject("tilesByZoomZipUrls"));
        String venueId = json.getString("venueId");
        // When absent, tilesMinZoom defaults to 15 and tilesMaxZoom to 0.
        Integer tilesMinZoom = json.optInt("tilesMinZoom", 15);
        Integer tilesMaxZoom = json.optInt("tilesMaxZoom");
        String featureCollection = json.optString("featureCollection");
        String styleSheet = json.optString("styleSheet");
        List<Universe> universes = parseUniverses(json.optJSONArray("universes"));
        Integer order = json.optInt("order");
        String geometry = "{}";
        // A present geometry must be a polygon. It is re-serialized through the GeoJSON Polygon
        // type, so its text comes out in that library's formatting.
        if (json.has("geometry")) {
            geometry = Polygon.fromJson(json.getJSONObject("geometry").toString()).toJson();
        }

        // Double.MAX_VALUE marks a limit that is missing or not numeric.
        Double latitudeMin = json.optDouble("latitudeMin", Double.MAX_VALUE);
        Double latitudeMax = json.optDouble("latitudeMax", Double.MAX_VALUE);
        Double longitudeMin = json.optDouble("longitudeMin", Double.MAX_VALUE);
        Double longitudeMax = json.optDouble("longitudeMax", Double.MAX_VALUE);

        LatLngBounds bounds = null;

        // Bounds are built from the four limits only when all four are numbers. A single missing
        // limit falls through to the bounds object.
        if (!latitudeMin.equals(Double.MAX_VALUE) && !latitudeMax.equals(Double.MAX_VALUE) && !longitudeMin.equals(Double.MAX_VALUE) && !longitudeMax.equals(Double.MAX_VALUE)) {
            LatLng southWest = new LatLng(latitudeMin, longitudeMin);
            LatLng northEast = new LatLng(latitudeMax, longitudeMax);
            bounds = new LatLngBounds.Builder().include(southWest).include(northEast).build();
        }

        // The bounds object is used only when the four limits did not already produce bounds.
        JSONObject boundsJsonObject = json.optJSONObject("bounds");
        if (bounds == null && boundsJsonObject != null) {
            bounds = parseLatLngBounds(boundsJsonObject);
        }

        // Double.MIN_VALUE is the smallest positive double, not a negative number. It marks an
        // absent zoom, so a real 0 still passes: minZoom 0 becomes 0f.
        double minZoomDouble = json.optDouble("minZoom", Double.MIN_VALUE);
        double maxZoomDouble = json.optDouble("maxZoom", Double.MIN_VALUE);

        Float minZoom = null;
        Float maxZoom = null;

        if (minZoomDouble != Double.MIN_VALUE) minZoom = ((float) minZoomDouble);
        if (maxZoomDouble != Double.MIN_VALUE) maxZoom = ((float) maxZoomDouble);

        return new Layer(id, name, floor, type, tilesUrlTemplate, tilesZipUrl, tilesByZoomZipUrls, venueId, tilesMinZoom, tilesMaxZoom, universes, featureCollection, styleSheet, order, geometry, bounds, minZoom, maxZoom);
    }

    // Builds a Place from the main API shape. _id, venueId, name and alias are required. Visual
    // style starts from fixed defaults, is overridden by placeType.style, then by the place's own
    // style.
    public static Place parsePlace(JSONObject json) throws JSONException {

        String id = json.getString("_id");

        String venueId = json.getString("venueId");

        String name = json.getString("name");

        String alias = json.getString("alias");

        // When cache is present, its "30" entry becomes the icon data and must exist.
        JSONObject cacheJson = json.optJSONObject("cache");
        String iconBase64 = null;
        if (cacheJson != null) {
            iconBase64 = cacheJson.getString("30");
        }

        String url = "";

        // These defaults apply when neither style object supplies a value: red colors, no marker,
        // zero width and zero opacity.
        String fillColor = "#FF0000";
        String strokeColor = "#FF0000";

        Boolean markerDisplay = false;
        int strokeWidth = 0;
        double fillOpacity = 0;
        double strokeOpacity = 0;

        // The place type's style is applied first, so the place's own style, applied next, wins
        // wherever both set a value.
        JSONObject placeTypeJson = json.optJSONObject("placeType");
        if (placeTypeJson != null) {
            JSONObject style = placeTypeJson.optJSONObject("style");
            if (style != null) {
                // Null or empty strings are ignored so that they do not erase the default. Colors
                // are lowercased, so "#FFAA00" becomes "#ffaa00".
                if (!style.isNull("markerUrl") && !style.getString("markerUrl").equals(""))
                    url = style.getString("markerUrl");
                if (!style.isNull("fillColor") && !style.getString("fillColor").equals(""))
                    fillColor = style.getString("fillColor").toLowerCase();
                if (!style.isNull("strokeColor") && !style.getString("strokeColor").equals(""))
                    strokeColor = style.getString("strokeColor").toLowerCase();
                if (!style.isNull("markerDisplay")) markerDisplay = style.getBoolean("markerDisplay");
                if (!style.isNull("strokeWidth")) strokeWidth = style.getInt("strokeWidth");
                if (!style.isNull("fillOpacity")) fillOpacity = style.getDouble("fillOpacity");
                if (!style.isNull("strokeOpacity")) strokeOpacity = style.getDouble("strokeOpacity");
            }
        }

        // The same rules are applied a second time to the place's own style, overriding anything
        // taken from the place type.
        JSONObject style = json.optJSONObject("style");
        if (style != null) {
            if (!style.isNull("markerUrl") && !style.getString("markerUrl").equals(""))
                url = style.getString("markerUrl");
            if (!style.isNull("fillColor") && !style.getString("fillColor").equals(""))
                fillColor = style.getString("fillColor").toLowerCase();
            if (!style.isNull("strokeColor") && !style.getString("strokeColor").equals(""))
                strokeColor = style.getString("strokeColor").toLowerCase();
            if (!style.isNull("markerDisplay")) markerDisplay = style.getBoolean("markerDisplay");
            if (!style.isNull("strokeWidth")) strokeWidth = style.getInt("strokeWidth");
            if (!style.isNull("fillOpacity")) fillOpacity = style.getDouble("fillOpacity");
            if (!style.isNull("strokeOpacity")) strokeOpacity = style.getDouble("strokeOpacity");
        }

        // Universes and translations are null when their arrays are absent.
        List<Universe> universes = parseUniverses(json.optJSONArray("universes"));


        List<Translation> translations = parseTranslations(json.optJSONArray("translations"));


        // optBoolean gives false for each missing flag.
        Boolean isSearchable = json.optBoolean("isSearchable");
        Boolean isVisible = json.optBoolean("isVisible");
        Boolean isClickable = json.optBoolean("isClickable");

        JSONArray tagsJson = json.optJSONArray("tags");
        List<String> tags = new ArrayList<>();
        if (tagsJson != null) {
            for (int i = 0; i < tagsJson.length(); ++i) {
                tags.add(tagsJson.getString(i));
            }

        }

        int order = json.optInt("order");
        // A floor that is missing or not numeric becomes null through the Double.MAX_VALUE
        // fallback.
        Double floor = json.optDouble("floor", Double.MAX_VALUE);
        if (floor.doubleValue() == Double.MAX_VALUE) floor = null;


        // marker and entrance go through parseLatLng, so any floor inside those objects is dropped
        // and each is null when absent.
        LatLngFloor marker = parseLatLng(json.optJSONObject("marker"));
        LatLngFloor entrance = parseLatLng(json.optJSONObject("entrance"));
        // The geometry text stays "{}" when no geometry key exists.
        String geometryString = new JSONObject("{}").toString();
        if (json.has("geometry")) {
            geometryString = json.optJSONObject("geometry").toString();
        }
        String placeTypeId = json.optString("placeTypeId");

        JSONObject data = json.optJSONObject("data");
        // When minZoom or maxZoom is missing or not numeric, it falls back to the place defaults
        // in PellatroConstants.
        double minZoom = json.optDouble("minZoom", PellatroConstants.PLACE_MIN_ZOOM);
        double maxZoom = json.optDouble("maxZoom", PellatroConstants.PLACE_MAX_ZOOM);
        JSONArray photosJson = json.optJSONArray("photos");
        List<String> photos = new ArrayList<>();
        if (photosJson != null) {
            for (int i = 0; i < photosJson.length(); ++i) {
                photos.add(photosJson.getString(i));
            }
        }
        // Each opening-hours object is copied shallowly into its own map, preserving array order.
        JSONArray openingHoursJson = json.optJSONArray("openingHours");
        List<Map<String, Object>> openingHours = new ArrayList<>();
        if (openingHoursJson != null) {
            for (int i = 0; i < openingHoursJson.length(); ++i) {
                Map<String, Object> openingHour = new HashMap<>();
                JSONObject openingHourJson = openingHoursJson.getJSONObject(i);
                JSONArray names = openingHourJson.names();
                if (names != null) {
                    for (int j = 0; j < names.length(); ++j) {
                        openingHour.put(names.getString(j), openingHourJson.get(names.getString(j)));
                    }
                }
                openingHours.add(openingHour);
            }
        }
        // A JSON null comes back from optString as the text "null", so it is mapped to an empty
        // string. The same is done for website.
        String phone = json.optString("phone");
        if (phone.equals("null")) {
            phone = "";
        }
        String website = json.optString("website");
        if (website.equals("null")) {
            website = "";
        }

        Integer capacity = null;
        // getString renders JSON null as "null", so only a non-null capacity is read. A
        // non-numeric string becomes 0 through optInt.
        if (json.has("capacity") && !json.getString("capacity").equals("null")) {
            capacity = json.optInt("capacity");
        }

        return new Place(id, venueId, name, alias, url, iconBase64, fillColor, strokeColor, fillOpacity, strokeOpacity, strokeWidth, order, floor, isSearchable, isVisible, isClickable, marker, entrance, geometryString, universes, translations, placeTypeId, markerDisplay, data, minZoom, maxZoom, photos, openingHours, phone, website, capacity);

    }

    // Reads the detailed place view. Only _id is required, and every other field tolerates both
    // absence and JSON null, ending as "", null or an empty list.
    public static PlaceDetails parsePlaceDetails(JSONObject json) throws JSONException {
        String id = json.getString("_id");
        String name = "";
        // has together with isNull treats a missing name and a JSON null the same way, giving "".
        if (json.has("name") && !json.isNull("name")) {
            name = json.optString("name");
        }
        Double floor = null;
        // The floor is nested as {number}; a non-numeric number becomes null through the
        // Double.MAX_VALUE fallback.
        if (json.has("floor") && !json.isNull("floor")) {
            JSONObject floorObject = json.getJSONObject("floor");
            if (floorObject.has("number") && !floorObject.isNull("number")) {
                floor = floorObject.optDouble("number", Double.MAX_VALUE);
                if (floor.doubleValue() == Double.MAX_VALUE) floor = null;
            }
        }

        // The geometry text stays "{}" when no geometry key exists.
        String geometryString = new JSONObject("{}").toString();
        if (json.has("geometry")) {
            geometryString = json.optJSONObject("geometry").toString();
        }
        LatLngFloor marker = null;
        // The marker's coordinates come from markerCoordinate, while its floor is the place floor
        // read above, which may be null.
        if (json.has("markerCoordinate")) {
            LatLng markerCoordinate = parseLatLng(json.optJSONObject("markerCoordinate"));
            marker = new LatLngFloor(markerCoordinate, floor);
        }
        // These four sub-objects are copied shallowly by parseMap and are null when absent. Note
        // the lower-case key placetype.
        Map<String, Object> placetype = parseMap(json.optJSONObject("placetype"));
        Map<String, Object> venue = parseMap(json.optJSONObject("venue"));
        Map<String, Object> style = parseMap(json.optJSONObject("style"));
        Map<String, Object> data = parseMap(json.optJSONObject("data"));
        List<Translation> translations = parseTranslations(json.optJSONArray("translations"));
        List<Universe> universes = parseUniverses(json.optJSONArray("universes"));

        JSONArray photosJson = json.optJSONArray("photos");
        List<String> photos = new ArrayList<>();
        if (photosJson != null) {
            for (int i = 0; i < photosJson.length(); ++i) {
                photos.add(photosJson.getString(i));
            }
        }
        JSONArray openingHoursJson = json.optJSONArray("openingHours");
        List<Map<String, Object>> openingHours = new ArrayList<>();
        if (openingHoursJson != null) {
            for (int i = 0; i < openingHoursJson.length(); ++i) {
                Map<String, Object> openingHour = new HashMap<>();
                JSONObject openingHourJson = openingHoursJson.getJSONObject(i);
                JSONArray names = openingHourJson.names();
                if (names != null) {
                    for (int j = 0; j < names.length(); ++j) {
                        openingHour.put(names.getString(j), openingHourJson.get(names.getString(j)));
                    }
                }
                openingHours.add(openingHour);
            }
        }
        String phone = "";
        // Phone, website and capacity are guarded by isNull, so JSON null leaves them as "" or
        // null instead of the text "null".
        if (json.has("phone") && !json.isNull("phone")) {
            phone = json.optString("phone");
        }
        String website = "";
        if (json.has("website") && !json.isNull("website")) {
            website = json.optString("website");
        }

        Integer capacity = null;
        if (json.has("capacity") && !json.isNull("capacity")) {
            capacity = json.optInt("capacity");
        }

        // The calendarEmail key fills the contributeEmail field of PlaceDetails.
        String contributeEmail = "";
        if (json.has("calendarEmail") && !json.isNull("calendarEmail")) {
            contributeEmail = json.optString("calendarEmail");
        }

        String timezone = "";
        if (json.has("timezone") && !json.isNull("timezone")) {
            timezone = json.optString("timezone");
        }

        String shareLink = "";
        if (json.has("shareLink") && !json.isNull("shareLink")) {
            shareLink = json.optString("shareLink");
        }

        // Each calendar event is copied key by key into its own map, preserving array order.
        JSONArray calendarEventsJson = json.optJSONArray("calendarEvents");
        List<Map<String, Object>> calendarEvents = new ArrayList<>();
        if (calendarEventsJson != null) {
            for (int i = 0; i < calendarEventsJson.length(); ++i) {
                Map<String, Object> calendarEvent = new HashMap<>();
                JSONObject calendarEventJson = calendarEventsJson.getJSONObject(i);
                JSONArray names = calendarEventJson.names();
                if (names != null) {
                    for (int j = 0; j < names.length(); ++j) {
                        calendarEvent.put(names.getString(j), calendarEventJson.get(names.getString(j)));
                    }
                }
                calendarEvents.add(calendarEvent);
            }
        }
        return new PlaceDetails(id, name, floor, geometryString, marker, placetype, venue, style, data, translations, universes, contributeEmail, photos, openingHours, phone, website, capacity, timezone, shareLink, calendarEvents);
    }

    // Reads a place list. _id, name, alias, venueId, translations, placeIds and isSearchable are
    // all required, while universes, icon and data are optional.
    public static Placelist parsePlacelist(JSONObject json) throws JSONException {

        String id = json.getString("_id");

        String name = json.getString("name");

        String alias = json.getString("alias");

        String venueId = json.getString("venueId");

        // Unlike parsePlace, translations must be present here, otherwise getJSONArray throws.
        List<Translation> translations = parseTranslations(json.getJSONArray("translations"));

        List<Universe> universes = parseUniverses(json.optJSONArray("universes"));

        List<String> placeIds = new ArrayList<>();
        JSONArray placeIdsJson = json.getJSONArray("placeIds");
        for (int i = 0; i < placeIdsJson.length(); ++i) {
            placeIds.add(placeIdsJson.getString(i));
        }

        String url = null;

        // icon takes precedence over iconUrl, and the url stays null when neither key exists.
        if (json.has("icon")) {
            url = json.optString("icon");
        } else if (json.has("iconUrl")) {
            url = json.optString("iconUrl");
        }

        Boolean isSearchable = json.getBoolean("isSearchable");

        JSONObject data = json.optJSONObject("data");

        return new Placelist(id, name, alias, translations, universes, placeIds, url, isSearchable, venueId, data);
    }

    // Reads a venue. _id, name, alias, defaultLanguage and supportedLanguages are required, and
    // the icon, marker, view defaults and update time all have fallbacks.
    public static Venue parseVenue(JSONObject json) throws JSONException {

        String id = json.getString("_id");

        String name = json.getString("name");

        String alias = json.getString("alias");

        String defaultLanguage = json.getString("defaultLanguage");

        JSONArray supportedLanguagesJson = json.getJSONArray("supportedLanguages");
        List<String> supportedLanguages = new ArrayList<>();
        for (int i = 0; i < supportedLanguagesJson.length(); ++i) {
            supportedLanguages.add(supportedLanguagesJson.getString(i));
        }


        // A fixed default icon address is used when icon is missing, null, empty or the text
        // "null".
        String url = "https://mapwizecdn2.azureedge.net/sdk/pellatro.js/images/venue-50.png";
        if (json.has("icon")) {
            url = json.optString("icon", "https://mapwizecdn2.azureedge.net/sdk/pellatro.js/images/venue-50.png");
            if ("null".equals(url) || "".equals(url))
                url = "https://mapwizecdn2.azureedge.net/sdk/pellatro.js/images/venue-50.png";
        } else if (json.has("iconUrl")) {
            // iconUrl is used only when icon is absent, and it is taken as is, without the empty
            // or null check.
            url = json.optString("iconUrl");
        }
        String iconBase64 = null;
        JSONObject cacheJson;
        // The cached "30" entry is read only when it exists, and a top-level iconBase64 replaces
        // it.
        if (json.has("cache") && (cacheJson = json.optJSONObject("cache")) != null && cacheJson.has("30")) {
            iconBase64 = cacheJson.optString("30");
        }
        if(json.has("iconBase64")){
            iconBase64 = json.optString("iconBase64");
        }

        LatLngFloor marker = null;
        // marker takes precedence over markerCoordinate. Both go through parseLatLng, so the floor
        // is dropped.
        if (json.has("marker")) {
            marker = parseLatLng(json.optJSONObject("marker"));
        } else if (json.has("markerCoordinate")) {
            marker = parseLatLng(json.optJSONObject("markerCoordinate"));
        }
        LatLngFloor defaultCenter = parseLatLng(json.optJSONObject("defaultCenter"));
        Double defaultZoom = null;
        // defaultZoom stays null when it is missing or JSON null.
        if (!json.isNull("defaultZoom")) {
            defaultZoom = json.getDouble("defaultZoom");
        }

        // A present geometry key is assumed to hold an object; the text is "{}" when the key is
        // absent.
        String geometryString = "{}";
        if (json.has("geometry")) {
            geometryString = json.optJSONObject("geometry").toString();
        }

        List<Universe> universes = parseUniverses(json.optJSONArray("universes"));
        List<Translation> translations = parseTranslations(json.optJSONArray("translations"));
        // optBoolean gives false for either flag when it is missing.
        Boolean areQrcodesDeployed = json.optBoolean("areQrcodesDeployed");
        Boolean areIbeaconsDeployed = json.optBoolean("areIbeaconsDeployed");

        // The pattern reads the leading date and time in the device's default time zone.
        // DateFormat.parse leaves any trailing fraction or zone suffix unread.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date updated;
        try {
            updated = format.parse(json.optString("updated"));
        } catch (ParseException e) {
            // A missing or unparseable updated value, including the "" that optString returns for
            // a missing key, falls back to the current time.
            updated = new Date();
        }


        JSONObject data = json.optJSONObject("data");
        JSONObject indoorLocationProviders = json.optJSONObject("indoorLocationProviders");

        // Double.MIN_VALUE is the fallback when defaultFloor, defaultBearing or defaultPitch is
        // missing or not numeric.
        double defaultFloor = json.optDouble("defaultFloor", Double.MIN_VALUE);
        double defaultBearing = json.optDouble("defaultBearing", Double.MIN_VALUE);
        // A negative bearing is shifted into 0–360, so -90 becomes 270. The Double.MIN_VALUE
        // fallback is positive and passes through unchanged.
        if (defaultBearing < 0.0) {
            defaultBearing += 360.0;
        }
        double defaultPitch = json.optDouble("defaultPitch", Double.MIN_VALUE);

        return new Venue(id, name, alias, defaultLanguage, supportedLanguages, url, iconBase64, marker, defaultCenter, defaultZoom, geometryString, universes, translations, areQrcodesDeployed, areIbeaconsDeployed, updated, data, indoorLocationProviders, defaultFloor, defaultBearing, defaultPitch);
    }

    @NonNull
    public static Universe parseUniverse(@NonNull String universeJsonString) throws JSONException {
        return parseUniverse(new JSONObject(universeJsonString));
    }

    // String overload of parseConnectorPlaces; the text must be a JSON array of connector objects.
    @NonNull
    public static List<ConnectorPlace> parseConnectorPlaces(@NonNull String json) throws JSONException {
        List<ConnectorPlace> allDirectionConnectorPlaces = new ArrayList<>();
        JSONArray allDirectionConnectorsJson = new JSONArray(json);
        for (int i = 0; i < allDirectionConnectorsJson.length(); ++i) {
            allDirectionConnectorPlaces.add(parseConnectorPlace(allDirectionConnectorsJson.getJSONObject(i)));
        }

        return allDirectionConnectorPlaces;
    }

    // String overload of parseLayers; the text must be a JSON array of layer objects.
    @NonNull
    public static List<Layer> parseLayers(@NonNull String json) throws JSONException {
        List<Layer> layers = new ArrayList<>();
        JSONArray layersJson = new JSONArray(json);
        for (int i = 0; i < layersJson.length(); ++i) {
            layers.add(parseLayer(layersJson.getJSONObject(i)));
        }

        return layers;
    }

    // String overload of parsePlaces; each element goes through parsePlace and its required keys.
    @NonNull
    public static List<Place> parsePlaces(@NonNull String json) throws JSONException {
        List<Place> places = new ArrayList<>();
        JSONArray placesJson = new JSONArray(json);
        for (int i = 0; i < placesJson.length(); ++i) {
            places.add(parsePlace(placesJson.getJSONObject(i)));
        }

        return places;
    }

    // Parses each element with parseVenue, keeping array order.
    @NonNull
    public static List<Venue> parseVenues(@NonNull JSONArray venuesJson) throws JSONException {
        List<Venue> venues = new ArrayList<>();
        for (int i = 0; i < venuesJson.length(); ++i) {
            venues.add(parseVenue(venuesJson.getJSONObject(i)));
        }

        return venues;
    }

    // Unlike the JSONArray overload, every element here must be a full object, and the result is
    // never null.
    @NonNull
    public static List<Universe> parseUniverses(@NonNull String json) throws JSONException {
        List<Universe> universes = new ArrayList<>();
        JSONArray universesJson = new JSONArray(json);

        for (int i = 0; i < universesJson.length(); ++i) {
            universes.add(parseUniverse(universesJson.getJSONObject(i)));
        }

        return universes;
    }

    // Returns null when there is no connector object.
    static Connector parseConnector(JSONObject json) throws JSONException {
        if (json == null) return null;
        // Once the object exists, isAccessible, type and direction are all required; a missing one
        // throws JSONException.
        boolean isAccessible = json.getBoolean("isAccessible");
        String type = json.getString("type");
        String direction = json.getString("direction");
        return new Connector(isAccessible, type, direction);
    }
}
