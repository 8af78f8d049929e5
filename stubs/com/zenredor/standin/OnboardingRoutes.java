package com.zenredor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static com.zenredor.standin.StandInServer.error;
import static com.zenredor.standin.StandInServer.ok;

/**
 * Stand-in for the platform's onboarding routes: an event's metadata questions ("onboarding_metadata"
 * in the seed, each with its offered "values"), the user's answers (kept on the user under
 * "metadata_values", by question id), the user's contact sharing level and data consent, and the
 * tutorial's cards ("tutorial_cards").
 */
class OnboardingRoutes {

    private static final List<String> SHARING_LEVELS = Arrays.asList("private", "connection", "public");

    static void register(StandInServer server) {
        server.route("GET", "containers/(\\d+)/metadata", r -> {
            JsonArray out = new JsonArray();
            sorted(server.list("onboarding_metadata"), r.intParam(1)).forEach(out::add);
            return ok(out);
        });
        server.route("GET", "containers/(\\d+)/metadata/(\\d+)/values", r -> {
            JsonObject metadata = metadata(server, r);
            return metadata == null ? error(404, "No such question") : ok(metadata.get("values"));
        });
        server.route("GET", "containers/(\\d+)/metadata/(\\d+)/user_values", r -> {
            if (metadata(server, r) == null) return error(404, "No such question");
            JsonElement values = answers(r.user()).get(r.param(2));
            return ok(values == null ? new JsonArray() : values);
        });
        server.route("PUT", "containers/(\\d+)/metadata/(\\d+)/user_values", r -> {
            JsonObject metadata = metadata(server, r);
            if (metadata == null) return error(404, "No such question");
            JsonArray values = r.body.getAsJsonObject().getAsJsonArray("values");
            if (values == null || values.size() == 0) return error(400, "No values");
            if (metadata.get("is_single_choice").getAsBoolean() && values.size() > 1) return error(400, "One value only");
            boolean typed = metadata.get("is_freeform").getAsBoolean() || metadata.get("is_freeform_allowed").getAsBoolean();
            for (JsonElement value : values) {
                if (!typed && !offered(metadata, value.getAsString())) return error(400, "Not an offered value: " + value.getAsString());
            }
            answers(r.user()).add(r.param(2), values);
            return ok(values);
        });
        server.route("DELETE", "containers/(\\d+)/metadata/(\\d+)/user_values", r -> {
            if (metadata(server, r) == null) return error(404, "No such question");
            answers(r.user()).remove(r.param(2));
            return ok(new JsonObject());
        });
        server.route("GET", "me/contact_sharing", r -> ok(sharing(r.user())));
        server.route("PUT", "me/contact_sharing", r -> {
            JsonElement level = r.body.getAsJsonObject().get("contact_sharing");
            if (level == null || !SHARING_LEVELS.contains(level.getAsString())) return error(400, "Unknown sharing level");
            r.user().addProperty("contact_sharing", level.getAsString());
            r.user().addProperty("user_has_updated", 1);
            return ok(sharing(r.user()));
        });
        server.route("GET", "me/consent", r -> {
            JsonObject out = new JsonObject();
            out.add("consent", r.user().get("consent"));
            out.addProperty("has_seen_consent", r.user().has("consent"));
            return ok(out);
        });
        server.route("PUT", "me/consent", r -> {
            JsonElement consent = r.body.getAsJsonObject().get("consent");
            if (consent == null) return error(400, "No consent");
            r.user().addProperty("consent", consent.getAsBoolean());
            return ok(new JsonObject());
        });
        server.route("GET", "tutorial_cards", r -> {
            JsonArray out = new JsonArray();
            sorted(server.list("tutorial_cards"), r.user().get("current_container_id").getAsInt()).forEach(out::add);
            return ok(out);
        });
    }

    /** The items of the event, by their "order". */
    private static List<JsonObject> sorted(List<JsonObject> items, int containerId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : items) {
            if (item.get("container_id").getAsInt() == containerId) out.add(item);
        }
        out.sort(Comparator.comparingInt(o -> o.get("order").getAsInt()));
        return out;
    }

    private static JsonObject metadata(StandInServer server, StandInServer.Request r) {
        JsonObject metadata = server.find("onboarding_metadata", r.intParam(2));
        return metadata == null || metadata.get("container_id").getAsInt() != r.intParam(1) ? null : metadata;
    }

    private static boolean offered(JsonObject metadata, String value) {
        for (JsonElement offered : metadata.getAsJsonArray("values")) {
            if (offered.getAsJsonObject().get("value").getAsString().equals(value)) return true;
        }
        return false;
    }

    private static JsonObject answers(JsonObject user) {
        if (!user.has("metadata_values")) user.add("metadata_values", new JsonObject());
        return user.getAsJsonObject("metadata_values");
    }

    private static JsonObject sharing(JsonObject user) {
        JsonObject out = new JsonObject();
        out.addProperty("contact_sharing", user.has("contact_sharing") ? user.get("contact_sharing").getAsString() : "private");
        out.addProperty("user_has_updated", user.has("user_has_updated") ? user.get("user_has_updated").getAsInt() : 0);
        return out;
    }
}
