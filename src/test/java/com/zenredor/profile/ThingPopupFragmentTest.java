/*
 * Tests the card screen for people and companies against the fake server; each test signs in,
 * opens a card through CardTestBase and checks what it shows or opens. The tests cover contact
 * details shown or hidden by the owner's sharing setting, and yes and no answers with the match
 * dialog and meeting request that follow. They also cover an answer that fails offline, undoing an
 * answer, the two targets of the meet button, and disconnecting. Links to the photo, the web, the
 * map, sessions, a represented company and the clipboard are checked as well. Cards are read
 * through top, because the fragment manager can still hold older cards.
 */
package com.zenredor.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.activities.FloorplanActivity;
import com.zenredor.fragments.FullscreenPhotoFragment;
import com.zenredor.fragments.SessionDetailsFragment;
import com.zenredor.menu.meetings.CreateMeetingFragment;
import com.zenredor.menu.meetings.MeetingFrament;
import com.zenredor.menu.swipe.SwipeMatchDialogFragment;
import com.zenredor.util.WebviewActivity;
import com.zenredor.util.model.Translation;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ThingPopupFragmentTest extends CardTestBase {

    /**
     * Shortcut to the loaded translation strings that the expected texts come from.
     */
    private final Translation t() {
        return App.data.getTranslation();
    }

    @Test
    public void aPersonsCardShowsTheProfileAndTheContactDetailsTheOwnerShares() {
        launchAs("token-alan");
        // A different user signs in here, so user 101's card is seen by someone else and shows the
        // details 101 shares.
        openCard(101);
        View card = top(ThingPopupFragment.class);
        assertEquals("Ada Lovelace", text(card, R.id.toolbar_title));
        assertEquals("Mathematician", text(card, R.id.card_headline_tv));
        assertEquals("London", text(card, R.id.card_location_tv));
        assertEquals("Booth A1", text(card, R.id.card_booth));
        assertEquals("Writes the first programs.", text(card, R.id.card_full_summary_tv).trim());
        assertEquals(View.VISIBLE, card.findViewById(R.id.speaker_sessions_top_container).getVisibility());
        // The contact details show only after the card's first load, so the test waits and then
        // re-reads the newest card view.
        await(() -> top(ThingPopupFragment.class).findViewById(R.id.phone_number).getVisibility() == View.VISIBLE);
        card = top(ThingPopupFragment.class);
        assertEquals("+44 20 7946 0101", text(card, R.id.phone_number));
        assertEquals("ada@zenredor.test", text(card, R.id.email));
        assertEquals(View.GONE, card.findViewById(R.id.contacts_private).getVisibility());
    }

    @Test
    public void aPrivateOwnersCardShowsThePrivateNotice() {
        launchAs("token-ada");
        // User 102 keeps contact details private, so the private notice shows and the phone stays
        // hidden.
        openCard(102);
        await(() -> top(ThingPopupFragment.class).findViewById(R.id.contacts_private).getVisibility() == View.VISIBLE);
        View card = top(ThingPopupFragment.class);
        assertEquals(t().contactDetailsPrivate, text(card, R.id.contacts_private));
        assertEquals(View.GONE, card.findViewById(R.id.phone_number).getVisibility());
    }

    @Test
    public void interestedInSomeoneWhoSaidYesMakesAMatchAndItsDialogRequestsAMeeting() {
        launchAs("token-ada");
        openCard(104);
        click(top(ThingPopupFragment.class), R.id.card_interested_button);
        await(() -> screen(SwipeMatchDialogFragment.class.getName()) != null);
        assertTrue(hasAnswer(101, 104, "yes"));
        // Exactly one connection with user_ids [101,104] shows that the match created one
        // connection.
        assertEquals(1, connectionsWith(104));

        // The match dialog's request button closes the dialog and opens a meeting request.
        click(screen(SwipeMatchDialogFragment.class.getName()).getView(), R.id.match_request_meeting_btn);
        assertNull(screen(SwipeMatchDialogFragment.class.getName()));
        assertNotNull(screen(CreateMeetingFragment.class.getName()));
    }

    @Test
    public void matchDialogCloseReturns() {
        launchAs("token-ada");
        openCard(104);
        click(top(ThingPopupFragment.class), R.id.card_interested_button);
        await(() -> screen(SwipeMatchDialogFragment.class.getName()) != null);
        // Close dismisses the dialog without opening a meeting request.
        click(screen(SwipeMatchDialogFragment.class.getName()).getView(), R.id.match_close_btn);
        assertNull(screen(SwipeMatchDialogFragment.class.getName()));
        assertNull(screen(CreateMeetingFragment.class.getName()));
    }

    @Test
    public void skipStoresNoAndClosesTheCard() {
        launchAs("token-ada");
        // Opens the card through the app's own entry point instead of openCard, then waits for the
        // name to show.
        MainFragmentActivity.showSimpleProfileDialogFromRight(103);
        awaitCard(ThingPopupFragment.class);
        click(top(ThingPopupFragment.class), R.id.card_skip_button);
        await(() -> hasAnswer(101, 103, "no"));
        settle();
        // After the skip the card closes, so no card screen with a view is left.
        assertNull(top(ThingPopupFragment.class));
    }

    @Test
    public void offlineTheAnsweredCardComesBackAndTheErrorShows() {
        launchAs("token-ada");
        openCard(103);
        // Going offline after the card has loaded makes the answer request fail; the same person's
        // card comes back and the connection error is shown as a toast.
        setOnline(false);
        click(top(ThingPopupFragment.class), R.id.card_interested_button);
        await(() -> t().errorConnectionAlertText.equals(ShadowToast.getTextOfLatestToast()));
        awaitCard(ThingPopupFragment.class);
        assertEquals("Grace Hopper", text(top(ThingPopupFragment.class), R.id.card_name_tv));
    }

    @Test
    public void undoingAnAnswerAsksThenTheServerForgetsItAndTheButtonsComeBack() {
        launchAs("token-ada");
        // A stored no answer makes the card show a skipped status where the answer buttons would
        // be.
        addToDb("answers", "{\"id\":900,\"user_id\":101,\"thing_id\":103,\"answer\":\"no\"}");
        openCard(103);
        await(() -> top(ThingPopupFragment.class).findViewById(R.id.interested_status_container).getVisibility() == View.VISIBLE);
        assertEquals(t().connectionStatusSkipped, text(top(ThingPopupFragment.class), R.id.interested_status_button));

        click(top(ThingPopupFragment.class), R.id.interested_status_button);
        // The alert's positive button confirms the undo; the server then drops the answer and the
        // buttons return.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !hasAnswer(101, 103, "no"));
        await(() -> {
            View buttons = top(ThingPopupFragment.class).findViewById(R.id.card_buttons_main_ll);
            return buttons != null && buttons.getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void meetOpensTheMeetingUnderWayElseTheMeetingRequest() {
        launchAs("token-ada");
        openCard(102);
        View card = top(ThingPopupFragment.class);
        // For 102 the meet button reads Respond and opens the meeting screen; for 103 it opens the
        // meeting request screen instead.
        assertEquals(t().meetingSmallButtonRespond, text(card, R.id.card_icons_meet_btn));
        click(card, R.id.card_icons_meet_btn);
        await(() -> screen(MeetingFrament.class.getName()) != null);

        openCard(103);
        click(top(ThingPopupFragment.class), R.id.card_icons_meet_btn);
        await(() -> screen(CreateMeetingFragment.class.getName()) != null);
    }

    @Test
    public void disconnectFromTheMoreMenuRemovesTheConnectionAfterConfirmingAndThenReloadsTheCard() {
        launchAs("token-ada");
        // The seeded connection makes the card show the icons row with its more button.
        addToDb("connections", "{\"id\":99,\"user_ids\":[101,103]}");
        openCard(103);
        await(() -> top(ThingPopupFragment.class).findViewById(R.id.card_icons_ll).getVisibility() == View.VISIBLE);
        // Counts the card loads caused by the meeting-refresh broadcast so far, so the reload
        // after disconnecting can be shown not to add one.
        long refetches = refetchesOnAMeetingChange();
        click(top(ThingPopupFragment.class), R.id.card_icons_more_btn);
        ProfileMoreDialogFragment more = null;
        // Keeps the last ProfileMoreDialogFragment in the list, which is the one the more button
        // just opened.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfileMoreDialogFragment) more = (ProfileMoreDialogFragment) f;
        }
        click(more.getView(), R.id.profile_more_disconnect_tv);
        finishCalls(); // the user reads the question
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
        await(() -> connectionsWith(103) == 0);
        await(() -> { // no longer connected, the card offers the answers again
            View buttons = top(ThingPopupFragment.class).findViewById(R.id.card_buttons_main_ll);
            return buttons != null && buttons.getVisibility() == View.VISIBLE;
        });
        assertEquals(refetches, refetchesOnAMeetingChange()); // the reload added no second refetch
    }

    /** The cards' loads after a meeting changed (cards left open by earlier tests load too). */
    private long refetchesOnAMeetingChange() {
        // The pattern matches a path ending in /things/ followed by digits, meaning one thing
        // loaded by its id.
        return requestsOnBroadcast("LOCALBROADCAST_REFRESH_MEETINGS", ".*/things/\\d+");
    }

    /** Ada's connections with the person (the seed connects her with others too). */
    private long connectionsWith(long userId) {
        // Compares user_ids as text, so only a pair stored as 101 followed by the other id counts,
        // for example "[101,103]".
        return server.list("connections").stream().filter(c -> c.get("user_ids").toString().equals("[101," + userId + "]")).count();
    }

    @Test
    public void tappingThePhotoOpensItFullScreen() {
        launchAs("token-alan");
        openCard(101);
        click(top(ThingPopupFragment.class), R.id.card_image_iv);
        // The full-screen photo is added under ThingPopupFragment's class name as its tag, and
        // receives the person's name as ARGS_NAME.
        assertEquals("Ada Lovelace", screen(ThingPopupFragment.class.getName()).getArguments().getString("ARGS_NAME"));
        assertTrue(screen(ThingPopupFragment.class.getName()) instanceof FullscreenPhotoFragment);
    }

    @Test
    public void linksSessionsAndTheMapOpenTheirScreens() {
        launchAs("token-alan");
        openCard(101);
        View card = top(ThingPopupFragment.class);
        click(card, R.id.extra_info_facebook_fl);
        // Each click's started intent is read right after that click, taking the oldest first.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://facebook.example/ada", web.getStringExtra("url"));
        assertEquals(t().exhibitorLinksFacebook, web.getStringExtra("title"));

        click(card, R.id.view_on_map_container);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(FloorplanActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("place-room-a", map.getStringExtra("ARGS_FLOORPLAN_PLACE_ID"));

        ((android.view.ViewGroup) card.findViewById(R.id.speaker_sessions_container)).getChildAt(0).performClick();
        settle();
        assertEquals("s1", screen(SessionDetailsFragment.class.getName()).getArguments().getString("ARGS_SESSION_ID"));
    }

    @Test
    public void aRepresentedCompanyOpensItsOwnCard() {
        launchAs("token-alan");
        // Card 201's represented-person row opens a new card, and the newest card then shows that
        // person.
        openCard(201);
        click(top(ThingPopupFragment.class), R.id.item_represent_fl);
        awaitCard(ThingPopupFragment.class);
        assertEquals("Ada Lovelace", text(top(ThingPopupFragment.class), R.id.card_name_tv));
    }

    @Test
    public void tappingThePhoneCopiesIt() {
        launchAs("token-alan");
        openCard(101);
        await(() -> top(ThingPopupFragment.class).findViewById(R.id.phone_number).getVisibility() == View.VISIBLE);
        click(top(ThingPopupFragment.class), R.id.phone_number);
        // Tapping the phone puts the number on the clipboard as its first item and shows the
        // copied message as a toast.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("+44 20 7946 0101", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(t().copiedToClipboard, ShadowToast.getTextOfLatestToast());
    }
}
