/*
 * Turns a DirectionRequest into the JSON body of a direction call. serializeDirectionRequestObject
 * writes the top-level keys and hands each point, the start, every destination and every avoided
 * point, to serializeWrapper, through serializeWrappers for the lists.
 */
package io.pellatro.mapwizesdk.api;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Writes request bodies with the key names the parser reads back. */
class Serializer {

    static JSONObject serializeDirectionRequestObject(DirectionRequest request) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("from", serializeWrapper(request.from));
        json.put("to", serializeWrappers(request.to));
        // avoid and mode are optional and their keys are left out entirely when null, while from
        // and to are written on every call.
        if (request.avoid != null) {
            json.put("avoid", serializeWrappers(request.avoid));
        }
        if (request.mode != null) {
            json.put("mode", new JSONObject().put("_id", request.mode.id).put("name", request.mode.name)
                    .put("type", request.mode.type).put("averageSpeed", request.mode.averageSpeed));
        }
        // putOpt leaves the key out when forceOutdoor is null.
        json.putOpt("forceOutdoor", request.forceOutdoor);
        json.put("queryIndoorSegment", request.queryIndoorSegment);
        json.put("transitionFree", request.transitionFree);
        return json;
    }

    private static JSONArray serializeWrappers(List<DirectionPointWrapper> wrappers) throws JSONException {
        JSONArray array = new JSONArray();
        for (DirectionPointWrapper wrapper : wrappers) {
            array.put(serializeWrapper(wrapper));
        }
        return array;
    }

    /**
     * Each coordinate, floor or id that is null is left out, so a point sends only the fields it
     * was built with.
     */
    private static JSONObject serializeWrapper(DirectionPointWrapper w) throws JSONException {
        return new JSONObject().putOpt("latitude", w.latitude).putOpt("longitude", w.longitude).putOpt("floor", w.floor)
                .putOpt("venueId", w.venueId).putOpt("placeId", w.placeId).putOpt("placeListId", w.placeListId);
    }
}
