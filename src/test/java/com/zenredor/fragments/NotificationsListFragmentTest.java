/*
 * Drives the menu's notifications tab against the fake server. open() signs in, taps the tab and
 * waits for the eight seeded notifications, and tap() clicks one row, notes which screen the
 * fragment manager gained (if any) and backs out of it. The first test checks the title, the
 * newest-first order, and that a refresh after a newer notification is added to the server's data
 * grows the list to nine and shows the menu's unread dot. The second walks all eight rows in order
 * and checks each target screen and its arguments.
 */
package com.zenredor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.zenredor.App;
import com.zenredor.AppTestBase;
import com.zenredor.R;
import com.zenredor.menu.MenuFragment;

import java.util.List;

import org.junit.Test;

/** The notifications tab of the menu. */
public class NotificationsListFragmentTest extends AppTestBase {

    /**
     * Set by open(), which gets the tab's fragment through its static getInstance instead of by
     * tag.
     */
    private NotificationsListFragment list;
    private RecyclerView recycler;

    private void open() {
        launchAs("token-ada");
        MenuFragment menu = (MenuFragment) activity.getSupportFragmentManager().findFragmentByTag(MenuFragment.TAG);
        menu.getView().findViewById(R.id.menu_tab_notifications).performClick();
        idle();
        list = NotificationsListFragment.getInstance();
        recycler = list.getView().findViewById(R.id.recycler);
        // The row count is the readiness signal: the tests index rows 0 to 7, and asserting on
        // rows before the load finishes would find no holders.
        await(() -> recycler.getAdapter().getItemCount() == 8);
    }

    /** Taps the row and gives the screen it opened (or null), then goes back. */
    private Fragment tap(int position) {
        // Scrolling and idling first lets the RecyclerView lay out the row, since
        // findViewHolderForAdapterPosition gives null for a position that has no bound holder.
        recycler.scrollToPosition(position);
        idle();
        int before = activity.getSupportFragmentManager().getFragments().size();
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // A screen counts as opened only when the fragment list grew, and the newest entry is
        // taken as that screen; an unchanged count gives null, as for a row that switches the menu
        // pager instead.
        Fragment opened = fragments.size() > before ? fragments.get(fragments.size() - 1) : null;
        if (opened != null) {
            // Calls started by the opened screen are finished before going back, so they do not
            // land during the next tap.
            finishCalls();
            activity.onBackPressed();
            idle();
        }
        return opened;
    }

    @Test
    public void theListLoadsNewestFirstAndAPullBringsNewOnesWithTheDot() {
        open();
        assertEquals(App.data.getTranslation().toolbarNotifications, ((TextView) list.getView().findViewById(R.id.toolbar_title)).getText().toString());
        recycler.scrollToPosition(0);
        idle();
        assertEquals("Complete your profile", ((TextView) recycler.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.notification_text)).getText().toString());

        // Copying an existing notification gives the new one every field a row needs; only its id
        // and text are then replaced.
        JsonObject added = server.find("notifications", 1).deepCopy();
        added.addProperty("id", 10);
        added.addProperty("text", "Barbara Liskov wants to connect");
        // Stamped sixty seconds after now, in epoch seconds, so it is newer than every seeded one
        // and should sort to the top.
        added.addProperty("date_created", System.currentTimeMillis() / 1000L + 60);
        server.db.getAsJsonArray("notifications").add(added);
        // Calls the refresh handler directly instead of simulating a pull gesture.
        list.onRefresh();
        await(() -> recycler.getAdapter().getItemCount() == 9);
        View dot = activity.findViewById(R.id.menu_notifications_indicator);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // The spinner must have stopped once the refreshed data arrived.
        assertTrue(!((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) list.getView().findViewById(R.id.swipe_to_refresh_container)).isRefreshing());
    }

    @Test
    public void tappingANotificationOpensItsTarget() {
        open();
        // newest first: ids 8 .. 1
        assertEquals("ProfileFragment", tap(0).getClass().getSimpleName());
        assertEquals("s3", tap(1).getArguments().getString("ARGS_SESSION_ID"));
        Bundle meeting = tap(2).getArguments();
        assertEquals("801", meeting.getString("ARGS_MEETING_ID"));
        assertEquals("102", meeting.getString("ARGS_MEETING_THING_ID"));
        assertEquals("interested_in_you", tap(3).getArguments().getString("BUNDLE_INTERESTED_TYPE"));
        assertEquals("https://zenredor.test/guide", tap(4).getArguments().getString("url"));
        // Row 5 pushes no screen; the next assertion shows it moves the menu pager to page 2
        // instead.
        assertEquals(null, tap(5));
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.menu_pager)).getCurrentItem());
        assertEquals("Alan Turing", ((com.zenredor.util.retrofit.models.ChatItem) tap(6).getArguments()
                .getSerializable("BUNDLE_CHATITEM")).getName());
        Fragment profile = tap(7);
        assertEquals("DetailedProfileFragment", profile.getClass().getSimpleName());
        assertEquals(102L, profile.getArguments().getLong("USER_ID"));
    }
}
