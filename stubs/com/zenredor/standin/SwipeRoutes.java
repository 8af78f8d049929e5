package com.zenredor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;

import static com.zenredor.standin.StandInServer.error;
import static com.zenredor.standin.StandInServer.ok;

/**
 * The routes of the swipe deck, communities and my profile: a community's deck of cards (its
 * members I have not answered; a reset puts back those I skipped), a community's page as I see it
 * (joined or not, its leader and tiles), the communities I joined and those I can join, joining
 * (with the code of a private one) and leaving, a community's members and my connections among
 * them, my scan id and scanning a badge, editing my profile and picture, my reasons, deleting my
 * account. Communities are the seed's "containers" (members in "member_ids", leader in "owner_id",
 * tiles in "extensions", a private one's "code"); my reasons are my user's "interested_in" and
 * "looking_to_meet"; a scan id is "Z{container}-{id}" and a scan adds the id to my "scanned".
 */
class SwipeRoutes {

    private static final String[] PUBLIC_FIELDS = {"id", "name", "first_name", "last_name", "headline", "job_title",
            "company_name", "picture_url", "summary", "location", "default_meeting_location",
            "default_meeting_location_external_id", "can_meet", "is_user"};

    static void register(StandInServer server) {
        server.route("GET", "containers/(\\d+)/joined", r -> {
            JsonObject container = server.find("containers", r.intParam(1));
            return container == null ? error(404, "No such event") : ok(page(server, container, me(r)));
        });
        server.route("GET", "containers/(\\d+)/matches", r -> {
            JsonObject container = server.find("containers", r.intParam(1));
            if (container == null || !member(container, me(r))) {
                return error(404, "Not in this community");
            }
            JsonArray cards = new JsonArray();
            for (JsonElement id : container.getAsJsonArray("member_ids")) {
                JsonObject user = server.find("users", id.getAsLong());
                long other = id.getAsLong();
                if (user != null && other != me(r) && answer(server, me(r), other) == null && !connected(server, me(r), other)) {
                    JsonObject card = card(user);
                    card.addProperty("can_swipe", 1);
                    card.addProperty("did_answer_yes", "yes".equals(answer(server, other, me(r))) ? 1 : 0);
                    cards.add(card);
                }
            }
            return ok(cards);
        });
        server.route("POST", "containers/(\\d+)/matches/reset", r -> {
            JsonObject container = server.find("containers", r.intParam(1));
            if (container == null) {
                return error(404, "No such community");
            }
            Iterator<JsonElement> it = server.db.getAsJsonArray("answers").iterator();
            while (it.hasNext()) {
                JsonObject a = it.next().getAsJsonObject();
                if (a.get("user_id").getAsLong() == me(r) && "no".equals(a.get("answer").getAsString())
                        && container.getAsJsonArray("member_ids").contains(a.get("thing_id"))) {
                    it.remove();
                }
            }
            return ok(message("The people you skipped are back"));
        });
        server.route("GET", "communities/(joined|discover)", r -> {
            boolean joined = "joined".equals(r.param(1));
            JsonArray out = new JsonArray();
            for (JsonObject c : server.list("containers")) {
                if (member(c, me(r)) == joined) {
                    out.add(page(server, c, me(r)));
                }
            }
            return ok(out);
        });
        server.route("PUT", "containers/(\\d+)/membership", r -> {
            JsonObject container = server.find("containers", r.intParam(1));
            if (container == null) {
                return error(404, "No such community");
            }
            if (container.has("code") && !container.get("code").getAsString().equalsIgnoreCase(String.valueOf(r.query.get("code")))) {
                return error(400, "Wrong code");
            }
            if (!member(container, me(r))) {
                container.getAsJsonArray("member_ids").add(me(r));
            }
            r.user().addProperty("current_container_id", container.get("id").getAsInt());
            return ok(page(server, container, me(r)));
        });
        server.route("DELETE", "containers/(\\d+)/membership", r -> {
            JsonObject container = server.find("containers", r.intParam(1));
            if (container == null || !member(container, me(r))) {
                return error(404, "Not in this community");
            }
            container.getAsJsonArray("member_ids").remove(r.user().get("id"));
            r.user().addProperty("current_container_id", 0);
            return ok(page(server, container, me(r)));
        });
        server.route("GET", "containers/(\\d+)/(members|mutual_connections)", r -> {
            JsonObject container = server.find("containers", r.intParam(1));
            if (container == null) {
                return error(404, "No such community");
            }
            boolean mutual = "mutual_connections".equals(r.param(2));
            JsonArray out = new JsonArray();
            for (JsonElement id : container.getAsJsonArray("member_ids")) {
                JsonObject user = server.find("users", id.getAsLong());
                if (user != null && id.getAsLong() != me(r) && (!mutual || connected(server, me(r), id.getAsLong()))) {
                    out.add(card(user));
                }
            }
            return ok(out);
        });
        server.route("GET", "containers/(\\d+)/scan_id", r -> {
            JsonObject container = server.find("containers", r.intParam(1));
            return container == null || !member(container, me(r)) ? error(404, "Not in this community")
                    : ok("Z" + r.param(1) + "-" + me(r));
        });
        server.route("POST", "containers/(\\d+)/scans", r -> {
            String code = r.query.get("code");
            String prefix = "Z" + r.param(1) + "-";
            if (code == null || !code.startsWith(prefix) || !code.substring(prefix.length()).matches("\\d+")) {
                return error(404, "No such badge");
            }
            long id = Long.parseLong(code.substring(prefix.length()));
            JsonObject person = server.find("list_items", id);
            if (person == null) {
                person = server.find("users", id);
            }
            if (person == null) {
                return error(404, "No such badge");
            }
            if (!r.user().has("scanned")) {
                r.user().add("scanned", new JsonArray());
            }
            if (!r.user().getAsJsonArray("scanned").contains(person.get("id"))) {
                r.user().getAsJsonArray("scanned").add(id);
            }
            return ok(card(person));
        });
        server.route("PATCH", "me", r -> {
            JsonObject body = r.body.getAsJsonObject();
            for (String field : new String[]{"first_name", "last_name", "name", "headline", "job_title", "company_name", "location", "summary"}) {
                if (body.has(field)) {
                    r.user().add(field, body.get(field));
                }
            }
            return ok(r.user());
        });
        server.route("POST", "me/picture", r -> {
            String part = r.body == null ? "" : r.body.getAsString();
            if (!part.contains("name=\"picture\"") || !part.contains("filename=")) {
                return error(400, "No picture");
            }
            int uploads = r.user().has("picture_uploads") ? r.user().get("picture_uploads").getAsInt() : 0;
            r.user().addProperty("picture_uploads", uploads + 1);
            JsonObject reply = new JsonObject();
            reply.add("picture_url", r.user().get("picture_url"));
            return ok(reply);
        });
        server.route("GET", "me/reasons/(interested_in|looking_to_meet)", r -> ok(reasons(r)));
        server.route("POST", "me/reasons/(interested_in|looking_to_meet)", r -> {
            JsonElement name = r.body == null ? null : r.body.getAsJsonObject().get("name");
            if (name == null || name.getAsString().trim().isEmpty()) {
                return error(400, "A reason has a name");
            }
            long max = 0;
            for (String type : new String[]{"interested_in", "looking_to_meet"}) {
                if (r.user().has(type)) {
                    for (JsonElement e : r.user().getAsJsonArray(type)) {
                        max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
                    }
                }
            }
            JsonObject reason = new JsonObject();
            reason.addProperty("id", max + 1);
            reason.addProperty("name", name.getAsString().trim());
            reasons(r).add(reason);
            return ok(reason);
        });
        server.route("DELETE", "me/reasons/(interested_in|looking_to_meet)/(\\d+)", r -> {
            Iterator<JsonElement> it = reasons(r).iterator();
            while (it.hasNext()) {
                if (it.next().getAsJsonObject().get("id").getAsString().equals(r.param(2))) {
                    it.remove();
                    return ok(message("Reason removed"));
                }
            }
            return error(404, "No such reason");
        });
        server.route("POST", "me/delete", r -> {
            server.db.getAsJsonArray("users").remove(r.user());
            return ok(message("Account deleted"));
        });
    }

