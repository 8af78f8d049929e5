package com.zenredor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;

import static com.zenredor.standin.StandInServer.error;
import static com.zenredor.standin.StandInServer.ok;

/**
 * The routes of cards and profiles: one card in an event, its contact details as its owner's
 * contact sharing allows, my connection with it, my answers (a mutual "yes" makes a connection),
 * taking an answer back, removing a connection, and the meetings between me and someone.
 * Cards are the seed's "users", "things" and the directory's "list_items"; answers {id, user_id,
 * thing_id, answer}, connections {id, user_ids: [a, b]} and meetings live under "answers",
 * "connections" and "meetings".
 */
class ProfileRoutes {

    private static final String[] PRIVATE_FIELDS = {"access_token", "registration_id", "email", "phone_number",
            "contact_sharing", "current_container_id"};

    static void register(StandInServer server) {
        server.route("GET", "containers/(\\d+)/things/(\\d+)", r -> {
            JsonObject thing = thing(server, r.param(2));
            if (thing == null || server.find("containers", r.intParam(1)) == null) {
                return error(404, "No such card");
            }
            JsonObject card = thing.deepCopy();
            for (String field : PRIVATE_FIELDS) {
                card.remove(field);
            }
            long me = r.user().get("id").getAsLong();
            long id = card.get("id").getAsLong();
            card.addProperty("can_swipe", id == me ? 0 : 1);
            // they said yes and I have not answered yet
            card.addProperty("did_answer_yes", "yes".equals(answer(server, id, me)) && answer(server, me, id) == null ? 1 : 0);
            return ok(card);
        });
        server.route("GET", "containers/(\\d+)/things/(\\d+)/contact", r -> {
            JsonObject thing = thing(server, r.param(2));
            if (thing == null) {
                return error(404, "No such card");
            }
            String sharing = thing.has("contact_sharing") ? thing.get("contact_sharing").getAsString() : "private";
            boolean visible = "public".equals(sharing)
                    || "connection".equals(sharing) && connection(server, me(r), thing.get("id").getAsLong()) != null;
            JsonObject info = new JsonObject();
            info.addProperty("thing_id", thing.get("id").getAsLong());
            info.addProperty("contact_sharing", visible || "disabled".equals(sharing) ? sharing : "private");
            if (visible) {
                info.add("phone_number", thing.get("phone_number"));
                info.add("email", thing.get("email"));
            }
            return ok(info);
        });
        server.route("GET", "connections/(\\d+)", r -> {
            long other = Long.parseLong(r.param(1));
            String mine = answer(server, me(r), other);
            JsonObject connection = new JsonObject();
            connection.addProperty("status", connection(server, me(r), other) != null ? "connected"
                    : "yes".equals(mine) ? "interested" : "no".equals(mine) ? "skipped" : "none");
            return ok(connection);
        });
        server.route("DELETE", "connections/(\\d+)", r -> {
            long other = Long.parseLong(r.param(1));
            JsonObject connection = connection(server, me(r), other);
            if (connection == null) {
                return error(404, "Not connected");
            }
            server.db.getAsJsonArray("connections").remove(connection);
            removeAnswer(server, me(r), other, null);
            removeAnswer(server, other, me(r), null);
            return ok(message("Connection removed"));
        });
        server.route("GET", "meetings/with/(\\d+)", r -> {
            long other = Long.parseLong(r.param(1));
            JsonArray out = new JsonArray();
            for (JsonObject m : server.list("meetings")) {
                long from = m.get("requestor_id").getAsLong();
                long to = m.get("recipient_id").getAsLong();
                if (from == me(r) && to == other || from == other && to == me(r)) {
                    out.add(m);
                }
            }
            return ok(out);
        });
        StandInServer.Handler answer = r -> {
            String choice = r.query.get("choice");
            if (!"yes".equals(choice) && !"no".equals(choice) || thing(server, r.query.get("thing_id")) == null) {
                return error(400, "An answer is yes or no to a card");
            }
            long other = Long.parseLong(r.query.get("thing_id"));
            removeAnswer(server, me(r), other, null);
            JsonObject stored = new JsonObject();
            stored.addProperty("id", nextId(server, "answers"));
            stored.addProperty("user_id", me(r));
            stored.addProperty("thing_id", other);
            stored.addProperty("answer", choice);
            server.db.getAsJsonArray("answers").add(stored);
            boolean manual = r.path.endsWith("/manual");
            if ("yes".equals(choice) && (manual || "yes".equals(answer(server, other, me(r)))) && connection(server, me(r), other) == null) {
                JsonObject connection = new JsonObject();
                connection.addProperty("id", nextId(server, "connections"));
                JsonArray ids = new JsonArray();
                ids.add(me(r));
                ids.add(other);
                connection.add("user_ids", ids);
                server.db.getAsJsonArray("connections").add(connection);
            }
            JsonObject reply = stored.deepCopy();
            reply.addProperty("choice", choice);
            reply.addProperty("connected", connection(server, me(r), other) != null);
            return ok(reply);
        };
        // a manual "yes" (given outside the deck, e.g. a first chat message) connects at once
        server.route("POST", "containers/(\\d+)/answers", answer);
        server.route("POST", "containers/(\\d+)/answers/manual", answer);
        server.route("DELETE", "containers/(\\d+)/answers/(yes|no)/(\\d+)", r ->
                removeAnswer(server, me(r), Long.parseLong(r.param(3)), r.param(2))
                        ? ok(message("Answer removed")) : error(404, "No such answer"));
    }

    private static long me(StandInServer.Request r) {
        return r.user().get("id").getAsLong();
    }

    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        return message;
    }

    /** A user or another card (exhibitor, product, a directory list's item) by id. */
    private static JsonObject thing(StandInServer server, String id) {
        if (id == null || !id.matches("\\d+")) {
            return null;
        }
        JsonObject user = server.find("users", Long.parseLong(id));
        JsonObject thing = user != null ? user : server.find("things", Long.parseLong(id));
        return thing != null ? thing : server.find("list_items", Long.parseLong(id));
    }

    /** The answer ("yes"/"no") that from gave to, or null. */
    private static String answer(StandInServer server, long from, long to) {
        for (JsonObject a : server.list("answers")) {
            if (a.get("user_id").getAsLong() == from && a.get("thing_id").getAsLong() == to) {
                return a.get("answer").getAsString();
            }
        }
        return null;
    }

    /** Removes from's answer to to (only when it is the choice given, if one is given). */
    private static boolean removeAnswer(StandInServer server, long from, long to, String choice) {
        Iterator<JsonElement> it = server.db.getAsJsonArray("answers").iterator();
        while (it.hasNext()) {
            JsonObject a = it.next().getAsJsonObject();
            if (a.get("user_id").getAsLong() == from && a.get("thing_id").getAsLong() == to
                    && (choice == null || choice.equals(a.get("answer").getAsString()))) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private static long nextId(StandInServer server, String key) {
        long max = 0;
        for (JsonObject o : server.list(key)) {
            max = Math.max(max, o.get("id").getAsLong());
        }
        return max + 1;
    }

    private static JsonObject connection(StandInServer server, long one, long other) {
        for (JsonObject c : server.list("connections")) {
            long a = c.getAsJsonArray("user_ids").get(0).getAsLong();
            long b = c.getAsJsonArray("user_ids").get(1).getAsLong();
            if (a == one && b == other || a == other && b == one) {
                return c;
            }
        }
        return null;
    }
}
