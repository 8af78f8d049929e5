/*
 * Registers the indoor-map endpoints and keeps the server in a static field, so register must run
 * before any handler or helper calls data(), which reads the seed's "pellatro" object. Every route
 * except telemetry goes through keyed, which answers 401 when api_key matches no entry of
 * "apiKeys" and 404 when the answer is null. list keeps only objects whose fields match every
 * other query parameter, as text or as a number. Telemetry checks the key itself and appends the
 * posted array. Directions give one straight segment: degree differences are scaled by 111320,
 * longitude also by the cosine of the mean latitude, and the time is that length divided by the
 * mode's averageSpeed.
 */
package com.zenredor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the indoor-map API that io.pellatro's PellatroHttpApi and TelemetryApi call
 * (server URL setting pellatro.api.serverurl, key pellatro.api.key): venues, places, layers,
 * universes, the SDK config, search, directions and telemetry, over the seed's "pellatro" data.
 * Answers are the bare JSON objects the SDK's Parser reads; errors are {errorCode, errorMessage}.
 */
class MapRoutes {

    private static StandInServer server;

    static void register(StandInServer s) {
        server = s;
        s.publicRoute("GET", "v1/venues", r -> list("venues", r.query));
        s.publicRoute("GET", "v1/venues/([^/]+)", r -> one("venues", r.param(1), r.query));
        s.publicRoute("GET", "v1/venues/([^/]+)/universes", r -> keyed(r.query, () -> universesOf(r.param(1))));
        s.publicRoute("GET", "v1/places", r -> list("places", r.query));
        s.publicRoute("GET", "v1/places/([^/]+)", r -> one("places", r.param(1), r.query));
        s.publicRoute("GET", "v1/layers", r -> list("layers", r.query));
        s.publicRoute("GET", "v1/layers/([^/]+)", r -> one("layers", r.param(1), r.query));
        s.publicRoute("GET", "v1/universes", r -> list("universes", r.query));
        s.publicRoute("GET", "v1/universes/([^/]+)", r -> one("universes", r.param(1), r.query));
        s.publicRoute("GET", "v1/sdk/config", r -> keyed(r.query, () -> key(r.query).get("sdkConfig")));
        s.publicRoute("POST", "v1/search", r -> keyed(r.query, () -> search(r.body.getAsJsonObject())));
        s.publicRoute("POST", "v1/directions", r -> keyed(r.query, () -> direction(r.body.getAsJsonObject())));
        s.rootRoute("POST", "v1/telemetry", r -> {
            JsonObject key = key(r.query);
            if (key == null) {
                return apiError(401, "Invalid api key");
            }
            if (!key.get("telemetry").getAsBoolean()) {
                return apiError(404, "Telemetry is off for this key");
            }
            data().getAsJsonArray("telemetry").addAll(r.body.getAsJsonArray());
            return new StandInServer.Reply(200, new JsonObject());
        });
    }

    interface Answer {
        JsonElement get() throws Exception;
    }

    private static JsonObject data() {
        return server.db.getAsJsonObject("pellatro");
    }

    private static JsonObject key(Map<String, String> query) {
        for (JsonElement key : data().getAsJsonArray("apiKeys")) {
            if (key.getAsJsonObject().get("key").getAsString().equals(query.get("api_key"))) {
                return key.getAsJsonObject();
            }
        }
        return null;
    }

    static StandInServer.Reply apiError(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", status);
        error.addProperty("errorMessage", message);
        return new StandInServer.Reply(status, error);
    }

    /** Answers only a request with a known api_key. */
    private static StandInServer.Reply keyed(Map<String, String> query, Answer answer) throws Exception {
        if (key(query) == null) {
            return apiError(401, "Invalid api key");
        }
        JsonElement body = answer.get();
        return body == null ? apiError(404, "Object not found") : new StandInServer.Reply(200, body);
    }

    private static JsonObject byId(String kind, String id) {
        for (JsonElement o : data().getAsJsonArray(kind)) {
            if (o.getAsJsonObject().get("_id").getAsString().equals(id)) {
                return o.getAsJsonObject();
            }
        }
        return null;
    }

    private static StandInServer.Reply one(String kind, String id, Map<String, String> query) throws Exception {
        return keyed(query, () -> byId(kind, id));
    }

