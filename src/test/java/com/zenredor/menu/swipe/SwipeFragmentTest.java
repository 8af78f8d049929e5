/*
 * Tests the swipe deck against the fake server, with Robolectric's main looper paused. openDeck
 * signs in, sets the tutorial and consent flags, opens the deck as a screen of its own and waits
 * for a given card count; other tests reach the deck as the first menu tab. Helpers read the top
 * card's name, look up user 101's stored answer for a card, seed an earlier "no" answer, and
 * confirm the dialog shown on the first swipe of each kind. settle advances the looper one second
 * so fly-out animations and posted work finish before the next assertion.
 */
package com.zenredor.menu.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.zenredor.App;
import com.zenredor.AppTestBase;
import com.zenredor.R;
import com.zenredor.activities.OnboardingFlowActivity;
import com.zenredor.menu.MenuFragmentTest;
import com.zenredor.menu.profile.detailed.DetailedProfileFragment;
import com.zenredor.menu.swipe.Community.CommunityFilterDialogFragment;
import com.zenredor.tutorial.TutorialFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SwipeFragmentTest extends AppTestBase {

    /**
     * Assigned by openDeck or by a test that takes the menu tab; fling and topName read through
     * it, so they work only after it is set.
     */
    private SwipeFragment deck;

    private SwipeFlingAdapterView fling() {
        return deck.getView().findViewById(R.id.fragment_menu_swipe_fling_sf);
    }

    private String topName() {
        return ((TextView) fling().getSelectedView().findViewById(R.id.card_name_tv)).getText().toString();
    }

    /**
     * idleFor moves the paused main looper's clock forward, which runs delayed tasks such as a
     * card's fly-out animation.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The deck as a screen of its own (the home feed's opener), its cards loaded. */
    private void openDeck(boolean firstVisit, int cards) {
        launchAs("token-ada");
        finishCalls(); // the menu's own deck page loads the cards too: let it finish first
        // Both flags are set to the opposite of firstVisit; on a first visit they are false, so
        // the tutorial and the consent check both run.
        App.data.setHasSeenTutorialCards(!firstVisit);
        App.data.setGdprCheckDone(!firstVisit);
        activity.showSwipeScreen("Swipe");
        idle();
        deck = (SwipeFragment) activity.getSupportFragmentManager().findFragmentByTag(SwipeFragment.TAG);
        // Waits for this exact card count, so a test that expects an empty deck passes 0.
        await(() -> deck.getView() != null && fling().getAdapter().getCount() == cards);
        settle();
    }

    /**
     * Scans every stored answer and returns the first one from user 101 for thingId, or null when
     * there is none.
     */
    private String answer(long thingId) {
        for (JsonObject a : server.list("answers")) {
            if (a.get("user_id").getAsLong() == 101 && a.get("thing_id").getAsLong() == thingId) {
                return a.get("answer").getAsString();
            }
        }
        return null;
    }

    private void skipped(long id) {
        JsonObject skipped = new JsonObject();
        // The answer id is 100 plus the thing id, for example 901 for thing 801, so two seeded
        // skips get distinct ids.
        skipped.addProperty("id", 100 + id);
        skipped.addProperty("user_id", 101);
        skipped.addProperty("thing_id", id);
        skipped.addProperty("answer", "no");
        // Writes straight into the fake server's store, so it has to run before the deck loads to
        // change which cards come back.
        server.db.getAsJsonArray("answers").add(skipped);
    }

    /** The first swipe of a kind explains itself; its confirm button swipes the card. */
    private void confirmFirstSwipe(String title) {
        // Reads the most recent dialog; its title shows which kind of swipe it is explaining.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.dialog_title_tv)).getText().toString());
        dialog.findViewById(R.id.dialog_right_btn).performClick();
        settle();
    }

    @Test
    public void interestedStoresYesAMutualYesMatchesAndSkipStoresNo() {
        openDeck(false, 2);
        assertEquals("Grace Hopper", topName());
        fling().getSelectedView().findViewById(R.id.card_interested_button).performClick();
        settle();
        // The answer is not stored until the explanation dialog is confirmed.
        assertEquals(null, answer(801));
        confirmFirstSwipe(App.data.getTranslation().communitiesInterestedTitle);
        await(() -> "yes".equals(answer(801)));
        // The yes is mutual, so it adds a connection, bringing the total to 12, and shows the
        // match dialog.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(SwipeMatchDialogFragment.class.getName()));
        assertEquals(12, server.list("connections").size());

        assertEquals("Edsger Dijkstra", topName());
        fling().getSelectedView().findViewById(R.id.card_skip_button).performClick();
        settle();
        confirmFirstSwipe(App.data.getTranslation().communitiesLaterTitle);
        await(() -> "no".equals(answer(802)));
        // finishCalls followed by idle lets the posted answer and the card removal complete, so
        // the count reads 0.
        finishCalls();
        idle();
        assertEquals(0, fling().getAdapter().getCount());
    }

    @Test
    public void anInterestedAnswerInTheProfileOfTheTappedCardSwipesTheCardAndStoresOneYes() {
        App.getInstance().getSharedPrefs().edit().putBoolean("FIRST_SWIPE_RIGHT", false).commit();
        // The seeded skip of 801 leaves only 802 in the deck.
        skipped(801);
        launchAs("token-ada");
        finishCalls();
        deck = (SwipeFragment) MenuFragmentTest.tab(R.id.menu_tab_first, 0); // the Swipe tab
        await(() -> deck.getView() != null && fling().getAdapter().getCount() == 1);
        settle();
        View top = fling().getSelectedView();
        // A down and an up at the same point 50 ms apart make a tap rather than a drag, and here
        // the tap opens the top card's profile.
        long now = SystemClock.uptimeMillis();
        top.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        top.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        settle();
        Fragment profile = activity.getSupportFragmentManager().findFragmentByTag(DetailedProfileFragment.class.getName());
        // The profile that opens belongs to the top card, user 802.
        assertEquals(802L, profile.getArguments().getLong("USER_ID"));

        await(() -> profile.getView().findViewById(R.id.detailed_profile_buttons_ll).getVisibility() == View.VISIBLE);
        profile.getView().findViewById(R.id.detailed_profile_interested_btn).performClick();
        finishCalls();
        settle();
        // The profile's Interested answer also takes the card off the deck, and only one POST to
        // answers is sent, so the deck does not store a second answer.
        assertEquals(0, fling().getAdapter().getCount());
        assertEquals("yes", answer(802));
        assertEquals(1, server.received.stream().filter(r -> r.method.equals("POST") && r.path.endsWith("/answers")).count());
    }

    @Test
    public void eachCardOfTheDeckShowsItsOwnContactDetailsAndOpensItsOwnPlaceOnTheMap() {
        // The seed users are changed before launch, so the cards load with these contact and
        // meeting-place fields.
        JsonObject grace = server.find("users", 801), edsger = server.find("users", 802);
        grace.addProperty("contact_sharing", "public");
        grace.addProperty("phone_number", "+1 555 0801");
        grace.addProperty("default_meeting_location_external_id", "place-room-a");
        edsger.addProperty("contact_sharing", "disabled");
        edsger.addProperty("default_meeting_location_external_id", "place-room-b");
        launchAs("token-ada");
        finishCalls();
        deck = (SwipeFragment) MenuFragmentTest.tab(R.id.menu_tab_first, 0); // the Swipe tab, loaded by the launch
        await(() -> deck.getView() != null && fling().getAdapter().getCount() == 2);
        settle();
        // The top card is 801, whose contact sharing is public, so its phone number is shown.
        TextView phone = fling().getSelectedView().findViewById(R.id.phone_number);
        assertEquals(View.VISIBLE, phone.getVisibility());
        assertEquals("+1 555 0801", phone.getText().toString());

        while (shadowOf(activity).getNextStartedActivity() != null) ;
        fling().getSelectedView().findViewById(R.id.view_on_map_container).performClick();
        // The map click passes the top card's own default meeting place.
        assertEquals("place-room-a", shadowOf(activity).getNextStartedActivity().getStringExtra("ARGS_FLOORPLAN_PLACE_ID"));
    }

    @Test
    public void anEmptyDeckSaysSoAndSwipeAgainRefillsItWithTheSkipped() {
        skipped(801);
        skipped(802);
        // Both cards already have a no answer, so the deck opens empty and shows the no-more
        // overlay.
        openDeck(false, 0);
        View overlay = deck.getView().findViewById(R.id.fragment_menu_swipe_no_more_overlay_fl);
        assertEquals(App.data.getTranslation().communitiesNoCardsOverlayEndTitle,
                ((TextView) overlay.findViewById(R.id.fragment_menu_swipe_no_more_overlay_title_tv)).getText().toString());
        View again = overlay.findViewById(R.id.fragment_menu_swipe_again_overlay_communities_btn);
        assertEquals(View.VISIBLE, again.getVisibility());
        // Swipe again refills the deck with the skipped cards and removes their no answers, as the
        // null answer for 802 shows.
        again.performClick();
        await(() -> fling().getAdapter().getCount() == 2);
        assertEquals(null, answer(802));
    }

    @Test
    public void switchingCommunityReloadsTheDeckAndALongPressClearsFilters() {
        openDeck(false, 2);
        deck.getView().findViewById(R.id.swipe_filter_btn).performClick();
        idle();
        CommunityFilterDialogFragment filter = (CommunityFilterDialogFragment) activity.getSupportFragmentManager().getFragments()
                .get(activity.getSupportFragmentManager().getFragments().size() - 1);
        RecyclerView communities = filter.getView().findViewById(R.id.community_filter_rv);
        await(() -> communities.getAdapter().getItemCount() == 2);
        // Measures and lays out the list by hand so that getChildAt returns rows that can be
        // clicked.
        communities.measure(0, 0);
        communities.layout(0, 0, 320, 400);
        // Row 1 is the second community; the assertions below show that choosing it loads
        // container 8's matches and makes it current.
        communities.getChildAt(1).performClick();
        await(() -> fling().getAdapter().getCount() == 1 && server.received.stream().anyMatch(r -> r.path.endsWith("/containers/8/matches")));
        settle();
        assertEquals("Women in Tech", ((TextView) deck.getView().findViewById(R.id.swipe_community_name_tv)).getText().toString());
        assertEquals(8, App.getCurrentContainerId());

        // Counts the requests so far; the long press must add at least one more, a reload after
        // the filters are cleared.
        int requests = server.received.size();
        deck.getView().findViewById(R.id.swipe_filter_btn).performLongClick();
        assertEquals("Filters cleared", ShadowToast.getTextOfLatestToast());
        await(() -> server.received.size() > requests);
    }

    @Test
    public void theFirstVisitShowsTheTutorialOnceAndAMissingConsentStartsTheOnboarding() {
        openDeck(true, 2);
        // On a first visit the tutorial fragment fills the deck's tutorial container, and the seen
        // flag is then set.
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_menu_swipe_tutorial_fl) instanceof TutorialFragment);
        assertTrue(App.data.isHasSeenTutorialCards());
        // The missing consent check starts the onboarding activity; peek waits without taking the
        // intent, so the next line can read it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(OnboardingFlowActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Reopening the deck must not add a second tutorial, because the seen flag is now set.
        activity.showSwipeScreen("Swipe");
        settle();
        long tutorials = activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TutorialFragment).count();
        assertEquals(1, tutorials);
    }
}
