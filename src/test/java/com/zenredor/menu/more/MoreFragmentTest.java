/*
 * Opens a new MoreFragment after clearing its static instance by reflection, then waits for three
 * community tiles and the QR button. The tests walk its rows: fragment rows must put the expected
 * class on top and are undone with back, a tile opens a member list, activity rows start the
 * expected activities, and share starts an intent. Sign-out and account deletion are checked
 * through their confirmation dialogs, and a recreated activity must not add reloads on a
 * community-change broadcast.
 */
package com.zenredor.menu.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zenredor.App;
import com.zenredor.AppTestBase;
import com.zenredor.R;
import com.zenredor.activities.BarcodeScanPDF417Activity;
import com.zenredor.activities.FloorplanActivity;
import com.zenredor.fragments.ProfileQRCodeFragment;
import com.zenredor.menu.profile.AboutFragment;
import com.zenredor.menu.profile.ProfileFragment;
import com.zenredor.menu.swipe.Community.CommunityFilterDialogFragment;
import com.zenredor.menu.swipe.Community.CommunityProfileDialogFragment;
import com.zenredor.tutorial.TutorialActivity;
import com.zenredor.util.communities.TileButtonMemberListFragment;
import com.zenredor.util.communities.TileButtonWebviewFragment;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MoreFragmentTest extends AppTestBase {

    private MoreFragment more;

    /** The More tab, a fresh one (it is a single instance, the menu's page). */
    private void openMore() throws Exception {
        openMore("token-ada");
    }

    /**
     * Nulling the static instance makes getInstance build a fresh fragment for this launch instead
     * of handing back one kept from an earlier activity.
     */
    private void openMore(String token) throws Exception {
        launchAs(token);
        Field instance = MoreFragment.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        more = MoreFragment.getInstance();
        activity.addFragment(more, null, MoreFragment.TAG, "Right", "Right");
        // Three tiles and a visible QR button mean both the community and the user have loaded.
        await(() -> more.getView() != null && tiles().getAdapter().getItemCount() == 3
                && more.getView().findViewById(R.id.qr_code_button_container).getVisibility() == View.VISIBLE);
    }

    private RecyclerView tiles() {
        return more.getView().findViewById(R.id.fragment_more_community_rv);
    }

    /**
     * Takes the last fragment as the top screen; unlike the schedule helper it throws when there
     * are none.
     */
    private Fragment top() {
        return activity.getSupportFragmentManager().getFragments().get(activity.getSupportFragmentManager().getFragments().size() - 1);
    }

    @Test
    public void showsMeMyCommunityItsTilesAndTheScanSection() throws Exception {
        openMore();
        assertEquals("Ada Lovelace", ((TextView) more.getView().findViewById(R.id.your_profile_name)).getText().toString());
        assertEquals("Zenredor Summit", ((TextView) more.getView().findViewById(R.id.fagment_more_community_name_tv)).getText().toString());
        assertEquals(View.VISIBLE, more.getView().findViewById(R.id.fragment_more_scan_scan_fl).getVisibility());
        assertEquals("Z7-101", more.getView().findViewById(R.id.qr_code_button_container).getTag());
        assertEquals(View.VISIBLE, more.getView().findViewById(R.id.item_more_pellatro_floorplan_container).getVisibility());
    }

    @Test
    public void eachRowOpensItsTarget() throws Exception {
        openMore();
        // rows and screens pair up by index, so both arrays must keep the same length and order.
        // Two rows open ListProfileFragment and three open TileButtonWebviewFragment.
        int[] rows = {R.id.item_more_profile_container, R.id.item_more_community_fl, R.id.fragment_more_community_header_switch_fl,
                R.id.fragment_more_rec_interested_fl, R.id.fragment_more_scan_list_fl, R.id.qr_code_button_container,
                R.id.fragment_more_about_us_fl, R.id.fragment_more_user_feedback_fl, R.id.privacy_policy_click_wrapper,
                R.id.usage_policy_click_wrapper};
        Class<?>[] screens = {ProfileFragment.class, CommunityProfileDialogFragment.class, CommunityFilterDialogFragment.class,
                ListProfileFragment.class, ListProfileFragment.class, ProfileQRCodeFragment.class, AboutFragment.class,
                TileButtonWebviewFragment.class, TileButtonWebviewFragment.class, TileButtonWebviewFragment.class};
        for (int i = 0; i < rows.length; i++) {
            more.getView().findViewById(rows[i]).performClick();
            idle();
            assertEquals(screens[i], top().getClass());
            activity.onBackPressed();
            idle();
            // Re-enabled after each row so the next row's click is taken.
            enableButterKnifeClicks();
        }
        // Measuring and laying out the recycler creates its child views; without this, getChildAt
        // returns null. The second tile must open the member list for community 7.
        tiles().measure(0, 0);
        tiles().layout(0, 0, 320, 400);
        tiles().getChildAt(1).performClick();
        idle();
        assertEquals(7, ((TileButtonMemberListFragment) top()).getArguments().getInt("community_id"));

        int[] activityRows = {R.id.item_more_pellatro_floorplan_container, R.id.fragment_more_scan_scan_fl, R.id.fragment_more_tutorial_fl};
        Class<?>[] activities = {FloorplanActivity.class, BarcodeScanPDF417Activity.class, TutorialActivity.class};
        // The tutorial row is forced visible so its click can be tested whatever the layout set.
        more.getView().findViewById(R.id.fragment_more_tutorial_fl).setVisibility(View.VISIBLE);
        for (int i = 0; i < activityRows.length; i++) {
            more.getView().findViewById(activityRows[i]).performClick();
            // Each click must push the matching activity, read in order from the shadow's queue of
            // started intents.
            assertEquals(activities[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            enableButterKnifeClicks();
        }
        more.getView().findViewById(R.id.fragment_more_shareapp_fl).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        // Share starts an intent whose data is a sharer address with the page as a parameter.
        assertTrue(share.getDataString().startsWith("https://www.facebook.com/sharer/sharer.php?u="));
    }

    @Test
    public void signOutAndDeleteAccountAskFirst() throws Exception {
        openMore();
        more.getView().findViewById(R.id.fragment_more_sign_out_fl).performClick();
        // The left button cancels and leaves the user signed in; the right button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn).performClick();
        assertTrue(App.data.getUser() != null);
        enableButterKnifeClicks();
        more.getView().findViewById(R.id.fragment_more_sign_out_fl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
        assertNull(App.data.getUser());
        // Confirming clears the user and finishes the activity.
        assertTrue(activity.isFinishing());

        // A second launch as another user, whose record 102 must be gone from the server after
        // deletion.
        openMore("token-alan");
        more.getView().findViewById(R.id.fragment_more_delete_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
        await(() -> App.data.getUser() == null);
        assertNull(server.find("users", 102));
        assertTrue(activity.isFinishing());
    }

    /** The tiles' reloads that a change of community starts. */
    private long reloadsOnACommunityChange() {
        // Counts the requests to the joined-communities path that one community-change broadcast
        // causes.
        return requestsOnBroadcast("LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST", "/1/containers/7/joined");
    }

    @Test
    public void afterTheActivityIsRecreatedACommunityChangeReloadsEachMoreOnce() throws Exception {
        openMore();
        long reloads = reloadsOnACommunityChange();
        // As with the schedule, recreation must not leave extra listeners, which would raise the
        // count.
        activity.recreate();
        assertEquals(reloads, reloadsOnACommunityChange());
    }
}
