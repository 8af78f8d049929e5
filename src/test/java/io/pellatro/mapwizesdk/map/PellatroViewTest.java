/*
 * Tests the venue map view against the test server. load builds a PellatroView with a given API
 * key, the default configuration's style URL and a venue to center on, and returns once the map is
 * ready and the /sdk/config request was seen. The key decides whether the view's logo appears and
 * whether loading fails. A second test checks the sizes of connector badge bitmaps.
 */
package io.pellatro.mapwizesdk.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.zenredor.AppTestBase;

import io.pellatro.mapwizesdk.R;
import io.pellatro.mapwizesdk.core.PellatroConfiguration;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class PellatroViewTest extends AppTestBase {

    /** A venue map with the key, once loaded; the loading failure (if any) lands in failure. */
    private PellatroView load(String key, AtomicReference<String> failure) {
        launchAs("token-ada");
        PellatroConfiguration configuration = new PellatroConfiguration(System.getProperty("pellatro.api.serverurl"), key,
                PellatroConfiguration.getInstance().getStyleUrl());
        PellatroView view = new PellatroView(activity, configuration, new MapOptions.Builder().centerOnVenue("venue-summit-hall").build());
        view.setLoadingFailedCallback(failure::set);
        AtomicReference<PellatroMap> map = new AtomicReference<>();
        view.getMapAsync(map::set);
        await(() -> map.get() != null && server.received.stream().anyMatch(r -> r.path.endsWith("/sdk/config")));
        idle();
        return view;
    }

    @Test
    public void theAccountsLogoShowsUnlessWhiteLabelAndABadKeyFailsTheLoading() {
        AtomicReference<String> failure = new AtomicReference<>();
        PellatroView view = load("standin-map-key", failure);
        assertNotNull(view.findViewById(R.id.pellatro_logo));
        // The view shows its own logo while the map's built-in logo is turned off, and the style
        // holds two layers whose ids start with place-.
        assertFalse(view.mapboxMap.getUiSettings().isLogoEnabled());
        assertEquals(2, view.mapboxMap.getStyle().getLayers().stream().filter(l -> l.getId().startsWith("place-")).count());

        // The same failure reference is reused, so it must still be null after two working keys
        // before the wrong key sets it.
        view = load("standin-map-key-no-telemetry", failure);
        assertNull(view.findViewById(R.id.pellatro_logo));
        assertNull(failure.get());

        load("wrong-key", failure);
        await(() -> failure.get() != null);
        assertEquals("Invalid api key", failure.get());
    }

    @Test
    public void connectorBadgesShowTheDirectionAndWeightOnlyWhenPossible() {
        launchAs("token-ada");
        // The two badges differ only in the second argument: when false the badge is 53 wide, when
        // true it is more than 25 wider, and both are 60 tall.
        Bitmap possible = TransportIconRenderer.createTransportIcon(activity, true, 3.4, true, "ELEVATOR");
        Bitmap notPossible = TransportIconRenderer.createTransportIcon(activity, false, 3.4, true, "ELEVATOR");
        assertEquals(60, possible.getHeight());
        assertEquals(60, notPossible.getHeight());
        assertEquals(53, notPossible.getWidth());
        assertTrue(possible.getWidth() > 53 + 25);
    }
}
