/*
 * Sends one serialized telemetry event through TelemetryApi with different API keys and checks
 * what the callback receives. The answer is true when the event is posted, false for the
 * no-telemetry key, and a PellatroApiError with code 401 for a wrong key. send routes both
 * callback paths into one reference, so it returns either a Boolean or a Throwable. Only the first
 * send stores an event on the server.
 */
package io.pellatro.mapwizesdk.telemetry;

import static org.junit.Assert.assertEquals;

import androidx.annotation.NonNull;

import com.zenredor.AppTestBase;

import io.pellatro.mapwizesdk.api.ApiCallback;
import io.pellatro.mapwizesdk.api.PellatroApiFactory;
import io.pellatro.mapwizesdk.api.PellatroApiError;
import io.pellatro.mapwizesdk.core.PellatroConfiguration;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.ConnectionPool;

import org.json.JSONObject;
import org.junit.Test;

public class TelemetryApiTest extends AppTestBase {

    /** Sends one event with the key; gives what reached the callback (a Boolean or the error). */
    private Object send(String key) throws Exception {
        PellatroConfiguration configuration = new PellatroConfiguration(System.getProperty("pellatro.api.serverurl"), key, "");
        // One venueEnter event with a fixed timestamp and venueId data is serialized into the body
        // that is sent.
        String body = TelemetryApi.serializeEvents(Collections.singletonList(
                new TelemetryEvent("venueEnter", 1714640400000L, new JSONObject().put("venueId", "venue-summit-hall"))));
        AtomicReference<Object> answer = new AtomicReference<>();
        TelemetryApi.sendTelemetry(configuration, body, false, new ApiCallback<Boolean>() {
            @Override
            public void onSuccess(@NonNull Boolean sent) {
                answer.set(sent);
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                answer.set(t);
            }
        });
        await(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void postsTheEventsAndTellsSentNotWantedOrFailed() throws Exception {
        assertEquals(true, send("standin-map-key"));
        assertEquals("venueEnter", server.db.getAsJsonObject("pellatro").getAsJsonArray("telemetry").get(0).getAsJsonObject().get("type").getAsString());
        // The post goes to /v1/telemetry, and it is the first request the server recorded in this
        // test.
        assertEquals("/v1/telemetry", server.received.get(0).path);

        assertEquals(false, send("standin-map-key-no-telemetry"));
        Object failure = send("wrong-key");
        assertEquals(401, ((PellatroApiError) failure).getCode());
        // The count stays at 1 after the no-telemetry and wrong-key sends, so neither of them
        // stored an event.
        assertEquals(1, server.db.getAsJsonObject("pellatro").getAsJsonArray("telemetry").size());
        // each answer, read or not, handed its connection back to the client's pool
        ConnectionPool pool = PellatroApiFactory.getOkHttpclient(null).connectionPool();
        await(() -> pool.connectionCount() == pool.idleConnectionCount());
    }
}
