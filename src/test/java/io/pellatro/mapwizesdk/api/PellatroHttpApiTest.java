/*
 * Checks two parts of the map SDK's API layer. The HTTP client must keep a server URL's own path
 * ahead of the API's segments. The parser must keep a LatLngFloor's floor and give a user without
 * organizations an empty list.
 */
package io.pellatro.mapwizesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;

import com.zenredor.AppTestBase;

import io.pellatro.mapwizesdk.core.PellatroConfiguration;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class PellatroHttpApiTest extends AppTestBase {

    @Test
    public void aServerUrlWithAPathKeepsItsSegmentsInOrder() {
        // Appending /map gives the base URL a path segment that the request path must keep in
        // order.
        String url = System.getProperty("pellatro.api.serverurl") + "/map";
        PellatroHttpApi api = new PellatroHttpApi(new PellatroConfiguration(url, "standin-map-key", ""));
        AtomicReference<Throwable> failure = new AtomicReference<>();
        api.getVenue("venue-summit-hall", new ApiCallback<Venue>() {
            @Override
            public void onSuccess(@NonNull Venue venue) {
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                failure.set(t);
            }
        });
        // The test waits for onFailure to be called and then reads the first recorded request,
        // whose path has /map ahead of v1/venues/venue-summit-hall.
        await(() -> failure.get() != null);
        assertEquals("/1/map/v1/venues/venue-summit-hall", server.received.get(0).path);
    }

    @Test
    public void aDirectionPointKeepsItsFloorAndAUserNeedsNoOrganizations() throws Exception {
        // objectClass LatLngFloor makes the parser return that subtype, so the cast is valid and
        // the floor of 2 survives as 2.0.
        DirectionPoint point = Parser.parseDirectionPoint("{\"objectClass\":\"LatLngFloor\",\"latitude\":48.85,\"longitude\":2.35,\"floor\":2}");
        assertEquals(2.0, ((LatLngFloor) point).getFloor(), 0);
        assertTrue(Parser.parseUser("{\"displayName\":\"Ada\"}").organizations.isEmpty());
    }
}