    /** The objects whose fields equal each filter parameter given (the api_key aside). */
    private static StandInServer.Reply list(String kind, Map<String, String> query) throws Exception {
        return keyed(query, () -> {
            JsonArray out = new JsonArray();
            for (JsonElement o : data().getAsJsonArray(kind)) {
                boolean match = true;
                for (Map.Entry<String, String> filter : query.entrySet()) {
                    JsonElement value = o.getAsJsonObject().get(filter.getKey());
                    if (!filter.getKey().equals("api_key") && (value == null || !value.getAsString().equals(filter.getValue())
                            && !(value.getAsJsonPrimitive().isNumber() && value.getAsDouble() == Double.parseDouble(filter.getValue())))) {
                        match = false;
                    }
                }
                if (match) {
                    out.add(o);
                }
            }
            return out;
        });
    }

    private static JsonElement universesOf(String venueId) {
        JsonObject venue = byId("venues", venueId);
        if (venue == null) {
            return null;
        }
        JsonArray out = new JsonArray();
        for (JsonElement id : venue.getAsJsonArray("universes")) {
            out.add(byId("universes", id.getAsString()));
        }
        return out;
    }

    /** Venues and places whose name holds the query, in the venue(s) asked for. */
    private static JsonElement search(JsonObject params) {
        String query = params.has("query") ? params.get("query").getAsString().toLowerCase() : "";
        JsonArray hits = new JsonArray();
        for (String kind : new String[] {"venues", "places"}) {
            for (JsonElement e : data().getAsJsonArray(kind)) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                boolean inVenue = !params.has("venueId") || kind.equals("venues")
                        || o.get("venueId").getAsString().equals(params.get("venueId").getAsString());
                if (inVenue && o.get("name").getAsString().toLowerCase().contains(query)) {
                    o.addProperty("objectClass", kind.equals("venues") ? "venue" : "place");
                    hits.add(o);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("hits", hits);
        return answer;
    }

    /** A point of a request: its place's marker and floor, or its own position. */
    private static JsonObject point(JsonObject wrapper) {
        JsonObject out = wrapper.deepCopy();
        if (wrapper.has("placeId")) {
            JsonObject place = byId("places", wrapper.get("placeId").getAsString());
            if (place == null) {
                return null;
            }
            out.add("latitude", place.getAsJsonObject("marker").get("latitude"));
            out.add("longitude", place.getAsJsonObject("marker").get("longitude"));
            out.add("floor", place.get("floor"));
            out.add("venueId", place.get("venueId"));
        }
        return out.has("latitude") ? out : null;
    }

    /** A straight way from the start to the first destination, walking at the mode's speed. */
    private static JsonElement direction(JsonObject request) {
        JsonObject from = point(request.getAsJsonObject("from"));
        JsonObject to = point(request.getAsJsonArray("to").get(0).getAsJsonObject());
        if (from == null || to == null) {
            return null;
        }
        double lat = Math.toRadians((from.get("latitude").getAsDouble() + to.get("latitude").getAsDouble()) / 2);
        double dy = (to.get("latitude").getAsDouble() - from.get("latitude").getAsDouble()) * 111320;
        double dx = (to.get("longitude").getAsDouble() - from.get("longitude").getAsDouble()) * 111320 * Math.cos(lat);
        double distance = Math.hypot(dx, dy);
        JsonObject mode = request.has("mode") ? request.getAsJsonObject("mode") : data().getAsJsonObject("defaultMode");
        double time = distance / mode.get("averageSpeed").getAsDouble();
        List<JsonObject> path = new ArrayList<>();
        path.add(from);
        path.add(to);
        JsonArray pathJson = new JsonArray();
        for (JsonObject p : path) {
            JsonObject latLng = new JsonObject();
            latLng.add("latitude", p.get("latitude"));
            latLng.add("longitude", p.get("longitude"));
            pathJson.add(latLng);
        }
        JsonObject route = new JsonObject();
        route.add("floor", from.get("floor"));
        route.add("fromFloor", from.get("floor"));
        route.add("toFloor", to.get("floor"));
        route.addProperty("isStart", true);
        route.addProperty("isEnd", true);
        route.addProperty("distance", distance);
        route.addProperty("traveltime", time);
        route.addProperty("timeToEnd", time);
        route.add("path", pathJson);
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject direction = new JsonObject();
        direction.add("from", from);
        direction.add("to", to);
        direction.addProperty("distance", distance);
        direction.addProperty("traveltime", time);
        direction.add("routes", routes);
        direction.add("mode", mode);
        return direction;
    }
}