    private static long me(StandInServer.Request r) {
        return r.user().get("id").getAsLong();
    }

    private static JsonArray reasons(StandInServer.Request r) {
        if (!r.user().has(r.param(1))) {
            r.user().add(r.param(1), new JsonArray());
        }
        return r.user().getAsJsonArray(r.param(1));
    }

    private static boolean member(JsonObject container, long userId) {
        for (JsonElement id : container.getAsJsonArray("member_ids")) {
            if (id.getAsLong() == userId) {
                return true;
            }
        }
        return false;
    }

    /** The community as I see it: whether I joined, its leader, its member count. */
    private static JsonObject page(StandInServer server, JsonObject container, long me) {
        JsonObject out = container.deepCopy();
        out.remove("member_ids");
        out.remove("code");
        out.addProperty("has_joined", member(container, me));
        out.addProperty("user_count", container.getAsJsonArray("member_ids").size());
        if (container.has("owner_id")) {
            JsonObject owner = server.find("users", container.get("owner_id").getAsLong());
            if (owner != null) {
                out.add("owner", card(owner));
            }
        }
        if (!out.has("extensions")) {
            out.add("extensions", new JsonArray());
        }
        return out;
    }

    /** What others may see of a person. */
    private static JsonObject card(JsonObject user) {
        JsonObject card = new JsonObject();
        for (String field : PUBLIC_FIELDS) {
            if (user.has(field)) {
                card.add(field, user.get(field));
            }
        }
        return card;
    }

    private static String answer(StandInServer server, long from, long to) {
        for (JsonObject a : server.list("answers")) {
            if (a.get("user_id").getAsLong() == from && a.get("thing_id").getAsLong() == to) {
                return a.get("answer").getAsString();
            }
        }
        return null;
    }

    private static boolean connected(StandInServer server, long one, long other) {
        for (JsonObject c : server.list("connections")) {
            JsonArray ids = c.getAsJsonArray("user_ids");
            if (ids.get(0).getAsLong() == one && ids.get(1).getAsLong() == other
                    || ids.get(0).getAsLong() == other && ids.get(1).getAsLong() == one) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        return message;
    }
}
