package com.zenredor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.zenredor.standin.StandInServer.error;
import static com.zenredor.standin.StandInServer.ok;

/**
 * Stands in for the platform's directory list routes: the list items of seed key "list_items"
 * (GenericModel JSON plus "type_id", filter values such as "country", "groups", and the ids of the
 * users an item is "interested" in or "scanned"), paged by PAGE_SIZE; the filters of a list type
 * (seed key "list_filters") with their value counts; the filtered, sorted search; and the people
 * lists of the logged-in user (its "interested", "skipped" and "scanned" item ids).
 */
class ListRoutes {

    static final int PAGE_SIZE = 5;

    static void register(StandInServer server) {
        // a list url: things/registered/?type_id=1[&group_id_order=3,1][&search=..]; the
        // promoted variant gives the promoted items of the promotion_level
        server.route("GET", "things/registered/(promoted/)?", r -> {
            boolean promoted = r.params.get(0) != null;
            List<JsonObject> items = items(server, r.query.get("type_id"), r.query.get("search"));
            if (promoted) {
                items.removeIf(i -> !(num(i, "promoted") == 1 && (!r.query.containsKey("promotion_level")
                        || r.query.get("promotion_level").equals(str(i, "promotion_level")))));
            }
            sort(items, null, r.query.get("group_id_order"));
            return ok(page(items, r.query.get("page")));
        });
        server.route("GET", "things/filters", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject f : filters(server, r.query.get("type_id"))) {
                JsonObject copy = f.deepCopy();
                copy.remove("type_id");
                out.add(copy);
            }
            return ok(out);
        });
        // each filter key of the type with its values and how many items have each
        server.route("GET", "things/facets", r -> {
            JsonArray out = new JsonArray();
            List<JsonObject> items = items(server, r.query.get("type_id"), null);
            for (JsonObject f : filters(server, r.query.get("type_id"))) {
                String key = f.get("search_filter_key").getAsString();
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (JsonObject i : items) {
                    if (!str(i, key).isEmpty()) {
                        counts.merge(str(i, key), 1, Integer::sum);
                    }
                }
                JsonArray values = new JsonArray();
                counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(e -> {
                    JsonObject v = new JsonObject();
                    v.addProperty("value", e.getKey());
                    v.addProperty("count", e.getValue());
                    values.add(v);
                });
                JsonObject facet = new JsonObject();
                facet.addProperty("search_filter_id", f.get("search_filter_id").getAsString());
                facet.addProperty("search_filter_key", key);
                facet.add("values", values);
                out.add(facet);
            }
            return ok(out);
        });
        // body: search, group_id_order, sort, page, params (the list url's parameters), filters
        // (key -> chosen values; an item must have one of them for every key)
        server.route("POST", "things/search", r -> {
            JsonObject body = r.body.getAsJsonObject();
            JsonObject params = body.has("params") ? body.getAsJsonObject("params") : new JsonObject();
            List<JsonObject> items = items(server, params.has("type_id") ? params.get("type_id").getAsString() : null,
                    body.has("search") ? body.get("search").getAsString() : null);
            if (body.has("filters")) {
                for (Map.Entry<String, JsonElement> f : body.getAsJsonObject("filters").entrySet()) {
                    List<String> chosen = new ArrayList<>();
                    f.getValue().getAsJsonArray().forEach(v -> chosen.add(v.getAsString()));
                    items.removeIf(i -> !chosen.isEmpty() && !chosen.contains(str(i, f.getKey())));
                }
            }
            sort(items, body.has("sort") ? body.get("sort").getAsString() : null,
                    body.has("group_id_order") ? body.get("group_id_order").getAsString() : null);
            return ok(page(items, body.has("page") ? body.get("page").getAsString() : null));
        });
        server.route("GET", "people/(\\w+)", r -> {
            long me = r.user().get("id").getAsLong();
            List<JsonObject> out = new ArrayList<>();
            switch (r.param(1)) {
                case "interested":
                case "skipped":
                case "scanned":
                    if (r.user().has(r.param(1))) {
                        for (JsonElement id : r.user().getAsJsonArray(r.param(1))) {
                            JsonObject item = server.find("list_items", id.getAsLong());
                            if (item != null) {
                                out.add(item);
                            }
                        }
                    }
                    return ok(out);
                case "interested_in_you":
                case "scanned_you":
                    String key = r.param(1).equals("interested_in_you") ? "interested" : "scanned";
                    for (JsonObject item : server.list("list_items")) {
                        if (item.has(key) && ids(item.getAsJsonArray(key)).contains(me)) {
                            out.add(item);
                        }
                    }
                    return ok(out);
                default:
                    return error(404, "No such list");
            }
        });
    }

    /** The items of the type whose name has the search text. */
    private static List<JsonObject> items(StandInServer server, String typeId, String search) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject i : server.list("list_items")) {
            if ((typeId == null || typeId.equals(str(i, "type_id")))
                    && (search == null || str(i, "name").toLowerCase().contains(search.toLowerCase()))) {
                out.add(i);
            }
        }
        return out;
    }

    private static List<JsonObject> filters(StandInServer server, String typeId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : server.list("list_filters")) {
            if (typeId != null && typeId.equals(str(f, "type_id"))) {
                out.add(f);
            }
        }
        return out;
    }

    /** By the group order (the place of an item's first group in it), or the key's value (empty last), then by name. */
    private static void sort(List<JsonObject> items, String key, String groupOrder) {
        Map<JsonObject, Integer> rank = new HashMap<>();
        for (JsonObject i : items) {
            int r = 0;
            if (groupOrder != null && !groupOrder.isEmpty()) {
                r = Integer.MAX_VALUE;
                String[] ids = groupOrder.split(",");
                for (int n = 0; n < ids.length && r == Integer.MAX_VALUE; n++) {
                    if (i.has("groups") && ids(i.getAsJsonArray("groups")).contains(Long.parseLong(ids[n].trim()))) {
                        r = n;
                    }
                }
            }
            rank.put(i, r);
        }
        Comparator<JsonObject> byRank = Comparator.comparing(rank::get);
        if (key != null) {
            byRank = byRank.thenComparing(i -> str(i, key).isEmpty()).thenComparing(i -> str(i, key).toLowerCase());
        }
        items.sort(byRank.thenComparing(i -> str(i, "name").toLowerCase()));
    }

    private static List<JsonObject> page(List<JsonObject> items, String page) {
        int n = page == null ? 1 : Integer.parseInt(page);
        int from = Math.min((n - 1) * PAGE_SIZE, items.size());
        return new ArrayList<>(items.subList(from, Math.min(from + PAGE_SIZE, items.size())));
    }

    /** The numbers of an array, or the "group_id"s of an array of groups. */
    private static List<Long> ids(JsonArray array) {
        List<Long> out = new ArrayList<>();
        for (JsonElement e : array) {
            out.add(e.isJsonObject() ? e.getAsJsonObject().get("group_id").getAsLong() : e.getAsLong());
        }
        return out;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsInt() : 0;
    }
}
