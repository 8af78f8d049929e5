package com.zenredor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static com.zenredor.standin.StandInServer.error;
import static com.zenredor.standin.StandInServer.ok;

/**
 * My schedule's and meetings' routes (stand-in for the platform's meetings API): my schedule
 * (meetings, sessions I attend or that are recommended to me, team meetings and blocked slots),
 * requesting a meeting within the event's meeting limit, moving one, the reasons offered with a
 * meeting's rating and the rating itself. Answering a meeting is ChatRoutes', the meetings with
 * someone ProfileRoutes', joining or skipping a session ProgramRoutes'. Seed: "meetings" {id,
 * requestor_id, recipient_id, status, date_start, date_end (s), location, timezone, need_reschedule,
 * requestor, recipient (names), seen, type_ids, feedback, extended_feedback_ids/strings per user},
 * "schedule_items" {id, type, title, location, day, start, end, user_ids}, the container's
 * "meeting_limit", "extended_feedback_items" {extended_feedback_id, feedback_score, label, active,
 * type_ids}; a user's "action_needed_meetings" counts the requests waiting for their answer.
 */
class MeetingRoutes {

    static void register(StandInServer server) {
        server.route("GET", "containers/(\\d+)/schedule", r -> {
            JsonObject container = server.find("containers", r.intParam(1));
            if (container == null) {
                return error(404, "No such event");
            }
            long me = id(r.user());
            String deviceZone = r.query.getOrDefault("timezone", container.get("timezone").getAsString());
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject m : server.list("meetings")) {
                if (party(m, me)) {
                    if (m.get("recipient_id").getAsLong() == me) {
                        m.addProperty("seen", true);
                    }
                    items.add(meetingItem(server, m, me));
                }
            }
            for (JsonObject s : server.list("sessions")) {
                JsonPrimitive mine = r.user().getAsJsonPrimitive("id");
                boolean attending = s.getAsJsonArray("attendees").contains(mine);
                boolean recommended = s.getAsJsonArray("recommended_for").contains(mine) && !s.getAsJsonArray("skipped_by").contains(mine);
                if (s.get("container_id").getAsInt() == r.intParam(1) && (attending || recommended)) {
                    JsonObject item = timed(s, container.get("timezone").getAsString());
                    item.addProperty("type", "session");
                    item.addProperty("status", attending ? "accepted" : "recommended");
                    item.add("title", s.get("name"));
                    item.add("location", s.get("session_location"));
                    item.add("color", s.get("session_track_color"));
                    item.add("feedback", s.getAsJsonObject("ratings"));
                    item.addProperty("is_attending", attending ? 1 : 0);
                    item.addProperty("recommended", attending ? 0 : 1);
                    items.add(item);
                }
            }
            for (JsonObject t : server.list("schedule_items")) {
                if (t.getAsJsonArray("user_ids").contains(r.user().getAsJsonPrimitive("id"))) {
                    JsonObject item = timed(t, deviceZone);
                    for (String key : new String[]{"type", "title", "location"}) {
                        item.add(key, t.get(key));
                    }
                    item.addProperty("status", "accepted");
                    item.add("attendees", attendees(server, t.getAsJsonArray("user_ids")));
                    items.add(item);
                }
            }
            items.sort(Comparator.comparingLong(o -> o.get("date_start").getAsLong()));
            r.user().addProperty("action_needed_meetings", actionNeeded(server, me));
            JsonArray out = new JsonArray();
            items.forEach(out::add);
            return ok(out);
        });
        server.route("GET", "meetings/limit", r -> {
            String moved = r.query.get("meeting_id");
            if (moved != null && moved.matches("\\d+") && server.find("meetings", Long.parseLong(moved)) != null
                    && party(server.find("meetings", Long.parseLong(moved)), id(r.user()))) {
                return ok(message("Moving a meeting does not count"));
            }
            String refusal = limitRefusal(server, r.user());
            return refusal != null ? error(409, refusal) : ok(message("You may request a meeting"));
        });
        server.route("POST", "meetings", r -> {
            JsonObject body = r.body.getAsJsonObject();
            long me = id(r.user());
            JsonObject other = body.has("recipient_id") ? server.find("users", body.get("recipient_id").getAsLong()) : null;
            if (other == null || id(other) == me) {
                return error(404, "No such person");
            }
            String bad = badTime(body);
            if (bad != null) {
                return error(400, bad);
            }
            String refusal = limitRefusal(server, r.user());
            if (refusal != null) {
                return error(409, refusal);
            }
            JsonObject m = new JsonObject();
            m.addProperty("id", nextId(server));
            m.addProperty("requestor_id", me);
            m.addProperty("recipient_id", id(other));
            m.addProperty("status", "pending");
            place(m, body);
            m.addProperty("need_reschedule", false);
            m.add("requestor", r.user().get("name"));
            m.add("recipient", other.get("name"));
            m.addProperty("seen", false);
            server.db.getAsJsonArray("meetings").add(m);
            other.addProperty("action_needed_meetings", actionNeeded(server, id(other)));
            return ok(m);
        });
        server.route("PUT", "meetings/(\\d+)", r -> {
            JsonObject m = server.find("meetings", Long.parseLong(r.param(1)));
            long me = id(r.user());
            if (m == null || !party(m, me)) {
                return error(404, "No such meeting");
            }
            String status = m.get("status").getAsString();
            if (ended(m) || !"pending".equals(status) && !"accepted".equals(status)) {
                return error(400, "This action is not available");
            }
            String bad = badTime(r.body.getAsJsonObject());
            if (bad != null) {
                return error(400, bad);
            }
            // the new time waits for the other person's answer
            long other = m.get("requestor_id").getAsLong() == me ? m.get("recipient_id").getAsLong() : m.get("requestor_id").getAsLong();
            JsonElement otherName = m.get("requestor_id").getAsLong() == me ? m.get("recipient") : m.get("requestor");
            place(m, r.body.getAsJsonObject());
            m.addProperty("requestor_id", me);
            m.addProperty("recipient_id", other);
            m.add("requestor", r.user().get("name"));
            m.add("recipient", otherName);
            m.addProperty("status", "pending");
            m.addProperty("need_reschedule", false);
            m.addProperty("seen", false);
            server.find("users", other).addProperty("action_needed_meetings", actionNeeded(server, other));
            return ok(m);
        });
        server.route("GET", "meetings/feedback_items", r -> {
            List<String> types = Arrays.asList(r.query.getOrDefault("type_ids", "").split(","));
            JsonArray out = new JsonArray();
            for (JsonObject item : server.list("extended_feedback_items")) {
                JsonArray only = item.getAsJsonArray("type_ids");
                boolean offered = only == null || only.size() == 0;
                for (int i = 0; only != null && i < only.size(); i++) {
                    offered |= types.contains(only.get(i).getAsString());
                }
                if (offered) {
                    out.add(item);
                }
            }
            return ok(out);
        });
        server.route("POST", "meetings/(\\d+)/rating", r -> {
            JsonObject m = server.find("meetings", Long.parseLong(r.param(1)));
            if (m == null || !party(m, id(r.user()))) {
                return error(404, "No such meeting");
            }
            if (!"accepted".equals(m.get("status").getAsString()) || !ended(m)) {
                return error(400, "Only an accepted meeting that has ended can be rated");
            }
            JsonObject body = r.body.getAsJsonObject();
            int feedback = body.has("feedback") ? body.get("feedback").getAsInt() : -1;
            if (feedback < 0 || feedback > 2) {
                return error(400, "The rating must be 0, 1 or 2");
            }
            JsonArray ids = body.has("extended_feedback_ids") ? body.getAsJsonArray("extended_feedback_ids") : new JsonArray();
            JsonArray labels = new JsonArray();
            for (JsonElement id : ids) {
                JsonObject item = null;
                for (JsonObject candidate : server.list("extended_feedback_items")) {
                    if (candidate.get("extended_feedback_id").getAsInt() == id.getAsInt()) {
                        item = candidate;
                    }
                }
                if (item == null || item.get("feedback_score").getAsInt() != feedback) {
                    return error(400, "A reason does not go with this rating");
                }
                labels.add(item.get("label"));
            }
            String me = r.user().get("id").getAsString();
            perUser(m, "feedback").addProperty(me, feedback);
            perUser(m, "extended_feedback_ids").add(me, ids);
            perUser(m, "extended_feedback_strings").add(me, labels);
            return ok(m);
        });
    }

    private static long id(JsonObject o) {
        return o.get("id").getAsLong();
    }

    private static boolean party(JsonObject meeting, long me) {
        return meeting.get("requestor_id").getAsLong() == me || meeting.get("recipient_id").getAsLong() == me;
    }

    private static boolean ended(JsonObject meeting) {
        return meeting.get("date_end").getAsLong() * 1000L < System.currentTimeMillis();
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static JsonObject perUser(JsonObject meeting, String key) {
        if (!meeting.has(key)) {
            meeting.add(key, new JsonObject());
        }
        return meeting.getAsJsonObject(key);
    }

    private static long nextId(StandInServer server) {
        long max = 0;
        for (JsonObject m : server.list("meetings")) {
            max = Math.max(max, id(m));
        }
        return max + 1;
    }

    /** The requests waiting for the user's answer. */
    private static int actionNeeded(StandInServer server, long user) {
        int count = 0;
        for (JsonObject m : server.list("meetings")) {
            if (m.get("recipient_id").getAsLong() == user && "pending".equals(m.get("status").getAsString()) && !ended(m)) {
                count++;
            }
        }
        return count;
    }

    /** Why the user may not request another meeting (the event's limit on open requests); null when they may. */
    private static String limitRefusal(StandInServer server, JsonObject user) {
        JsonObject container = server.find("containers", user.get("current_container_id").getAsInt());
        if (container == null || !container.has("meeting_limit")) {
            return null;
        }
        int limit = container.get("meeting_limit").getAsInt();
        int open = 0;
        for (JsonObject m : server.list("meetings")) {
            String status = m.get("status").getAsString();
            if (m.get("requestor_id").getAsLong() == id(user) && !ended(m) && ("pending".equals(status) || "accepted".equals(status))) {
                open++;
            }
        }
        return open >= limit ? "You have reached the limit of " + limit + " meeting requests for this event" : null;
    }

    private static String badTime(JsonObject body) {
        if (!body.has("date_start") || !body.has("date_end") || body.get("date_end").getAsLong() <= body.get("date_start").getAsLong()) {
            return "A meeting needs a start before its end";
        }
        return body.get("date_start").getAsLong() * 1000L < System.currentTimeMillis() ? "A meeting cannot start in the past" : null;
    }

    private static void place(JsonObject meeting, JsonObject body) {
        for (String key : new String[]{"date_start", "date_end", "location", "timezone"}) {
            if (body.has(key)) {
                meeting.add(key, body.get(key));
            }
        }
    }

    private static JsonArray attendees(StandInServer server, JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject user = server.find("users", id.getAsLong());
            JsonObject a = new JsonObject();
            a.addProperty("id", id.getAsString());
            a.add("name", user.get("name"));
            a.add("company_name", user.get("company_name"));
            out.add(a);
        }
        return out;
    }

    private static JsonObject meetingItem(StandInServer server, JsonObject m, long me) {
        boolean requestor = m.get("requestor_id").getAsLong() == me;
        JsonArray ids = new JsonArray();
        ids.add(m.get("requestor_id"));
        ids.add(m.get("recipient_id"));
        JsonObject item = new JsonObject();
        item.addProperty("id", m.get("id").getAsString());
        item.addProperty("type", "meeting");
        for (String key : new String[]{"status", "location", "location_type", "date_start", "date_end", "timezone", "feedback", "seen"}) {
            if (m.has(key)) {
                item.add(key, m.get(key));
            }
        }
        item.add("attendees", attendees(server, ids));
        item.addProperty("other_party_id", (requestor ? m.get("recipient_id") : m.get("requestor_id")).getAsString());
        item.addProperty("is_requestor", requestor);
        item.add("needs_reschedule", m.get("need_reschedule"));
        item.addProperty("is_attending", 1);
        return item;
    }

    /** An item seeded by day (offset from today) and times in the zone, with its dates in epoch seconds. */
    private static JsonObject timed(JsonObject seeded, String timezone) {
        ZoneId zone = ZoneId.of(timezone);
        LocalDate day = LocalDate.now(zone).plusDays(seeded.get("day").getAsInt());
        JsonObject item = new JsonObject();
        item.add("id", seeded.get("id"));
        item.addProperty("timezone", zone.getId());
        item.addProperty("date_start", day.atTime(LocalTime.parse(seeded.get("start").getAsString())).atZone(zone).toEpochSecond());
        item.addProperty("date_end", day.atTime(LocalTime.parse(seeded.get("end").getAsString())).atZone(zone).toEpochSecond());
        return item;
    }
}
