/*
 * Tests the event program screen: a calendar strip of days above a list of session rows, with
 * search, filters, pull to refresh, adding sessions to the user's schedule and opening a session's
 * details. openProgram opens it as the logged-in user and waits for three days. chooseDayOf looks
 * up in App.data the day that holds a session and clicks that day's cell. RecyclerView only binds
 * rows it has laid out, so the helpers force a fixed 480 by 2400 layout of the whole window before
 * reading rows. Changes to the test server's lists show only after a reload, which the tests
 * await.
 */
package com.zenredor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.zenredor.App;
import com.zenredor.AppTestBase;
import com.zenredor.R;
import com.zenredor.menu.meetings.MeetingFrament;
import com.zenredor.util.retrofit.models.EventProgramItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

public class EventProgramFragmentTest extends AppTestBase {

    /**
     * Set by openProgram, or directly by a test. recycler and the row helpers read its view, so it
     * must be set first.
     */
    protected EventProgramFragment program;

    /** Opens the program from the launcher as Ada, as the feed's tile does, and waits for it. */
    protected EventProgramFragment openProgram() {
        launchAs("token-ada");
        // Waits until the translations include the sponsor label before the screen is opened.
        await(() -> App.data.getTranslation().sessionSponsor != null);
        activity.showEventProgramScreen("Program");
        program = (EventProgramFragment) activity.getSupportFragmentManager().findFragmentByTag(EventProgramFragment.class.getName());
        // The screen is ready once the calendar adapter holds three days, the count in the seeded
        // data.
        await(() -> recycler(R.id.calendar_recycler).getAdapter().getItemCount() == 3);
        return program;
    }

    protected RecyclerView recycler(int id) {
        return (RecyclerView) program.getView().findViewById(id);
    }

    /** Chooses the day of the session in the calendar strip. */
    protected void chooseDayOf(String sessionId) {
        // Scans every day and its sessions, and the last matching day wins. The id must exist in
        // the program, since day stays null otherwise.
        Date day = null;
        List<Date> dates = App.data.getEventProgramDates();
        for (Date date : dates) {
            List<EventProgramItem> items = App.data.getEventProgram(date);
            for (EventProgramItem item : items) {
                if (item.getId().equals(sessionId)) {
                    day = date;
                }
            }
        }
        RecyclerView calendar = recycler(R.id.calendar_recycler);
        // Scrolling first lays the cell out, so findViewHolderForAdapterPosition finds its holder.
        calendar.scrollToPosition(dates.indexOf(day));
        layout();
        calendar.findViewHolderForAdapterPosition(dates.indexOf(day)).itemView.performClick();
        // A second layout binds the sessions list for the chosen day.
        layout();
    }

