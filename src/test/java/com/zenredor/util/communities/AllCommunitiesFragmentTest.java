/*
 * Checks the all-communities screen opened from the community filter dialog. It lists joined and
 * discoverable communities in separate lists, and tapping a discoverable one moves it into the
 * joined list. The name helper lays out a RecyclerView at 320 by 600 before reading a row, because
 * rows exist as children only after layout.
 */
package com.zenredor.util.communities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenredor.AppTestBase;
import com.zenredor.R;
import com.zenredor.menu.swipe.Community.CommunityFilterDialogFragment;

import org.junit.Test;

public class AllCommunitiesFragmentTest extends AppTestBase {

    private static String name(RecyclerView list, int position) {
        // A spec value of 0 is UNSPECIFIED mode, so the fixed layout bounds that follow decide
        // which rows get child views.
        list.measure(0, 0);
        list.layout(0, 0, 320, 600);
        return ((TextView) list.getChildAt(position).findViewById(R.id.item_community_name_tv)).getText().toString();
    }

    @Test
    public void listsJoinedAndDiscoverableCommunitiesAndJoiningOneAddsIt() {
        launchAs("token-alan");
        CommunityFilterDialogFragment filter = new CommunityFilterDialogFragment();
        activity.addFragment(filter, null, "SwipeFragment", "Bottom", "Bottom");
        idle();
        filter.getView().findViewById(R.id.community_filter_all_btn).performClick();
        idle();
        AllCommunitiesFragment all = (AllCommunitiesFragment) activity.getSupportFragmentManager().findFragmentByTag(AllCommunitiesFragment.class.getName());
        RecyclerView joined = all.getView().findViewById(R.id.all_communities_joined_rv);
        RecyclerView discover = all.getView().findViewById(R.id.all_communities_discover_rv);
        // The two joined and one discoverable communities set the starting state that the tap then
        // changes.
        await(() -> joined.getAdapter().getItemCount() == 2 && discover.getAdapter().getItemCount() == 1);
        assertEquals("Women in Tech", name(discover, 0));

        discover.getChildAt(0).performClick();
        await(() -> joined.getAdapter().getItemCount() == 3);
        // After joining, the discover list is empty and the new community is appended at index 2,
        // after the two already joined.
        assertEquals(0, discover.getAdapter().getItemCount());
        assertEquals("Women in Tech", name(joined, 2));
    }
}
