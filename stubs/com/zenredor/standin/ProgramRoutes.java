package com.zenredor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;

import static com.zenredor.standin.StandInServer.error;
import static com.zenredor.standin.StandInServer.ok;

/**
 * The event program's routes (stand-in for the platform's sessions API): the program of an event,
 * one session, my schedule's sessions (join with the places and the event's session limit, leave),
 * skipping a recommended session, a session's sponsor and session ratings. A seeded session keeps
 * its day as an offset from today and its times in the event's zone; its attendees, the users it
 * is recommended to or skipped by, and its ratings per user are stored on it.
 */
class ProgramRoutes {

    static void register(StandInServer server) {
        server.route("GET", "containers/(\\d+)/sessions", r -> {
            JsonObject container = server.find("containers", r.intParam(1));
            if (container == null) {
                return error(404, "No such event");
            }
            JsonArray out = new JsonArray();
            for (JsonObject session : server.list("sessions")) {
                if (session.get("container_id").getAsInt() == r.intParam(1)) {
                    out.add(view(server, session, r.user()));
                }
            }
            return ok(out);
        });
        server.route("GET", "sessions/([^/]+)", r -> {
            JsonObject session = session(server, r.param(1));
            return session == null ? error(404, "No such session") : ok(view(server, session, r.user()));
        });
        server.route("POST", "sessions/([^/]+)/attend", r -> {
            JsonObject session = session(server, r.param(1));
            if (session == null) {
                return error(404, "No such session");
            }
            JsonPrimitive me = r.user().getAsJsonPrimitive("id");
            JsonArray attendees = session.getAsJsonArray("attendees");
            if (!attendees.contains(me)) {
                if (session.has("max_participants") && attendees.size() >= session.get("max_participants").getAsInt()) {
                    return error(409, "No more places in this session");
                }
                JsonObject container = server.find("containers", session.get("container_id").getAsInt());
                if (container.has("session_limit") && mySessions(server, me) >= container.get("session_limit").getAsInt()) {
                    return error(409, "Your schedule holds " + container.get("session_limit").getAsInt() + " sessions, the most this event allows");
                }
                attendees.add(me);
            }
            if ("recommendation".equals(r.query.get("source"))) {
                session.getAsJsonArray("recommended_for").remove(me);
            }
            return ok(view(server, session, r.user()));
        });
        server.route("DELETE", "sessions/([^/]+)/attend", r -> {
            JsonObject session = session(server, r.param(1));
            if (session == null) {
                return error(404, "No such session");
            }
            session.getAsJsonArray("attendees").remove(r.user().getAsJsonPrimitive("id"));
            return ok(view(server, session, r.user()));
        });
        server.route("POST", "sessions/([^/]+)/skip", r -> {
            JsonObject session = session(server, r.param(1));
            if (session == null) {
                return error(404, "No such session");
            }
            session.getAsJsonArray("recommended_for").remove(r.user().getAsJsonPrimitive("id"));
            session.getAsJsonArray("skipped_by").add(r.user().getAsJsonPrimitive("id"));
            return ok(view(server, session, r.user()));
        });
        server.route("GET", "sessions/([^/]+)/sponsor", r -> {
            JsonObject session = session(server, r.param(1));
            if (session == null) {
                return error(404, "No such session");
            }
            JsonArray sponsors = session.getAsJsonArray("session_sponsors");
            if (sponsors == null || sponsors.size() == 0) {
                return ok(null);
            }
            JsonObject sponsor = sponsors.get(0).getAsJsonObject();
            JsonObject thing = new JsonObject();
            thing.add("id", sponsor.get("thing_id"));
            thing.add("name", sponsor.get("name"));
            thing.add("picture_url", sponsor.get("picture_url"));
            return ok(thing);
        });
        server.route("POST", "sessions/([^/]+)/rating", r -> {
            JsonObject session = session(server, r.param(1));
            if (session == null) {
                return error(404, "No such session");
            }
            JsonElement feedback = r.body == null ? null : r.body.getAsJsonObject().get("feedback");
            if (feedback == null || feedback.getAsInt() < 0 || feedback.getAsInt() > 2) {
                return error(400, "The rating must be 0, 1 or 2");
            }
            JsonObject view = view(server, session, r.user());
            if (view.get("is_attending").getAsInt() != 1 || view.get("date_end").getAsLong() * 1000L > System.currentTimeMillis()) {
                return error(400, "Only an attended session that has ended can be rated");
            }
            session.getAsJsonObject("ratings").add(r.user().get("id").getAsString(), feedback);
            return ok(view(server, session, r.user()));
        });
    }

    private static JsonObject session(StandInServer server, String id) {
        for (JsonObject session : server.list("sessions")) {
            if (session.get("id").getAsString().equals(id)) {
                return session;
            }
        }
        return null;
    }

    private static int mySessions(StandInServer server, JsonPrimitive me) {
        int count = 0;
        for (JsonObject session : server.list("sessions")) {
            if (session.getAsJsonArray("attendees").contains(me)) {
                count++;
            }
        }
        return count;
    }

    /** The session as the user sees it: dates in epoch seconds, places taken, my state. */
    private static JsonObject view(StandInServer server, JsonObject session, JsonObject user) {
        JsonObject container = server.find("containers", session.get("container_id").getAsInt());
        ZoneId zone = ZoneId.of(container.get("timezone").getAsString());
        LocalDate day = LocalDate.now(zone).plusDays(session.get("day").getAsInt());
        JsonPrimitive me = user.getAsJsonPrimitive("id");
        JsonObject out = session.deepCopy();
        for (String internal : new String[]{"day", "start", "end", "attendees", "recommended_for", "skipped_by", "ratings"}) {
            out.remove(internal);
        }
        out.addProperty("timezone", zone.getId());
        out.addProperty("date_start", day.atTime(LocalTime.parse(session.get("start").getAsString())).atZone(zone).toEpochSecond());
        out.addProperty("date_end", day.atTime(LocalTime.parse(session.get("end").getAsString())).atZone(zone).toEpochSecond());
        boolean attending = session.getAsJsonArray("attendees").contains(me);
        out.addProperty("participants_count", session.getAsJsonArray("attendees").size());
        out.addProperty("is_attending", attending ? 1 : 0);
        out.addProperty("recommended", !attending && session.getAsJsonArray("recommended_for").contains(me)
                && !session.getAsJsonArray("skipped_by").contains(me) ? 1 : 0);
        if (session.getAsJsonObject("ratings").has(me.getAsString())) {
            out.add("feedback", session.getAsJsonObject("ratings").get(me.getAsString()));
        }
        return out;
    }
}
