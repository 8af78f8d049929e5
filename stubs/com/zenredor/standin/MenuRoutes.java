package com.zenredor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.zenredor.standin.StandInServer.error;
import static com.zenredor.standin.StandInServer.ok;

/**
 * The main menu's routes (stand-in for the event platform's notifications and home feed API).
 * Data: seed key "notifications" {id, user_id, text, action, action_params, picture_url, url,
 * date_created (s)}, listed per user, newest first; seed key "home_feed" holds an event's cards
 * {container_id, title, primary_action, native_list_url, url, color, rows}, whose rows the server
 * fills from the data for the user: "people" (people of the event I have neither answered nor
 * connected with), "pending_meetings" (my pending meetings; those waiting for my answer are
 * marked), "next_sessions" (the event's sessions not ended yet, the first three). A show_scan_id
 * card gets the user's scan id. {@link #me} adds to the user the counts the menu's dots start
 * from: unread messages to them, and pending meetings waiting for their answer.
 */
class MenuRoutes {

    static final int ROWS = 3;

    static void register(StandInServer server) {
        server.route("GET", "notifications", r -> {
            long me = r.user().get("id").getAsLong();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject n : server.list("notifications")) {
                if (n.get("user_id").getAsLong() == me) {
                    mine.add(n);
                }
            }
            mine.sort(Comparator.comparingLong((JsonObject n) -> n.get("date_created").getAsLong()).reversed());
            JsonArray out = new JsonArray();
            mine.forEach(out::add);
            JsonObject data = new JsonObject();
            data.add("notifications", out);
            return ok(data);
        });
        server.route("GET", "containers/(\\d+)/homefeed", r -> {
            JsonObject container = server.find("containers", r.intParam(1));
            if (container == null) {
                return error(404, "No such event");
            }
            JsonArray out = new JsonArray();
            for (JsonObject card : server.list("home_feed")) {
                if (card.get("container_id").getAsInt() != r.intParam(1)) {
                    continue;
                }
                JsonObject item = card.deepCopy();
                item.remove("container_id");
                String rows = item.has("rows") ? item.remove("rows").getAsString() : "";
                if ("people".equals(rows)) {
                    item.add("items", people(server, r.user(), r.intParam(1)));
                } else if ("pending_meetings".equals(rows)) {
                    item.addProperty("is_pending_meeting", 1);
                    item.add("items", pendingMeetings(server, r.user()));
                } else if ("next_sessions".equals(rows)) {
                    item.add("items", nextSessions(server, container));
                }
                if ("show_scan_id".equals(item.get("primary_action").getAsString())) {
                    item.addProperty("scan_id", r.user().has("scan_id") ? r.user().get("scan_id").getAsString()
                            : container.get("id").getAsInt() + "-" + r.user().get("id").getAsLong());
                }
                out.add(item);
            }
            return ok(out);
        });
    }

    /** The user with the counts of unread messages to them and of meetings waiting for their answer. */
    static JsonObject me(StandInServer server, JsonObject user) {
        long me = user.get("id").getAsLong();
        JsonObject out = user.deepCopy();
        out.addProperty("unread_messages_count", server.list("chat_messages").stream().filter(m ->
                m.get("recipient_id").getAsLong() == me && m.get("is_read").getAsInt() == 0).count());
        out.addProperty("action_needed_meetings", server.list("meetings").stream().filter(m ->
                m.get("recipient_id").getAsLong() == me && "pending".equals(m.get("status").getAsString())).count());
        return out;
    }

    private static JsonArray people(StandInServer server, JsonObject user, int containerId) {
        long me = user.get("id").getAsLong();
        JsonArray out = new JsonArray();
        for (JsonObject other : server.list("users")) {
            long id = other.get("id").getAsLong();
            if (out.size() == ROWS || id == me || !other.has("current_container_id")
                    || other.get("current_container_id").getAsInt() != containerId || answered(server, me, id) || connected(server, me, id)) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("content_type", "thing_network");
            row.addProperty("id", String.valueOf(id));
            row.addProperty("thing_id", id);
            row.add("name", other.get("name"));
            row.add("headline", other.get("headline"));
            row.add("picture_url", other.get("picture_url"));
            out.add(row);
        }
        return out;
    }

    private static boolean answered(StandInServer server, long me, long other) {
        for (JsonObject a : server.list("answers")) {
            if (a.get("user_id").getAsLong() == me && a.get("thing_id").getAsLong() == other) {
                return true;
            }
        }
        return false;
    }

    private static boolean connected(StandInServer server, long me, long other) {
        for (JsonObject c : server.list("connections")) {
            JsonArray ids = c.getAsJsonArray("user_ids");
            if (ids.get(0).getAsLong() == me && ids.get(1).getAsLong() == other
                    || ids.get(0).getAsLong() == other && ids.get(1).getAsLong() == me) {
                return true;
            }
        }
        return false;
    }

    private static JsonArray pendingMeetings(StandInServer server, JsonObject user) {
        long me = user.get("id").getAsLong();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject m : server.list("meetings")) {
            if ("pending".equals(m.get("status").getAsString())
                    && (m.get("requestor_id").getAsLong() == me || m.get("recipient_id").getAsLong() == me)) {
                mine.add(m);
            }
        }
        mine.sort(Comparator.comparingLong(m -> m.get("date_start").getAsLong()));
        JsonArray out = new JsonArray();
        for (JsonObject m : mine.subList(0, Math.min(ROWS, mine.size()))) {
            boolean toMe = m.get("recipient_id").getAsLong() == me;
            JsonObject other = server.find("users", m.get(toMe ? "requestor_id" : "recipient_id").getAsLong());
            JsonObject row = new JsonObject();
            row.addProperty("content_type", "meeting");
            row.addProperty("id", m.get("id").getAsString());
            row.addProperty("title", other == null ? "" : other.get("name").getAsString());
            row.add("picture_url", other == null ? null : other.get("picture_url"));
            row.add("date_start", m.get("date_start"));
            row.add("date_end", m.get("date_end"));
            row.add("timezone", m.get("timezone"));
            row.addProperty("requestor_id", m.get("requestor_id").getAsString());
            row.addProperty("recipient_id", m.get("recipient_id").getAsString());
            row.addProperty("is_awaiting_response", toMe ? 1 : 0);
            out.add(row);
        }
        return out;
    }

    private static JsonArray nextSessions(StandInServer server, JsonObject container) {
        ZoneId zone = ZoneId.of(container.get("timezone").getAsString());
        long now = System.currentTimeMillis() / 1000L;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject s : server.list("sessions")) {
            if (s.get("container_id").getAsInt() != container.get("id").getAsInt()) {
                continue;
            }
            LocalDate day = LocalDate.now(zone).plusDays(s.get("day").getAsInt());
            JsonObject row = new JsonObject();
            row.addProperty("content_type", "session");
            row.addProperty("is_session", 1);
            row.add("id", s.get("id"));
            row.add("name", s.get("name"));
            row.add("color", s.get("session_track_color"));
            row.addProperty("timezone", zone.getId());
            row.addProperty("date_start", day.atTime(LocalTime.parse(s.get("start").getAsString())).atZone(zone).toEpochSecond());
            row.addProperty("date_end", day.atTime(LocalTime.parse(s.get("end").getAsString())).atZone(zone).toEpochSecond());
            if (row.get("date_end").getAsLong() > now) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingLong(row -> row.get("date_start").getAsLong()));
        JsonArray out = new JsonArray();
        rows.subList(0, Math.min(ROWS, rows.size())).forEach(out::add);
        return out;
    }
}
