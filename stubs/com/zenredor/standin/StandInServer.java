package com.zenredor.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the event platform's REST server (what ApiEndpoints calls): a JDK HTTP server on
 * 127.0.0.1 whose data lives in memory, loaded from the seed file stubs/seed.json. It answers
 * in the platform's {"data": ...} envelope, and {"message": ...} with an error status. Each area
 * of the app registers its routes from a class of its own (see {@link #routes()}).
 */
public class StandInServer {

    /** A route's answer: a status and a JSON body. */
    public static class Reply {
        final int status;
        final JsonElement body;

        public Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    /** One request as the server received it. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, List<String>> headers;
        public final Map<String, String> query;
        public final JsonElement body;
        final List<String> params = new ArrayList<>();
        JsonObject user;

        Request(String method, String path, Map<String, List<String>> headers, Map<String, String> query, JsonElement body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.query = query;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        /** The path's n-th captured part, from 1. */
        public String param(int n) {
            return params.get(n - 1);
        }

        public int intParam(int n) {
            return Integer.parseInt(param(n));
        }

        /** The user whose token came as X-Authorization; null when none matches. */
        public JsonObject user() {
            return user;
        }
    }

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern path;
        final boolean needsUser;
        final Handler handler;

        Route(String method, Pattern path, boolean needsUser, Handler handler) {
            this.method = method;
            this.path = path;
            this.needsUser = needsUser;
            this.handler = handler;
        }
    }

    private static StandInServer running;

    private final Path seed;
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    /** The requests received, newest last. */
    public final List<Request> received = new CopyOnWriteArrayList<>();
    /** The data, as loaded from the seed and changed by the requests since. */
    public JsonObject db;

    private StandInServer(int port, Path seed) throws IOException {
        this.seed = seed;
        reset();
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts the server on the port once per JVM; later calls give the running one. */
    public static synchronized StandInServer start(int port, Path seed) throws IOException {
        if (running == null) {
            running = new StandInServer(port, seed);
        }
        return running;
    }

    /** Reloads the data from the seed and forgets the requests received. */
    public synchronized void reset() throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        received.clear();
    }

    private void routes() {
        SwipeRoutes.register(this); // [swipe-more] first: a community's page as the user sees it (joined, leader)
        CoreRoutes.register(this);
        OnboardingRoutes.register(this);
        MapRoutes.register(this);
        ChatRoutes.register(this);
        ProfileRoutes.register(this);
        ProgramRoutes.register(this);
        ListRoutes.register(this);
        // [login]
        LoginRoutes.register(this);
        MeetingRoutes.register(this);
        // [menu]
        MenuRoutes.register(this);
    }

    /** Adds a route; the path is a pattern under /1/ whose groups the handler reads with param(n). */
    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile("/1/" + path), true, handler));
    }

    /** Adds a route that answers without a logged-in user. */
    public void publicRoute(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile("/1/" + path), false, handler));
    }

    // [floorplan]
    /** Adds a route at the server's root (not under /1/) that answers without a logged-in user. */
    public void rootRoute(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile("/" + path), false, handler));
    }

    public static Reply ok(Object data) {
        JsonObject body = new JsonObject();
        body.add("data", data instanceof JsonElement ? (JsonElement) data : new Gson().toJsonTree(data));
        return new Reply(200, body);
    }

    public static Reply error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return new Reply(status, body);
    }

    /** The seed's array under the key. */
    public List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        db.getAsJsonArray(key).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    /** The object of the seed's array under the key whose "id" is the id; null when none. */
    public JsonObject find(String key, long id) {
        for (JsonObject o : list(key)) {
            if (o.get("id").getAsLong() == id) {
                return o;
            }
        }
        return null;
    }

    private JsonObject userOfToken(String token) {
        if (token == null) {
            return null;
        }
        for (JsonObject user : list("users")) {
            if (user.has("access_token") && token.equals(user.get("access_token").getAsString())) {
                return user;
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestHeaders(), query(exchange.getRequestURI().getRawQuery()),
                    raw.isEmpty() ? null : body(raw)); // [swipe-more] body(): a multipart upload is no JSON
            received.add(request);
            request.user = userOfToken(request.header("X-Authorization"));
            reply = error(404, "No route for " + request.method + " " + request.path);
            for (Route route : routes) {
                Matcher m = route.path.matcher(request.path);
                if (route.method.equals(request.method) && m.matches()) {
                    for (int i = 1; i <= m.groupCount(); i++) {
                        request.params.add(m.group(i));
                    }
                    if (route.needsUser && request.user == null) {
                        reply = error(401, "Not logged in");
                    } else {
                        synchronized (this) {
                            reply = route.handler.handle(request);
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            reply = error(500, String.valueOf(e));
        }
        byte[] bytes = reply.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    // [swipe-more] a body that is no JSON (a multipart upload) comes to the handler as one string

    private static JsonElement body(String raw) {
        try {
            return JsonParser.parseString(raw);
        } catch (RuntimeException e) {
            return new com.google.gson.JsonPrimitive(raw);
        }
    }
}
