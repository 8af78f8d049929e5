package com.zenredor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static com.zenredor.standin.StandInServer.error;
import static com.zenredor.standin.StandInServer.ok;

/**
 * The chat's routes (stand-in for the event platform's REST server): conversations and their
 * messages, and answering a meeting; cards, answers and connections are ProfileRoutes'.
 * Data: seed keys "answers" {id, user_id, thing_id, answer}, "connections" {id, user_ids: [a, b]},
 * "chat_messages" {id, sender_id, recipient_id, message, date (s), is_read}, "meetings"
 * {id, requestor_id, recipient_id, status, date_start, date_end, location, timezone, need_reschedule}.
 */
class ChatRoutes {

    static final int PAGE_SIZE = 10;

    static void register(StandInServer server) {
        server.route("GET", "chats", r -> ok(page(conversations(server, id(r.user()), null), r)));
        server.route("GET", "chats/search", r -> {
            String q = r.query.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
            return ok(page(conversations(server, id(r.user()), q), r));
        });
        server.route("GET", "chats/(\\d+)/messages", r -> {
            long me = id(r.user());
            long other = Long.parseLong(r.param(1));
            JsonArray out = new JsonArray();
            for (JsonObject m : between(server, me, other)) {
                if (m.get("recipient_id").getAsLong() == me) {
                    m.addProperty("is_read", 1);
                }
                out.add(m);
            }
            return ok(out);
        });
        server.route("POST", "chats/(\\d+)/messages", r -> {
            long me = id(r.user());
            long other = Long.parseLong(r.param(1));
            if (server.find("users", other) == null || !connected(server, me, other)) {
                return error(404, "You are not connected to this user");
            }
            String text = r.body == null || !r.body.getAsJsonObject().has("message") ? ""
                    : r.body.getAsJsonObject().get("message").getAsString();
            if (text.trim().isEmpty()) {
                return error(400, "Empty message");
            }
            JsonObject m = new JsonObject();
            m.addProperty("id", nextId(server.list("chat_messages")));
            m.addProperty("sender_id", me);
            m.addProperty("recipient_id", other);
            m.addProperty("message", text);
            m.addProperty("date", System.currentTimeMillis() / 1000L);
            m.addProperty("is_read", 0);
            server.db.getAsJsonArray("chat_messages").add(m);
            return ok(m);
        });

        server.route("PUT", "meetings/(\\d+)/attendees/(\\d+)", r -> {
            JsonObject meeting = server.find("meetings", Long.parseLong(r.param(1)));
            long me = id(r.user());
            if (meeting == null || Long.parseLong(r.param(2)) != me
                    || meeting.get("requestor_id").getAsLong() != me && meeting.get("recipient_id").getAsLong() != me) {
                return error(404, "No such meeting");
            }
            String status = r.body.getAsJsonObject().get("status").getAsString();
            String now = meeting.get("status").getAsString();
            boolean ended = meeting.get("date_end").getAsLong() * 1000L < System.currentTimeMillis();
            boolean allowed = "accepted".equals(status)
                    ? "pending".equals(now) && meeting.get("recipient_id").getAsLong() == me
                    : "declined".equals(status) && ("pending".equals(now) || "accepted".equals(now));
            if (ended || !allowed) {
                return error(400, "This action is not available");
            }
            meeting.addProperty("status", status);
            JsonObject done = new JsonObject();
            done.addProperty("message", status);
            return ok(done);
        });
    }

    private static long id(JsonObject user) {
        return user.get("id").getAsLong();
    }

    private static long nextId(List<JsonObject> items) {
        long max = 0;
        for (JsonObject o : items) {
            max = Math.max(max, o.get("id").getAsLong());
        }
        return max + 1;
    }

    static boolean connected(StandInServer server, long a, long b) {
        for (JsonObject c : server.list("connections")) {
            JsonArray ids = c.getAsJsonArray("user_ids");
            long x = ids.get(0).getAsLong();
            long y = ids.get(1).getAsLong();
            if ((x == a && y == b) || (x == b && y == a)) {
                return true;
            }
        }
        return false;
    }

    /** The messages between the two users, oldest first. */
    private static List<JsonObject> between(StandInServer server, long a, long b) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : server.list("chat_messages")) {
            long s = m.get("sender_id").getAsLong();
            long t = m.get("recipient_id").getAsLong();
            if ((s == a && t == b) || (s == b && t == a)) {
                out.add(m);
            }
        }
        out.sort(Comparator.comparingLong((JsonObject m) -> m.get("date").getAsLong()).thenComparingLong(m -> m.get("id").getAsLong()));
        return out;
    }

    /**
     * My conversations (connected users and anyone I exchanged messages with), newest message
     * first, those without messages last; filtered by name when the query is given.
     */
    private static List<JsonObject> conversations(StandInServer server, long me, String query) {
        Set<Long> others = new LinkedHashSet<>();
        for (JsonObject m : server.list("chat_messages")) {
            long s = m.get("sender_id").getAsLong();
            long t = m.get("recipient_id").getAsLong();
            if (s == me || t == me) {
                others.add(s == me ? t : s);
            }
        }
        for (JsonObject user : server.list("users")) {
            long other = user.get("id").getAsLong();
            if (other != me && connected(server, me, other)) {
                others.add(other);
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (long other : others) {
            JsonObject user = server.find("users", other);
            String name = user == null || !user.has("name") ? "" : user.get("name").getAsString();
            if (user == null || query != null && !name.toLowerCase(Locale.ROOT).contains(query)) {
                continue;
            }
            List<JsonObject> messages = between(server, me, other);
            int unread = 0;
            for (JsonObject m : messages) {
                if (m.get("recipient_id").getAsLong() == me && m.get("is_read").getAsInt() == 0) {
                    unread++;
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("thing_id", other);
            item.addProperty("name", name);
            item.add("picture_url", user.get("picture_url"));
            if (!messages.isEmpty()) {
                JsonObject last = messages.get(messages.size() - 1);
                item.add("last_message", last.get("message"));
                item.add("last_message_date", last.get("date"));
                item.add("last_message_is_read", last.get("is_read"));
            }
            item.addProperty("new_messages_count", unread);
            out.add(item);
        }
        out.sort(Comparator.comparingLong((JsonObject i) -> i.has("last_message_date") ? -i.get("last_message_date").getAsLong() : 0L));
        return out;
    }

    /** The 1-based page of PAGE_SIZE items named by the query's "page". */
    private static JsonArray page(List<JsonObject> items, StandInServer.Request r) {
        int page = Math.max(1, Integer.parseInt(r.query.getOrDefault("page", "1")));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) {
            out.add(items.get(i));
        }
        return out;
    }
}
