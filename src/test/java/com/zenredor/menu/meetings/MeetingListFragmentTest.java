/*
 * Exercises the schedule list that ScheduleTestBase opens. The adapter's item ids give the shown
 * order, rows bound on demand give each item's views, and the test server's JSON records show what
 * the app sent. The tests cover order and badges, accepting, declining and cancelling, moving a
 * meeting through CreateMeetingFragment, which screen a row opens, the filter screen and search
 * box, and recommended sessions. They also cover the tab switch, and check that recreating the
 * activity leaves the number of schedule reloads per broadcast unchanged.
 */
package com.zenredor.menu.meetings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.dialog.ExternalMeetingDialog;
import com.zenredor.eventbus.action.ActionOpenEventProgramEvent;
import com.zenredor.fragments.ScheduleFilterFragment;
import com.zenredor.fragments.SessionDetailsFragment;
import com.zenredor.util.NewDateUtils;
import com.zenredor.util.model.Translation;

import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MeetingListFragmentTest extends ScheduleTestBase {

    /**
     * Returns the loaded translation, so expected labels follow whatever strings the app received.
     */
    private static Translation t() {
        return App.data.getTranslation();
    }

    @Test
    public void myScheduleShowsMeetingsAndSessionsUnderDatesWithoutDeclinedOrBlocked() {
        openSchedule();
        // Meetings, sessions and the team meeting t1 appear in one date-ordered list. The exact
        // order is asserted, so an item that is dropped, added or moved fails here.
        assertEquals(List.of("802", "s1", "s2", "t1", "s5", "1", "804", "801"), ids());
        View invitation = row("801");
        assertTrue(text(invitation, R.id.meeting_header_tv).contains("Alan Turing"));
        assertTrue(text(invitation, R.id.meeting_time_tv).matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));
        assertEquals("Hall A, table 3", text(invitation, R.id.meeting_location_tv));
        // An invitation from someone else shows the pending badge and answer buttons; a request of
        // mine (804) shows the awaiting text and no buttons.
        assertEquals(t().meetingsPending, text(invitation, R.id.pending_badge));
        assertEquals(View.VISIBLE, invitation.findViewById(R.id.buttons_container).getVisibility());
        View myRequest = row("804");
        assertEquals(t().awaitingResponseText, text(myRequest, R.id.pending_badge));
        assertEquals(View.GONE, myRequest.findViewById(R.id.buttons_container).getVisibility());
        View session = row("s2");
        assertEquals("Workshop: punch cards", text(session, R.id.meeting_header_tv));
        // s2 falls on the same date as s1 (the date filter later shows exactly those two), so its
        // header is hidden with INVISIBLE. s1 carries the date, formatted as the app does in the
        // default time zone.
        assertEquals(View.INVISIBLE, session.findViewById(R.id.meeting_date_header_ll).getVisibility());
        assertEquals(NewDateUtils.getInstance().formatMeetingListDate(item("s1").getDateStart(), TimeZone.getDefault().getID()),
                text(row("s1"), R.id.meeting_date_header_text_tv));
    }

    @Test
    public void acceptingAnInvitationStoresItAndUpdatesTheRow() {
        openSchedule();
        // The adapter item is updated first; the server record and the re-bound row are then
        // checked against it.
        click(row("801"), R.id.meeting_accept_button);
        await(() -> "accepted".equals(item("801").getStatus()));
        assertEquals("accepted", meeting(801).get("status").getAsString());
        assertEquals(View.GONE, row("801").findViewById(R.id.pending_badge).getVisibility());
    }

    @Test
    public void decliningAnInvitationOrCancellingMyRequestTakesItOffTheSchedule() {
        openSchedule();
        // Cancelling an invitation from its row declines it on the server and drops it from the
        // list.
        click(row("1"), R.id.meeting_cancel_button);
        await(() -> !ids().contains("1"));
        assertEquals("declined", meeting(1).get("status").getAsString());

        // For my own request the screen labels the decline button with the cancel text. Waiting
        // for that label confirms the screen has bound it as a request before the click.
        row("804").performClick();
        idle();
        MeetingFrament details = (MeetingFrament) top();
        await(() -> t().utilCancel.equals(text(details.getView(), R.id.meeting_decline)));
        click(details.getView(), R.id.meeting_decline);
        await(() -> !ids().contains("804"));
        assertEquals("declined", meeting(804).get("status").getAsString());
    }

    @Test
    public void movingAMeetingFromItsRowStoresTheNewTimeForTheOtherToAnswer() {
        openSchedule();
        long before = meeting(1).get("date_start").getAsLong();
        click(row("1"), R.id.meeting_reschedule_button);
        await(() -> top() instanceof CreateMeetingFragment);
        View form = top().getView();
        ((Spinner) form.findViewById(R.id.create_meeting_day)).setSelection(2);
        ((Spinner) form.findViewById(R.id.create_meeting_time)).setSelection(3);
        click(form, R.id.create_meeting_send);
        await(() -> meeting(1).get("date_start").getAsLong() != before && !(top() instanceof CreateMeetingFragment));
        JsonObject moved = meeting(1);
        // After a move, the mover (101) becomes the requestor and the status returns to pending.
        // The end stays 1800 seconds after the new start, so a start of S gives an end of S +
        // 1800.
        assertEquals(101, moved.get("requestor_id").getAsLong());
        assertEquals("pending", moved.get("status").getAsString());
        assertEquals(moved.get("date_start").getAsLong() + 1800, moved.get("date_end").getAsLong());
        // The list item follows once the schedule reloads after the move.
        await(() -> item("1").isRequestor());
    }

    @Test
    public void aRowOpensTheMeetingTheTeamMeetingOrTheSession() {
        openSchedule();
        row("801").performClick();
        idle();
        assertTrue(top() instanceof MeetingFrament);
        // Pop back to the list so the next row click acts on the schedule, not on the meeting
        // screen.
        activity.popBackStack();
        idle();
        row("t1").performClick();
        // A team meeting opens a dialog rather than a fragment; it is dismissed so the session
        // click below starts from the list.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExternalMeetingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        row("s1").performClick();
        idle();
        assertTrue(top() instanceof SessionDetailsFragment);
    }

    @Test
    public void filterByStatusAndDateClearAndSearch() {
        openSchedule();
        View list = schedule.getMeetingListFragment().getView();
        click(list, R.id.filters_button);
        View filter = ((ScheduleFilterFragment) top()).getView();
        ((ViewGroup) filter.findViewById(R.id.filter_values_status_container)).getChildAt(2).performClick();
        assertEquals("1 " + t().scheduleFilterScreenSelected, text(filter, R.id.filter_item_status_selection_text));
        click(filter, R.id.button_close);
        assertEquals(List.of("804"), ids());
        assertEquals(View.VISIBLE, list.findViewById(R.id.clear_filters).getVisibility());

        click(list, R.id.filters_button);
        filter = top().getView();
        // Clearing first stops the earlier status choice from combining with the date filter.
        click(filter, R.id.clear_filters_button);
        ((ViewGroup) filter.findViewById(R.id.filter_values_date_container)).getChildAt(1).performClick();
        click(filter, R.id.button_close);
        assertEquals(List.of("s1", "s2"), ids());

        // The list's own clear button restores all 8 items without opening the filter screen.
        click(list, R.id.clear_filters);
        assertEquals(8, adapter.getItemCount());
        ((EditText) list.findViewById(R.id.search_text)).setText("knuth");
        assertEquals(List.of("804"), ids());
        ((EditText) list.findViewById(R.id.search_text)).setText("nobody");
        assertEquals(0, adapter.getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.schedule_search_overlay).getVisibility());
    }

    @Test
    public void aRecommendedSessionIsAddedOrSkipped() {
        // Adds user 101 to the recommended_for of the session record at index 5, the one whose
        // skipped_by is checked below. This must happen before openSchedule so the first load
        // already shows that session as recommended.
        server.list("sessions").get(5).getAsJsonArray("recommended_for").add(101);
        openSchedule();
        assertEquals(View.VISIBLE, row("s5").findViewById(R.id.recommended_buttons_container).getVisibility());
        click(row("s5"), R.id.recommended_add_to_schedule_button);
        JsonPrimitive ada = new JsonPrimitive(101);
        // Adding s5 stores 101 among the attendees of the record at index 4, and the list item
        // then reports attending.
        await(() -> server.list("sessions").get(4).getAsJsonArray("attendees").contains(ada) && item("s5").isAttending());

        // Skipping takes the row off the list at once, while the server's skipped_by entry is
        // awaited.
        click(row("s6"), R.id.recommended_skip_button);
        assertFalse(ids().contains("s6"));
        await(() -> server.list("sessions").get(5).getAsJsonArray("skipped_by").contains(ada));
    }

    @Test
    public void theTabSwitchesBetweenMyScheduleAndTheProgram() {
        openSchedule();
        click(schedule.getView(), R.id.schedule_tab_program);
        assertTrue(schedule.getMeetingListFragment().isHidden());
        RecyclerView days = schedule.getEventProgramFragment().getView().findViewById(R.id.calendar_recycler);
        // The program tab shows the event program, whose day calendar fills to 3 entries.
        await(() -> days.getAdapter().getItemCount() == 3);
        click(schedule.getView(), R.id.schedule_tab_my_schedule);
        assertTrue(schedule.getEventProgramFragment().isHidden());
        // Posting ActionOpenEventProgramEvent on the default EventBus must switch back to the
        // program without a tab click.
        EventBus.getDefault().post(new ActionOpenEventProgramEvent());
        idle();
        assertFalse(schedule.getEventProgramFragment().isHidden());
    }

    /** The schedule's reloads that a changed meeting starts. */
    private long reloadsOnAMeetingChange() {
        // Counts the requests to this schedule path that one refresh broadcast causes.
        return requestsOnBroadcast("LOCALBROADCAST_REFRESH_MEETINGS", "/1/containers/7/schedule");
    }

    @Test
    public void afterTheActivityIsRecreatedAMeetingChangeReloadsEachScheduleOnce() {
        openSchedule();
        long reloads = reloadsOnAMeetingChange();
        // Recreation must not leave the old screens listening as well; if it did, one broadcast
        // would reload more often and the two counts would differ.
        activity.recreate();
        assertEquals(reloads, reloadsOnAMeetingChange());
    }
}
