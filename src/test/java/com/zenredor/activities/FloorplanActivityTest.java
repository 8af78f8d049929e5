/*
 * Drives the floor-plan map screen under Robolectric. Each test goes through open, which calls one
 * of FloorplanActivity's static openers from the launcher, builds the activity from the intent it
 * started, and waits for the Mapbox map. Tests then read the map's camera, its GeoJSON sources and
 * the floor controller's item views. All helpers use the shared map field, so open must run first.
 * Taps turn coordinates into screen points through the map's projection, so where they land
 * depends on the current camera.
 */
package com.zenredor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.zenredor.App;
import com.zenredor.AppTestBase;
import com.zenredor.R;

import io.pellatro.mapwizeui.R.id;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FloorplanActivityTest extends AppTestBase {

    /**
     * Set by open and read by every helper. It is null until a test opens the map.
     */
    private FloorplanActivity map;

    /** Runs the opener from the launcher, starts the activity it asked for, waits for the map. */
    private FloorplanActivity open(Runnable opener) {
        launchAs("token-ada");
        opener.run();
        // Robolectric records the intent instead of starting the activity, so the screen is built
        // by hand from the popped intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FloorplanActivity.class.getName(), intent.getComponent().getClassName());
        map = Robolectric.buildActivity(FloorplanActivity.class, intent).setup().get();
        // The wait ends on success (at least one floor item) or on the error view, so the
        // unknown-venue test can use the same helper.
        await(() -> mapboxMap() != null && mapboxMap().getStyle() != null && (floorItems().size() > 0 || shown(id.pellatro_loading_error)));
        return map;
    }

    /**
     * Depth-first search that returns the first view in tree order that is an instance of type, or
     * null. A non-group view that doesn't match ends the loop at once.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private MapboxMap mapboxMap() {
        // getMapAsync hands the map to a callback, so a one-element array carries it out of the
        // lambda. idle() is called before the read. If the callback still hasn't fired, null comes
        // back, which open's wait keeps polling past.
        MapboxMap[] out = new MapboxMap[1];
        find(map.getWindow().getDecorView(), MapView.class).getMapAsync(m -> out[0] = m);
        idle();
        return out[0];
    }

    private boolean shown(int viewId) {
        return map.findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    private String text(int viewId) {
        return ((TextView) map.findViewById(viewId)).getText().toString();
    }

    private List<TextView> floorItems() {
        List<TextView> items = new ArrayList<>();
        ViewGroup controller = map.findViewById(id.pellatro_floor_controller);
        // A missing controller gives an empty list instead of a crash. Every child is cast to
        // TextView.
        for (int i = 0; controller != null && i < controller.getChildCount(); i++) {
            items.add((TextView) controller.getChildAt(i));
        }
        return items;
    }

    /** The names of the places the map holds on its current floor. */
    private List<String> placesShown() {
        List<String> names = new ArrayList<>();
        // Names from the shapes source come before names from the points source. A null filter
        // makes querySourceFeatures return every feature of the source.
        for (String source : new String[] {"place-shapes", "place-points"}) {
            for (Feature f : ((GeoJsonSource) mapboxMap().getStyle().getSource(source)).querySourceFeatures(null)) {
                names.add(f.getStringProperty("name"));
            }
        }
        return names;
    }

    private void tap(double latitude, double longitude) {
        MapView view = find(map.getWindow().getDecorView(), MapView.class);
        // The projection uses the current camera, so the same coordinate maps to a different pixel
        // after the camera moves.
        PointF at = mapboxMap().getProjection().toScreenLocation(new LatLng(latitude, longitude));
        long now = SystemClock.uptimeMillis();
        // A down and an up at one point with one timestamp make a tap with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.x, at.y, 0));
        idle();
    }

    @Test
    public void opensTheEventsVenueOnItsDefaultFloorWithItsFloorsListed() {
        // Opens with the event's own floor-plan venue id, which the next line expects to be
        // venue-summit-hall.
        open(() -> FloorplanActivity.showMapActivityForVenue(activity, App.data.getContainer().getFloorplanVenueId()));
        assertTrue(server.received.stream().anyMatch(r -> r.path.equals("/1/v1/venues/venue-summit-hall")));
        assertEquals("First floor", floorItems().get(0).getText().toString());
        assertEquals("Ground floor", floorItems().get(1).getText().toString());
        // The controller lists the upper floor first, and the venue's default floor is item 1.
        assertTrue(floorItems().get(1).isSelected());
        assertEquals(List.of("Main Hall", "Registration"), placesShown());
        assertEquals(new LatLng(45.0, 5.0), mapboxMap().getCameraPosition().target);
        assertEquals(View.GONE, map.findViewById(R.id.top_fragment_toolbar).getVisibility());
        // The map's own compass, menu and follow-user controls are expected to be hidden on this
        // screen.
        assertTrue(!shown(id.pellatro_compass) && !shown(id.pellatro_menu_button) && !shown(id.pellatro_follow_user_button));
    }

    @Test
    public void showsOnePlaceCentredOnItsFloorAndSelected() {
        open(() -> FloorplanActivity.showMapActivity(activity, "place-room-a"));
        assertEquals(new LatLng(45.0, 5.0), mapboxMap().getCameraPosition().target);
        // Opening a single place zooms in to at least 18 as well as centring on it.
        assertTrue(mapboxMap().getCameraPosition().zoom >= 18);
        assertTrue(floorItems().get(0).isSelected());
        assertEquals(List.of("Room A"), placesShown());
        assertTrue(shown(id.pellatro_place_details));
        assertEquals("Room A", text(id.pellatro_place_details_title));
    }

    @Test
    public void tappingAPlaceSelectsItWithItsDetailsCollapsed() {
        open(() -> FloorplanActivity.showMapActivityForVenue(activity, "venue-summit-hall"));
        // This point falls inside the Main Hall shape. The next taps hit Registration, then an
        // empty spot that clears the selection.
        tap(45.0002, 5.0002);
        assertTrue(shown(id.pellatro_place_details));
        assertEquals("Main Hall", text(id.pellatro_place_details_title));
        // Clicking the card must not expand it: the extra details and the information button stay
        // hidden.
        map.findViewById(id.pellatro_place_details).performClick();
        assertTrue(!shown(id.pellatro_place_details_more) && !shown(id.pellatro_place_details_information_button));

        tap(44.9997, 4.9997);
        assertEquals("Registration", text(id.pellatro_place_details_title));
        tap(45.0003, 4.9997);
        assertTrue(!shown(id.pellatro_place_details));

        tap(45.0002, 5.0002); // another floor unselects the place: its card and marker go
        // Item 0 is the upper floor, so this click leaves the floor where the place was selected.
        floorItems().get(0).performClick();
        idle();
        assertTrue(!shown(id.pellatro_place_details));
        assertTrue(((GeoJsonSource) mapboxMap().getStyle().getSource("markers")).querySourceFeatures(null).isEmpty());
        // The same spot on the upper floor selects nothing, and the tap does not switch the floor
        // back.
        tap(45.0002, 5.0002);
        assertTrue(!shown(id.pellatro_place_details) && floorItems().get(0).isSelected());
    }

    @Test
    public void choosingAnotherFloorShowsThatFloorsPlaces() {
        open(() -> FloorplanActivity.showMapActivityForVenue(activity, "venue-summit-hall"));
        floorItems().get(0).performClick();
        idle();
        assertEquals(List.of("Room A"), placesShown());
        assertTrue(floorItems().get(0).isSelected() && !floorItems().get(1).isSelected());
    }

    @Test
    public void backAndTheBackArrowCloseTheMapAndTheTitledFormShowsItsToolbar() {
        // This opener also takes a flag and a title, which turn the top toolbar on and fill its
        // text.
        open(() -> FloorplanActivity.showMapActivityForVenue(activity, "venue-summit-hall", true, "Venue map"));
        assertTrue(shown(R.id.top_fragment_toolbar));
        assertEquals("Venue map", text(R.id.top_toolbar_title));
        map.findViewById(R.id.top_toolbar_back_arrow_image).performClick();
        assertTrue(map.isFinishing());

        // The first instance is already finishing, so a fresh one built from the same intent tests
        // the system back press on its own.
        FloorplanActivity again = Robolectric.buildActivity(FloorplanActivity.class, map.getIntent()).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void anUnknownVenueOrPlaceShowsTheServersErrorAndTheScreenStaysUsable() {
        // With an unknown id, open's wait ends on the error view instead of on floors.
        open(() -> FloorplanActivity.showMapActivityForVenue(activity, "venue-nowhere"));
        assertEquals("Object not found", text(id.pellatro_loading_error));
        assertTrue(floorItems().isEmpty());
        map.findViewById(R.id.top_toolbar_back_arrow_image).performClick();
        assertTrue(map.isFinishing());

        // The place opener runs directly from the launcher activity left over from the first open,
        // without launching again.
        FloorplanActivity.showMapActivity(activity, "place-nowhere");
        map = Robolectric.buildActivity(FloorplanActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        await(() -> shown(id.pellatro_loading_error));
        assertEquals("Object not found", text(id.pellatro_loading_error));
    }
}