    protected void layout() {
        idle();
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs at 480 by 2400 pixels give the list room to bind every row of a day.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2400);
    }

    /** The rows of the sessions list, laid out. */
    protected List<View> rows() {
        layout();
        RecyclerView list = recycler(R.id.sessions_recycler);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Every position is expected to have a bound holder after the layout. A row left
            // unbound would give null here.
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (View row : rows()) {
            titles.add(text(row, R.id.title));
        }
        return titles;
    }

    /**
     * Returns the first laid-out row with that title, or fails the test naming it.
     */
    protected View row(String title) {
        for (View row : rows()) {
            if (text(row, R.id.title).equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void browseTheProgramByDay() {
        openProgram();
        chooseDayOf("s3");
        assertEquals(List.of("Machine intelligence", "Hands-on: difference engines", "Networking lunch"), titles());
        View row = row("Machine intelligence");
        assertEquals("Alan Turing (Bletchley Park) and Ada Lovelace (Analytical Engines)", text(row, R.id.description));
        assertEquals("Main hall", text(row, R.id.location));
        assertEquals("Keynotes", text(row, R.id.track_name));
        // The thin divider's background is a ColorDrawable in the track's colour.
        assertEquals(0xFFC0392B, ((ColorDrawable) row.findViewById(R.id.color_divider).getBackground()).getColor());
        // Times are checked by shape only, start above end with minutes :30, because the hours
        // depend on the time zone.
        assertTrue(text(row, R.id.time_text).matches("\\d\\d:30\n\\d\\d:30"));
        assertEquals("Analytical Engines", text(row, R.id.session_sponsor_name));

        chooseDayOf("s6");
        assertEquals(List.of("Codebreaking panel", "Closing remarks"), titles());
        assertEquals("Alan Turing (Bletchley Park), Joan Clarke (Bletchley Park) and Grace Hopper (US Navy)", text(row("Codebreaking panel"), R.id.description));

        chooseDayOf("s1");
        // The add button of this session is disabled.
        assertFalse(row("Opening keynote: engines of thought").findViewById(R.id.calendar_icon).isEnabled());
    }

    @Test
    public void pullToRefreshReloadsTheProgram() {
        openProgram();
        chooseDayOf("s3");
        // Renames the third stored session in the server data. Only a reload through onRefresh can
        // show the new title.
        server.list("sessions").get(2).addProperty("name", "Machine intelligence, revised");
        program.onRefresh();
        // The spinner turns on right after onRefresh and off once the reloaded list shows the new
        // title.
        assertTrue(((SwipeRefreshLayout) program.getView().findViewById(R.id.swipe_to_refresh_container)).isRefreshing());
        await(() -> titles().contains("Machine intelligence, revised"));
        assertFalse(((SwipeRefreshLayout) program.getView().findViewById(R.id.swipe_to_refresh_container)).isRefreshing());
    }

    @Test
    public void searchNarrowsTheListAndClearingRestoresTheDay() {
        openProgram();
        chooseDayOf("s3");
        EditText search = program.getView().findViewById(R.id.search_text);
        // The match is on another day than the chosen one, so search covers all days while the
        // calendar strip is hidden.
        search.setText("joan");
        assertEquals(List.of("Codebreaking panel"), titles());
        assertEquals(View.GONE, recycler(R.id.calendar_recycler).getVisibility());
        // A refresh during a search keeps the narrowed list and the hidden calendar.
        program.onRefresh();
        finishCalls();
        assertEquals(List.of("Codebreaking panel"), titles());
        assertEquals(View.GONE, recycler(R.id.calendar_recycler).getVisibility());

        search.setText("nothing like this");
        // A search with no match shows the search overlay.
        assertEquals(View.VISIBLE, program.getView().findViewById(R.id.schedule_search_overlay).getVisibility());

        search.setText("");
        // Clearing the text brings back the calendar and the chosen day's three rows.
        assertEquals(View.VISIBLE, recycler(R.id.calendar_recycler).getVisibility());
        assertEquals(3, titles().size());
    }

    @Test
    public void filterNarrowsTheListAndClearingRestoresIt() {
        openProgram();
        chooseDayOf("s3");
        program.getView().findViewById(R.id.filters_button).performClick();
        idle();
        EventFilterFragment filter = (EventFilterFragment) activity.getSupportFragmentManager().findFragmentByTag(EventFilterFragment.class.getName());
        // Ticks the filter box found by its label Workshops.
        ViewGroupFinder.checkBox(filter.getView(), "Workshops").performClick();
        filter.getView().findViewById(R.id.show_results_button).performClick();
        idle();
        // Only the two workshop sessions remain, and the clear-filters control appears.
        assertEquals(List.of("Workshop: punch cards", "Hands-on: difference engines"), titles());
        assertEquals(View.VISIBLE, program.getView().findViewById(R.id.clear_filters).getVisibility());

        program.getView().findViewById(R.id.clear_filters).performClick();
        assertEquals(View.VISIBLE, recycler(R.id.calendar_recycler).getVisibility());
        assertEquals(3, titles().size());
        assertEquals(View.GONE, program.getView().findViewById(R.id.clear_filters).getVisibility());
    }

    @Test
    public void theCalendarIconAddsAndRemovesASession() {
        openProgram();
        chooseDayOf("s3");
        row("Machine intelligence").findViewById(R.id.calendar_icon).performClick();
        // Waits until the server lists user 101 among the attendees of s3 and the icon shows the
        // active drawable. The second click reverses both.
        await(() -> attendees("s3").contains("101") && shadowOf(((ImageView) row("Machine intelligence").findViewById(R.id.calendar_icon)).getDrawable()).getCreatedFromResId() == R.drawable.add_active_meeting);

        row("Machine intelligence").findViewById(R.id.calendar_icon).performClick();
        await(() -> !attendees("s3").contains("101") && shadowOf(((ImageView) row("Machine intelligence").findViewById(R.id.calendar_icon)).getDrawable()).getCreatedFromResId() == R.drawable.add_active);
    }

    @Test
    public void aFullSessionOrAFullScheduleReportsTheLimit() {
        openProgram();
        chooseDayOf("s4");
        View full = row("Hands-on: difference engines");
        assertEquals(View.VISIBLE, full.findViewById(R.id.no_places_disclaimer_container).getVisibility());
        assertFalse(full.findViewById(R.id.calendar_icon).isEnabled());

        // Lowers the event's session limit on the server to 2, so adding one more session is
        // refused with the limit toast.
        server.list("containers").get(0).addProperty("session_limit", 2);
        row("Networking lunch").findViewById(R.id.calendar_icon).performClick();
        await(() -> "Your schedule holds 2 sessions, the most this event allows".equals(ShadowToast.getTextOfLatestToast()));
        layout();
        // After the refusal, the row's progress indicator is hidden again and s5 does not gain the
        // user.
        assertEquals(View.GONE, row("Networking lunch").findViewById(R.id.progress).getVisibility());
        assertFalse(attendees("s5").contains("101"));
    }

    @Test
    public void aFailedLoadShowsTheErrorAndStopsTheSpinner() {
        launchAs("token-ada");
        // Changing the event's id on the server makes the program load fail with the server's
        // message.
        server.list("containers").get(0).addProperty("id", 99);
        activity.showEventProgramScreen("Program");
        program = (EventProgramFragment) activity.getSupportFragmentManager().findFragmentByTag(EventProgramFragment.class.getName());
        await(() -> "No such event".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((SwipeRefreshLayout) program.getView().findViewById(R.id.swipe_to_refresh_container)).isRefreshing());
    }

    @Test
    public void aRowOpensTheSessionWithItsDetails() {
        TimeZone zone = TimeZone.getDefault();
        // The details show times in the device zone, so the default zone is pinned to UTC for
        // fixed texts. finally restores it even if an assertion fails.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            openProgram();
            chooseDayOf("s3");
            row("Machine intelligence").performClick();
            idle();
            // The details fragment is found by the MeetingFrament class name as its tag, not by
            // its own class name.
            SessionDetailsFragment details = (SessionDetailsFragment) activity.getSupportFragmentManager().findFragmentByTag(MeetingFrament.class.getName());
            View view = details.getView();
            await(() -> view.findViewById(R.id.session_sponsor_container).getVisibility() == View.VISIBLE);
            // Advances the main looper by 200 ms so delayed work posted by the details screen runs
            // before the layout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            layout();
            assertEquals("Machine intelligence", text(view, R.id.title));
            // The date is checked by shape only: weekday, month, then a two-digit day with its
            // ordinal suffix.
            assertTrue(text(view, R.id.date).matches("[A-Z][a-z]+ [A-Z][a-z]+, \\d\\d(st|nd|rd|th)"));
            assertEquals("09:30 - 10:30 " + App.data.getTranslation().inEventTimezoneSuffix, text(view, R.id.remote_timezone_date));
            assertEquals("UTC", text(view, R.id.local_date_timezone));
            assertEquals("Main hall", text(view, R.id.location));
            assertEquals("Keynotes", text(view, R.id.track_name));
            assertEquals(View.VISIBLE, view.findViewById(R.id.description_show_more).getVisibility());
            view.findViewById(R.id.description_show_more).performClick();
            assertEquals(View.GONE, view.findViewById(R.id.description_show_more).getVisibility());
            assertEquals(2, ((ViewGroup) view.findViewById(R.id.tags_container)).getChildCount());
            assertEquals("Advanced", text(((ViewGroup) view.findViewById(R.id.tags_container)).getChildAt(0), R.id.tag_text));
            assertEquals("Ada Lovelace", text(((ViewGroup) view.findViewById(R.id.speakers_container)).getChildAt(1), R.id.name));
            assertEquals("49", text(view, R.id.places_left_icon_text));
            assertEquals("https://summit.zenredor.test/machine-intelligence", text(view, R.id.website_text));
            assertEquals("Analytical Engines", text(view, R.id.session_sponsor_name));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Returns the attendees array as JSON text for a contains check on the id. An unknown session
     * gives an empty string.
     */
    protected String attendees(String sessionId) {
        for (JsonObject session : server.list("sessions")) {
            if (session.get("id").getAsString().equals(sessionId)) {
                return session.get("attendees").toString();
            }
        }
        return "";
    }

    /** Finds views by their text. */
    static class ViewGroupFinder {
        /**
         * Depth-first search for the first CheckBox whose text equals the label, or null.
         */
        static CheckBox checkBox(View root, String text) {
            if (root instanceof CheckBox && ((CheckBox) root).getText().toString().equals(text)) {
                return (CheckBox) root;
            }
            if (root instanceof android.view.ViewGroup) {
                android.view.ViewGroup group = (android.view.ViewGroup) root;
                for (int i = 0; i < group.getChildCount(); i++) {
                    CheckBox found = checkBox(group.getChildAt(i), text);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }
}
