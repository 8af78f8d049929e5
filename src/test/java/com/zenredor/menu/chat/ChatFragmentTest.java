/*
 * Tests the conversation screen against the fake server of the test base. open() shows the chat
 * for a user id through the activity and waits until the server has received both the
 * meetings-with and messages requests for that user. It then finishes outstanding calls and keeps
 * the fragment in `chat` for the view helpers. The request helpers read server.received, and the
 * checks read server.list and App.data to see what was stored. Several tests edit server records
 * such as meeting 801 or the answers before or during a test to steer the screen down one path:
 * not connected, refused, rescheduled or a request that is not your own.
 */
package com.zenredor.menu.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenredor.App;
import com.zenredor.AppTestBase;
import com.zenredor.R;
import com.zenredor.menu.meetings.CreateMeetingFragment;
import com.zenredor.menu.profile.detailed.DetailedProfileFragment;
import com.zenredor.util.retrofit.models.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChatFragmentTest extends AppTestBase {

    /**
     * Replaced by every open(), so view() and text() always read the conversation opened last.
     */
    private ChatFragment chat;

    /** Opens the conversation as the app does for a user id, and waits for the chain of calls. */
    private ChatFragment open(long userId) {
        // Only the first open() in a test launches; a second one, after going back, reuses the
        // running activity and its session.
        if (activity == null) {
            launchAs("token-ada");
        }
        activity.showChatDialog(userId, false);
        idle();
        chat = (ChatFragment) activity.getSupportFragmentManager().findFragmentByTag(ChatFragment.TAG);
        // The fragment exists before its data, so this waits for both requests of the chain before
        // returning.
        await(() -> received("/1/meetings/with/" + userId) && received("/1/chats/" + userId + "/messages"));
        finishCalls(); // received is not answered: let the answers land
        return chat;
    }

    private boolean received(String path) {
        // Compares the whole path, so a longer path that only starts with the given one does not
        // match.
        return server.received.stream().anyMatch(r -> path.equals(r.path));
    }

    /**
     * Counts only POSTs, so the GETs that load the conversation on the same path are left out.
     */
    private long posts(String path) {
        return server.received.stream().filter(r -> r.method.equals("POST") && r.path.equals(path)).count();
    }

    private View view(int id) {
        return chat.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Meeting 801 is the one the banner shows for user 102, since the reschedule form receives
     * "801" as its id; tests edit it in place and expect the server's later answers to follow.
     */
    private JsonObject meeting801() {
        return server.find("meetings", 801);
    }

    @Test
    public void sentMessageShowsAtOnceIsStoredAndShownOnReopenAndEmptyIsNotSent() {
        open(102);
        EditText input = (EditText) view(R.id.fragment_chat_et);
        input.setText("   ");
        // Whitespace alone leaves send disabled, and the click that follows must not add anything,
        // so the count stays at the 4 loaded messages.
        assertFalse(view(R.id.fragment_chat_send_btn).isEnabled());
        view(R.id.fragment_chat_send_btn).performClick();
        assertEquals(4, App.data.getChatMessages(102).size());

        input.setText("Lunch at noon?");
        view(R.id.fragment_chat_send_btn).performClick();
        // The list grows from 4 to 5 and the input is cleared at once, before the server has
        // answered.
        assertEquals(5, chat.getView().<android.widget.ListView>findViewById(R.id.fragment_chat_lv).getAdapter().getCount());
        assertEquals("", input.getText().toString());
        await(() -> server.list("chat_messages").stream().anyMatch(m -> m.get("message").getAsString().equals("Lunch at noon?")
                && m.get("recipient_id").getAsLong() == 102));
        // Exactly one POST, so the message was neither resent nor duplicated.
        assertEquals(1, posts("/1/chats/102/messages"));

        view(R.id.toolbar_back_arrow_ll).performClick();
        idle();
        // Clearing the cached messages and the request log makes the reopen load from the server,
        // so the fifth message with a positive date comes from the stored copy.
        App.data.getChatMessages(102).clear();
        server.received.clear();
        open(102);
        assertEquals(5, App.data.getChatMessages(102).size());
        assertEquals("Lunch at noon?", App.data.getChatMessages(102).get(4).getMessage());
        assertTrue(App.data.getChatMessages(102).get(4).getDate() > 0);
    }

    @Test
    public void aMessageSentWithoutInternetGoesBackIntoTheInput() {
        open(102);
        // With no active network the send fails; the input is disabled while it runs, so waiting
        // for it to be enabled again marks the end, with the text put back.
        shadowOf((ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        EditText input = (EditText) view(R.id.fragment_chat_et);
        input.setText("Lunch at noon?");
        view(R.id.fragment_chat_send_btn).performClick();
        await(input::isEnabled);
        assertEquals("Lunch at noon?", input.getText().toString());
        assertTrue(view(R.id.fragment_chat_send_btn).isEnabled());
    }

    @Test
    public void firstMessageToAPersonNotConnectedConnectsThenSends() {
        // User 802 is not connected: a send with the button first posts a manual answer to
        // container 7, creates connection [101,802] and then posts the message once.
        open(802);
        ((EditText) view(R.id.fragment_chat_et)).setText("Hello Edsger");
        view(R.id.fragment_chat_send_btn).performClick();
        await(() -> posts("/1/chats/802/messages") == 1 && !server.list("chat_messages").isEmpty()
                && server.list("chat_messages").get(server.list("chat_messages").size() - 1).get("recipient_id").getAsLong() == 802);
        assertEquals(1, posts("/1/containers/7/answers/manual"));
        // user_ids is compared as JSON text, so the order matters: the sender 101 comes first.
        assertTrue(server.list("connections").stream().anyMatch(c -> c.get("user_ids").toString().equals("[101,802]")));
    }

    @Test
    public void keyboardSendToAPersonNotConnectedIsRefused() {
        open(802);
        EditText input = (EditText) view(R.id.fragment_chat_et);
        input.setText("Hi");
        // Unlike the button, the keyboard's send action refuses with a toast and stores nothing
        // either locally or on the server.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        await(() -> "You are not connected to this user".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(App.data.getChatMessages(802).isEmpty());
        assertTrue(server.list("chat_messages").stream().noneMatch(m -> m.get("recipient_id").getAsLong() == 802));
    }

    @Test
    public void toolbarOpensTheOtherPersonsProfileAndPausesPolling() {
        open(102);
        view(R.id.fragment_chat_toolbar).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(DetailedProfileFragment.class.getName()) != null);
        // cancelTimer is read straight from the fragment; opening the profile sets it, so polling
        // stops while the profile is on top.
        assertTrue(chat.cancelTimer);
    }

    @Test
    public void interestedInYouPanelConnects() {
        open(801);
        ViewGroup overlay = (ViewGroup) view(R.id.meeting_overlay);
        // The overlay's first child is the interest panel, visible for user 801 and GONE for 802
        // in the next test.
        assertEquals(View.VISIBLE, overlay.getChildAt(0).getVisibility());
        assertEquals("Grace Hopper - " + App.data.getTranslation().homeInterestedInYou, text(R.id.panel_title_tv));
        view(R.id.panel_interested_btn).performClick();
        // Tapping interested updates the panel's status text after the server call and stores
        // connection [101,801].
        await(() -> App.data.getTranslation().connectionStatusInterested.equals(text(R.id.panel_status_tv)));
        assertTrue(server.list("connections").stream().anyMatch(c -> c.get("user_ids").toString().equals("[101,801]")));
    }

    @Test
    public void panelIsHiddenForSomeoneWhoDidNotAskAndSkipIsStored() {
        open(802);
        assertEquals(View.GONE, ((ViewGroup) view(R.id.meeting_overlay)).getChildAt(0).getVisibility());
        // Moves the first stored answer to thing 999, so the later match on user 101, thing 801
        // and "no" cannot be met by it.
        server.list("answers").get(0).addProperty("thing_id", 999);
        // Closes the 802 conversation; the next open() finds the activity set and does not launch
        // again.
        activity.popBackStack();
        idle();
        open(801);
        view(R.id.panel_skip_btn).performClick();
        await(() -> App.data.getTranslation().connectionStatusSkipped.equals(text(R.id.panel_status_tv)));
        assertTrue(server.list("answers").stream().anyMatch(a -> a.get("user_id").getAsLong() == 101
                && a.get("thing_id").getAsLong() == 801 && a.get("answer").getAsString().equals("no")));
    }

    @Test
    public void upcomingMeetingBannerShowsDatePlaceStatusAndAcceptIsStored() {
        // times in the meeting's own zone, not the device's
        App.getInstance().getSharedPrefs().edit().putBoolean("SHOW_TIME_IN_LOCAL_TIMEZONE", false).commit();
        // The preference above is committed synchronously, so the banner formats its time with it
        // already in place.
        open(102);
        await(() -> view(R.id.date_text) != null);
        assertEquals("Fri 1 Jan, 10:00", text(R.id.date_text));
        assertEquals("Hall A, table 3", text(R.id.location_text));
        // A pending meeting that is yours to answer shows its status with the top buttons;
        // accepting turns the status to scheduled, stores "accepted" and hides them.
        assertEquals(App.data.getTranslation().meetingsPending, text(R.id.status));
        assertEquals(View.VISIBLE, view(R.id.buttons_top_container).getVisibility());

        view(R.id.button_accept).performClick();
        await(() -> App.data.getTranslation().meetingsScheduled.equals(text(R.id.status)));
        assertEquals("accepted", meeting801().get("status").getAsString());
        assertEquals(View.GONE, view(R.id.buttons_top_container).getVisibility());
    }

    @Test
    public void declineIsStoredAndRemovesTheBanner() {
        open(102);
        await(() -> view(R.id.button_decline) != null);
        view(R.id.button_decline).performClick();
        // A stored decline removes the banner entirely, leaving the overlay with no children.
        await(() -> ((ViewGroup) view(R.id.meeting_overlay)).getChildCount() == 0);
        assertEquals("declined", meeting801().get("status").getAsString());
    }

    @Test
    public void aRefusedDeclineKeepsTheBannerAndSaysSo() {
        open(102);
        await(() -> view(R.id.button_decline) != null);
        meeting801().addProperty("status", "declined"); // declined elsewhere meanwhile
        view(R.id.button_decline).performClick();
        // The server refuses the decline because the record is already declined; the screen shows
        // the error toast, keeps its one banner and leaves the buttons visible.
        await(() -> App.data.getTranslation().meetingActionUnavailableError.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ((ViewGroup) view(R.id.meeting_overlay)).getChildCount());
        assertEquals(View.VISIBLE, view(R.id.buttons_container).getVisibility());
    }

    @Test
    public void acceptingMyOwnRequestIsRefusedWithAMessage() {
        // Swapping the parties makes the current user 101 the requester, so the status reads as
        // awaiting a response and accepting is refused, leaving the meeting pending.
        meeting801().addProperty("requestor_id", 101);
        meeting801().addProperty("recipient_id", 102);
        open(102);
        await(() -> view(R.id.button_accept) != null);
        assertEquals(App.data.getTranslation().awaitingResponseText, text(R.id.status));
        view(R.id.button_accept).performClick();
        await(() -> App.data.getTranslation().meetingActionUnavailableError.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("pending", meeting801().get("status").getAsString());
    }

    /**
     * The form is added under its class name, and its inputs arrive as the fragment's arguments,
     * which the tests read from this bundle.
     */
    private Bundle meetingForm() {
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(CreateMeetingFragment.class.getName()) != null);
        return activity.getSupportFragmentManager().findFragmentByTag(CreateMeetingFragment.class.getName()).getArguments();
    }

    @Test
    public void rescheduleOpensTheMeetingRequestForTheMeeting() {
        meeting801().addProperty("need_reschedule", true);
        open(102);
        await(() -> view(R.id.button_reschedule) != null);
        // With need_reschedule set, the accept button is GONE and reschedule is offered instead.
        assertEquals(View.GONE, view(R.id.button_accept).getVisibility());
        view(R.id.button_reschedule).performClick();
        Bundle args = meetingForm();
        assertEquals(102L, (long) ((User) args.getSerializable("user")).getId());
        assertTrue(args.getBoolean("reschedule"));
        // The form gets the other user, the reschedule flag and the meeting id as the string
        // "801".
        assertEquals("801", args.getString("meeting_id"));
    }

    @Test
    public void withoutAnUpcomingMeetingTheRequestButtonOpensTheForm() {
        // User 803 has no upcoming meeting, so the banner shows the request button text, and the
        // click goes to that text view's parent.
        open(803);
        await(() -> view(R.id.text) != null);
        assertEquals(App.data.getTranslation().matchMutualRequestButton, text(R.id.text));
        ((View) view(R.id.text).getParent()).performClick();
        assertEquals(803L, (long) ((User) meetingForm().getSerializable("user")).getId());
    }
}
