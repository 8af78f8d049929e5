/*
 * Tests the home feed that fills the menu's first tab once the fake server's container 7 has
 * home_feed_enabled set. open() enables it before launching, checks that the pager's adapter is
 * the feed's and waits for fourteen cards. row() reaches into one card's extended container, and
 * tap() clicks a view, asserts that exactly one screen was pushed, backs out and returns that
 * screen. The tests check card texts and rows, every card's action button and the rows that open a
 * person, a meeting or a session.
 */
package com.zenredor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zenredor.App;
import com.zenredor.AppTestBase;
import com.zenredor.R;
import com.zenredor.menu.swipe.SwipeFragment;
import com.zenredor.activities.FloorplanActivity;
import com.zenredor.util.WebviewActivity;

import java.util.List;

import org.junit.Test;

/** The home feed, the menu's first tab when the event has one. */
public class UserfeedFragmentTest extends AppTestBase {

    private ViewGroup cards;

    private void open() {
        // Set before launchAs, since the menu picks its pager adapter while it starts.
        server.find("containers", 7).addProperty("home_feed_enabled", 1);
        launchAs("token-ada");
        assertTrue(((ViewPager) activity.findViewById(R.id.menu_pager)).getAdapter().getClass().getSimpleName().startsWith("Userfeed"));
        cards = UserfeedFragment.getInstance().getView().findViewById(R.id.feeditems_container);
        // Cards are indexed 0 to 13, and the action test touches every one of them.
        await(() -> cards.getChildCount() == 14);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private View row(int card, int index) {
        // Rows sit inside each card's extended container, so index counts rows within that one
        // card.
        return ((ViewGroup) cards.getChildAt(card).findViewById(R.id.userfeed_item_extended_container)).getChildAt(index);
    }

    /** Taps the view and gives the screen it opened, then goes back. */
    private Fragment tap(View view) {
        int before = activity.getSupportFragmentManager().getFragments().size();
        view.performClick();
        idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Fails at once if the click pushed nothing or more than one screen.
        assertEquals(before + 1, fragments.size());
        finishCalls();
        activity.onBackPressed();
        idle();
        // The list was read before going back, so its last entry is still the screen the click
        // opened.
        return fragments.get(fragments.size() - 1);
    }

    private Fragment card(int index) {
        return tap(cards.getChildAt(index).findViewById(R.id.homefeed_item_button_container));
    }

    @Test
    public void theFeedShowsItsCardsWithPeopleMeetingsAndSessions() {
        open();
        assertEquals("Meet new people", text(cards.getChildAt(0), R.id.userfeed_item_text));
        assertEquals("Grace Hopper", text(row(0, 0), R.id.item_title));
        assertEquals("Edsger Dijkstra", text(row(0, 2), R.id.item_title));
        assertEquals("Alan Turing", text(row(1, 0), R.id.item_title));
        // A pending meeting shows the translated awaiting-response text wrapped in parentheses.
        assertEquals("(" + App.data.getTranslation().awaitingResponseText + ")", text(row(1, 0), R.id.item_meeting_status));
        assertEquals("Machine intelligence", text(row(2, 0), R.id.item_title));
        // Card 3 has no rows, so its extended container is hidden.
        assertEquals(View.GONE, cards.getChildAt(3).findViewById(R.id.userfeed_item_extended_container).getVisibility());
    }

    @Test
    public void aCardsActionOpensItsTarget() {
        open();
        // Each card() backs out again, so checking card 11 after 13 does not change any result.
        assertEquals("ScheduleFragment", card(1).getClass().getSimpleName());
        assertEquals("EventProgramFragment", card(2).getClass().getSimpleName());
        assertEquals("ChatListFragment", card(3).getClass().getSimpleName());
        assertEquals("interested_in_you", card(4).getArguments().getString("BUNDLE_INTERESTED_TYPE"));
        assertEquals("skipped", card(5).getArguments().getString("BUNDLE_INTERESTED_TYPE"));
        assertEquals("interested", card(6).getArguments().getString("BUNDLE_INTERESTED_TYPE"));
        assertEquals("things/registered/?type_id=1", card(7).getArguments().getString("url"));
        assertEquals("scanned", card(12).getArguments().getString("BUNDLE_INTERESTED_TYPE"));
        assertEquals("scanned_you", card(13).getArguments().getString("BUNDLE_INTERESTED_TYPE"));
        assertEquals("ProfileQRCodeFragment", card(11).getClass().getSimpleName());

        // Cards 8 to 10 start activities instead of pushing fragments, so they are clicked
        // directly and checked through the shadow's started-activity queue, not through tap().
        cards.getChildAt(8).findViewById(R.id.homefeed_item_button_container).performClick();
        assertEquals(FloorplanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        cards.getChildAt(9).findViewById(R.id.homefeed_item_button_container).performClick();
        assertEquals("https://zenredor.test/guide", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        cards.getChildAt(10).findViewById(R.id.homefeed_item_button_container).performClick();
        // Only the simple class name is compared: the regex strips everything up to the last dot.
        assertEquals("BarcodeScanPDF417Activity", shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        // the swipe deck's screen comes with its first-visit tutorial
        cards.getChildAt(0).findViewById(R.id.homefeed_item_button_container).performClick();
        // Card 0 is clicked last and its screen left open, without going back.
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(SwipeFragment.TAG) instanceof SwipeFragment);
    }

    @Test
    public void aRowOpensThePersonTheMeetingOrTheSession() {
        open();
        // The person row passes the user id as a long under USER_ID.
        assertEquals(801L, tap(row(0, 0)).getArguments().getLong("USER_ID"));
        Fragment meeting = tap(row(1, 0));
        // Meeting ids travel as strings: the meeting's own id and the other party's thing id.
        assertEquals("1", meeting.getArguments().getString("ARGS_MEETING_ID"));
        assertEquals("102", meeting.getArguments().getString("ARGS_MEETING_THING_ID"));
        assertEquals("s3", tap(row(2, 0)).getArguments().getString("ARGS_SESSION_ID"));
    }
}
