package com.zenredor.standin;

import com.google.gson.JsonObject;

import static com.zenredor.standin.StandInServer.error;
import static com.zenredor.standin.StandInServer.ok;

/** The routes of the app's start: the logged-in user, the current event, the texts. */
class CoreRoutes {

    static void register(StandInServer server) {
        server.route("GET", "me", r -> ok(MenuRoutes.me(server, r.user()))); // [menu] with the counts the menu shows
        server.route("GET", "containers/(\\d+)/joined", r -> {
            JsonObject container = server.find("containers", r.intParam(1));
            return container == null ? error(404, "No such event") : ok(container);
        });
        server.publicRoute("GET", "translations", r -> ok(server.db.get("translations")));
    }
}
