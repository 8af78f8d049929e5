/*
 * Exercises the session details screen against sessions held in the fake server's data. open()
 * launches the activity once per test, waits for the translations the screen's labels use, pushes
 * a fresh SessionDetailsFragment tagged with the session id and waits until its title is filled;
 * text(), visible() and session() then read the screen and the server record. The tests cover
 * joining and leaving with the places-left counter, a failed join, rating with the first-time
 * explanation dialog, live stream versus recording links, web page links and the back arrow.
 */
package com.zenredor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenredor.App;
import com.zenredor.AppTestBase;
import com.zenredor.R;
import com.zenredor.util.WebviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SessionDetailsFragmentTest extends AppTestBase {

    /**
     * Replaced on each open(), so text() and visible() read the most recently opened screen.
     */
    private SessionDetailsFragment details;

    /** Opens a session's screen by its id, as the notifications and the feed do. */
    private View open(String sessionId) {
        // A test may launch first, for example to change App.data before any screen exists, and
        // open() then reuses that activity.
        if (activity == null) {
            launchAs("token-ada");
            await(() -> App.data.getTranslation().sessionScreenTitle != null);
        }
        details = new SessionDetailsFragment();
        Bundle args = new Bundle();
        args.putString(SessionDetailsFragment.ARGS_SESSION_ID, sessionId);
        activity.addFragment(details, args, sessionId, "Right", "Right");
        idle();
        // A filled title shows the session's data arrived; reads taken from an empty screen would
        // be meaningless.
        await(() -> text(R.id.title).length() > 0);
        return details.getView();
    }

    private String text(int id) {
        return ((TextView) details.getView().findViewById(id)).getText().toString();
    }

    private boolean visible(int id) {
        return details.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private JsonObject session(String id) {
        // Looks up by the "id" field, not by position, because tests change the array; get()
        // throws if no session matches.
        return server.list("sessions").stream().filter(s -> s.get("id").getAsString().equals(id)).findFirst().get();
    }

    @Test
    public void addAndRemoveTheSessionFromItsScreen() {
        View view = open("s3");
        assertEquals("49", text(R.id.places_left_icon_text));
        view.findViewById(R.id.add_to_schedule_button).performClick();
        await(() -> visible(R.id.remove_from_schedule_button));
        assertTrue(session("s3").get("attendees").toString().contains("101"));
        // Joining drops the counter from 49 to 48, and leaving brings it back to 49.
        assertEquals("48", text(R.id.places_left_icon_text));
        assertFalse(visible(R.id.add_to_schedule_button));

        view.findViewById(R.id.remove_from_schedule_button).performClick();
        await(() -> visible(R.id.add_to_schedule_button));
        assertFalse(session("s3").get("attendees").toString().contains("101"));
        assertEquals("49", text(R.id.places_left_icon_text));
    }

    @Test
    public void aFailedAddShowsTheErrorAndBringsTheButtonBack() {
        View view = open("s3");
        // Removes the third entry from the server's sessions after the screen has loaded, so the
        // add request that follows is expected to fail with the generic error toast.
        server.db.getAsJsonArray("sessions").remove(2);
        view.findViewById(R.id.add_to_schedule_button).performClick();
        await(() -> "Something went wrong. Please try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(visible(R.id.add_to_schedule_button));
        // After the failure the add button is back and the progress indicator hidden, so the user
        // can try again.
        assertFalse(visible(R.id.progress));
    }

    @Test
    public void rateAnAttendedSessionAfterItEnded() {
        launchAs("token-ada");
        // Clearing the first-time flag before the screen opens skips the explanation dialog, so
        // the tap sends the rating at once.
        App.data.setFirstTimeRating(false);
        View view = open("s2");
        assertTrue(visible(R.id.rating_buttons_container));
        view.findViewById(R.id.rating_buttons_bad_container).performClick();
        await(() -> session("s2").getAsJsonObject("ratings").has("101"));
        // The "bad" choice is stored as 1 under the key "101".
        assertEquals(1, session("s2").getAsJsonObject("ratings").get("101").getAsInt());
        int chosen = App.getInstance().getResources().getColor(R.color.charcoal_grey);
        int other = App.getInstance().getResources().getColor(R.color.pale_grey);
        // The chosen label turns charcoal grey while the other keeps pale grey.
        assertEquals(chosen, ((TextView) view.findViewById(R.id.rating_buttons_bad_text)).getCurrentTextColor());
        assertEquals(other, ((TextView) view.findViewById(R.id.rating_buttons_good_text)).getCurrentTextColor());
    }

    @Test
    public void theFirstRatingExplainsAndOnlyEndedAttendedSessionsAreRated() {
        // Here the first-time flag keeps its starting value, so the tap only shows the explanation
        // dialog and clears the flag.
        View view = open("s2");
        view.findViewById(R.id.rating_buttons_good_container).performClick();
        idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(App.data.isFirstTimeRating());
        // No request path ends in /rating, so the first tap sends no rating.
        assertTrue(server.received.stream().noneMatch(r -> r.path.endsWith("/rating")));

        open("s3");
        // The second screen, for s3, shows no rating buttons at all.
        assertFalse(visible(R.id.rating_buttons_container));
    }

    @Test
    public void watchTheLivestreamBeforeTheEndAndTheRecordingAfter() {
        View view = open("s3");
        assertEquals("Watch live stream", text(R.id.live_video_button_text));
        view.findViewById(R.id.live_video_button).performClick();
        // getNextStartedActivity takes the next intent from the shadow's queue, so each check
        // reads the intent started by the click just before it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://video.zenredor.test/s3-live", intent.getDataString());
        idle();

        // open() reuses the activity and pushes a second details screen, for s1, on top.
        view = open("s1");
        assertEquals("Watch session recording", text(R.id.live_video_button_text));
        view.findViewById(R.id.live_video_button).performClick();
        assertEquals("https://video.zenredor.test/s1-recording", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void contentAndWebsiteOpenAsWebPages() {
        View view = open("s3");
        view.findViewById(R.id.downloadable_content_container).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Unlike the video links, these open inside WebviewActivity with the address in the "url"
        // extra.
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://summit.zenredor.test/machine-intelligence.pdf", intent.getStringExtra("url"));
        idle();
        view.findViewById(R.id.website_container).performClick();
        assertEquals("https://summit.zenredor.test/machine-intelligence", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void backClosesTheScreen() {
        open("s3").findViewById(R.id.toolbar_back_arrow_container).performClick();
        idle();
        // The screen was added with the session id as its tag, so a null lookup shows it was
        // removed.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("s3"));
    }
}
