package com.zenredor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import static com.zenredor.standin.StandInServer.error;
import static com.zenredor.standin.StandInServer.ok;

/**
 * The platform's login routes: the temporary user of a registration ("registrations": its id,
 * temporary token, name, company, event), logging in by skipping the social login or with a
 * Facebook or LinkedIn token (the user of the registration, made from it on the first login as a
 * member of the registration's event, keeps the social token it came with).
 */
class LoginRoutes {

    static void register(StandInServer server) {
        server.publicRoute("GET", "registrations/([^/]+)/temp_user", r -> {
            JsonObject registration = registration(server, r.param(1));
            if (registration == null) return error(404, "No such registration");
            JsonObject temp = registration.deepCopy();
            temp.add("access_token", temp.remove("temp_token"));
            temp.remove("user_id");
            return ok(temp);
        });
        server.publicRoute("POST", "login/skip", r -> {
            JsonObject registration = registration(server, registrationId(r));
            if (registration == null) return error(404, "No such registration");
            String token = r.header("X-Authorization");
            if (r.user() == null && !registration.get("temp_token").getAsString().equals(token)) {
                return error(401, "Not the registration's token");
            }
            return ok(userOf(server, registration));
        });
        server.publicRoute("POST", "login/facebook", r -> social(server, r, "facebook_token", r.header("X-Facebook-Token")));
        server.publicRoute("POST", "login/linkedin", r -> social(server, r, "linkedin_token", r.header("X-LinkedIn-Token")));
    }

    /**
     * A social login: the user who logged in with the token before, else the logged-in user or
     * the registration's; the token is kept on that user.
     */
    private static StandInServer.Reply social(StandInServer server, StandInServer.Request r, String key, String token) {
        if (token == null || token.isEmpty()) return error(401, "No token of the sign-in service");
        for (JsonObject user : server.list("users")) {
            if (user.has(key) && token.equals(user.get(key).getAsString())) return ok(user);
        }
        JsonObject user = r.user();
        if (user == null) {
            JsonObject registration = registration(server, registrationId(r));
            if (registration == null) return error(404, "No such registration");
            user = userOf(server, registration);
        }
        user.addProperty(key, token);
        return ok(user);
    }

    private static String registrationId(StandInServer.Request r) {
        JsonElement id = r.body == null ? null : r.body.getAsJsonObject().get("registration_id");
        return id == null || id.isJsonNull() ? null : id.getAsString();
    }

    private static JsonObject registration(StandInServer server, String registrationId) {
        for (JsonObject registration : server.list("registrations")) {
            if (registration.get("registration_id").getAsString().equals(registrationId)) return registration;
        }
        return null;
    }

    /** The user of the registration; made from it, with a new token, when it has none yet. */
    private static JsonObject userOf(StandInServer server, JsonObject registration) {
        if (registration.has("user_id")) return server.find("users", registration.get("user_id").getAsLong());
        long id = 0;
        for (JsonObject user : server.list("users")) id = Math.max(id, user.get("id").getAsLong());
        JsonObject user = registration.deepCopy();
        user.remove("temp_token");
        user.addProperty("id", id + 1);
        user.addProperty("access_token", "token-" + UUID.randomUUID());
        server.db.getAsJsonArray("users").add(user);
        registration.addProperty("user_id", id + 1);
        // a registered user is a member of the registration's event, as the seed's users are
        JsonObject container = server.find("containers", registration.get("current_container_id").getAsLong());
        if (container != null) container.getAsJsonArray("member_ids").add(id + 1);
        return user;
    }
}
