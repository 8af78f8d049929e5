/*
 * Tests the community profile page against the fake server. One test loads the current community
 * and checks its header, leader, tile buttons and connection count, then clicks each element and
 * checks which screen opens. The other opens a private community, joins it by code after a wrong
 * code is refused, and then leaves it through the settings dialog and a confirmation. open adds
 * the page with a serialized Container argument and waits for the loading overlay to hide. top
 * returns the newest fragment, and each click's result is checked through it.
 */
package com.zenredor.menu.swipe.Community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.zenredor.App;
import com.zenredor.AppTestBase;
import com.zenredor.R;
import com.zenredor.lists.ListExpandedFragment;
import com.zenredor.profile.ThingPopupFragment;
import com.zenredor.util.communities.TileButtonMemberListFragment;
import com.zenredor.util.communities.TileButtonWebviewFragment;
import com.zenredor.util.retrofit.models.Container;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CommunityProfileDialogFragmentTest extends AppTestBase {

    /**
     * Passes the container under the "container" key and waits until the loading layout is no
     * longer VISIBLE (0), so reads after the return see loaded data.
     */
    private CommunityProfileDialogFragment open(Container container) {
        CommunityProfileDialogFragment page = new CommunityProfileDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("container", container);
        activity.addFragment(page, bundle, CommunityProfileDialogFragment.TAG, "Right", "Right");
        await(() -> page.getView() != null && page.getView().findViewById(R.id.dialog_fragment_community_profile_loading_fl).getVisibility() != 0);
        return page;
    }

    /**
     * The last entry of the fragment manager's list is the one added most recently, so this
     * returns whatever the previous click opened.
     */
    private Fragment top() {
        return activity.getSupportFragmentManager().getFragments().get(activity.getSupportFragmentManager().getFragments().size() - 1);
    }

    private String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCommunityItsLeaderTilesAndConnectionsAndOpensThem() {
        launchAs("token-ada");
        CommunityProfileDialogFragment page = open(App.data.getContainer());
        RecyclerView connections = page.getView().findViewById(R.id.community_profile_connections_lv);
        // The 11 connections come from the server's seed data; waiting on the count keeps the
        // asserts below from running before the load finishes.
        await(() -> connections.getAdapter().getItemCount() == 11);
        assertEquals("Zenredor Summit", text(page, R.id.community_title_tv));
        assertEquals("Alan Turing", text(page, R.id.community_owner_name_tv));
        assertEquals("The summit of the people who build computing.", text(page, R.id.community_description_tv));
        assertEquals("11", text(page, R.id.community_profile_connections_number_tv));
        GridLayout tiles = page.getView().findViewById(R.id.community_tile_buttons_gl);
        assertEquals(3, tiles.getChildCount());

        page.getView().findViewById(R.id.community_leader_ll).performClick();
        idle();
        // The leader row opens a card whose USER_ID argument is the community owner's id.
        assertEquals(102L, ((ThingPopupFragment) top()).getArguments().getLong("USER_ID"));

        // The order follows the grid's children: index 0 opens a web view tile, 1 a member list
        // and 2 an expanded list.
        Class<?>[] opened = {TileButtonWebviewFragment.class, TileButtonMemberListFragment.class, ListExpandedFragment.class};
        for (int i = 0; i < opened.length; i++) {
            tiles.getChildAt(i).performClick();
            idle();
            assertEquals(opened[i], top().getClass());
        }
        // Back pops the expanded list, leaving the member-list tile's screen on top, and its 13
        // members then load.
        activity.onBackPressed();
        idle();
        RecyclerView members = top().getView().findViewById(R.id.tile_member_list_rv);
        await(() -> members.getAdapter().getItemCount() == 13);
    }

    @Test
    public void aPrivateCommunityIsJoinedWithItsCodeAndLeftAfterConfirming() {
        launchAs("token-ada");
        // Builds a container outside the user's session; its private type makes the join button
        // ask for a code.
        Container founders = new Gson().fromJson("{\"id\":9,\"name\":\"Founders Circle\",\"type\":\"private\"}", Container.class);
        CommunityProfileDialogFragment page = open(founders);
        page.getView().findViewById(R.id.community_swipe_btn).performClick();
        idle();
        CommunityEnterCodeFragment code = (CommunityEnterCodeFragment) top();
        EditText field = code.getView().findViewById(R.id.community_code_et);
        // A wrong code must only raise the wrong-code toast and leave the user outside the
        // community.
        field.setText("WRONG");
        code.getView().findViewById(R.id.community_code_join_btn).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.swipe_more_wrong_code), ShadowToast.getTextOfLatestToast());
        field.setText("founders");
        code.getView().findViewById(R.id.community_code_join_btn).performClick();
        // The right code makes 9 the current container and adds user 101 to its member_ids on the
        // server.
        await(() -> App.getCurrentContainerId() == 9);
        assertTrue(members(9).contains(new com.google.gson.JsonPrimitive(101)));

        // Reopens the page for the container that is now current, which is the one just joined.
        page = open(App.data.getContainer());
        // The image row opens the community settings dialog, and its leave button raises a second
        // confirmation dialog.
        page.getView().findViewById(R.id.community_image_layout_ll).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.community_settings_leave_btn).performClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(App.data.getTranslation().communitiesConfirmUnjoinTitle,
                ((TextView) confirm.findViewById(R.id.dialog_message_tv)).getText().toString());
        confirm.findViewById(R.id.dialog_right_btn).performClick();
        // Once leaving is confirmed, the current container id falls to 0 and user 101 is removed
        // from member_ids.
        await(() -> App.getCurrentContainerId() == 0);
        assertTrue(!members(9).contains(new com.google.gson.JsonPrimitive(101)));
    }

    /**
     * Reads the member_ids array directly from the fake server's stored record of the container.
     */
    private com.google.gson.JsonArray members(long id) {
        return server.find("containers", id).getAsJsonArray("member_ids");
    }
}
