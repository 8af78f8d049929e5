/*
 * Opens ListProfileFragment for a list type passed in its bundle and waits until the adapter holds
 * the expected count and the progress bar is gone. The tests check the names each type shows, that
 * a row opens a person's card, and that an unknown type shows the server's error as a toast.
 */
package com.zenredor.menu.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zenredor.App;
import com.zenredor.AppTestBase;
import com.zenredor.R;
import com.zenredor.lists.ListExpandedAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ListProfileFragmentTest extends AppTestBase {

    /**
     * count is the expected size; the wait ends only when the adapter holds exactly that many
     * rows, so a wrong count keeps await waiting.
     */
    private ListProfileFragment open(String type, int count) {
        ListProfileFragment fragment = new ListProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_INTERESTED_TYPE", type);
        // Each call adds another fragment under the same class-name tag, so opening several types
        // stacks them.
        activity.addFragment(fragment, bundle, ListProfileFragment.class.getName(), "Right", "Right");
        await(() -> fragment.getView() != null && adapter(fragment).getItemCount() == count
                && fragment.getView().findViewById(R.id.list_profile_pb).getVisibility() == View.GONE);
        return fragment;
    }

    private static ListExpandedAdapter adapter(ListProfileFragment fragment) {
        return (ListExpandedAdapter) ((RecyclerView) fragment.getView().findViewById(R.id.list_profile_rv)).getAdapter();
    }

    @Test
    public void eachListShowsItsPeopleFromTheServer() {
        launchAs("token-ada");
        // LinkedHashMap keeps insertion order, so the lists open in a fixed order, with
        // scanned_you last. Each value lists names in adapter order.
        Map<String, List<String>> expected = new LinkedHashMap<>();
        expected.put("interested", Arrays.asList("Alice Archer", "Dan Dorsey"));
        expected.put("interested_in_you", Arrays.asList("Alice Archer", "Frank Ford"));
        expected.put("skipped", Arrays.asList("Bob Baker"));
        expected.put("scanned", Arrays.asList("Eve Ellis"));
        expected.put("scanned_you", Arrays.asList("Carla Cruz"));
        for (Map.Entry<String, List<String>> list : expected.entrySet()) {
            ListProfileFragment fragment = open(list.getKey(), list.getValue().size());
            List<String> names = new ArrayList<>();
            for (int i = 0; i < adapter(fragment).getItemCount(); i++) {
                names.add(adapter(fragment).getItem(i).getmTopTextView());
            }
            // The list type is the message, so a failure names the list that differs.
            assertEquals(list.getKey(), list.getValue(), names);
        }
        // The lookup by tag is expected to give the list opened last, scanned_you, whose title is
        // the scanned-by label.
        assertEquals(App.data.getTranslation().scannedByListLabel,
                ((TextView) activity.getSupportFragmentManager().findFragmentByTag(ListProfileFragment.class.getName())
                        .getView().findViewById(R.id.list_profile_title)).getText().toString());
    }

    @Test
    public void aRowOpensThePersonsCardAndBackCloses() {
        launchAs("token-ada");
        ListProfileFragment fragment = open("interested", 2);
        RecyclerView recycler = (RecyclerView) fragment.getView().findViewById(R.id.list_profile_rv);
        // The row is created and bound directly at position 1, the second person of the interested
        // list, whose card should carry user id 204.
        ListExpandedAdapter.ViewHolder row = adapter(fragment).onCreateViewHolder(recycler, 0);
        adapter(fragment).onBindViewHolder(row, 1);
        row.itemView.performClick();
        idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        Fragment card = fragments.get(fragments.size() - 1);
        assertEquals("ThingPopupFragment", card.getClass().getSimpleName());
        assertEquals(204L, card.getArguments().getLong("USER_ID"));
        finishCalls(); // [menu] the card's load ends before it closes
        // Back closes the card; the list's own back button then removes the list fragment itself.
        activity.onBackPressed();
        idle();
        fragment.getView().findViewById(R.id.list_profile_back).performClick();
        idle();
        assertFalse(fragment.isAdded());
    }

    @Test
    public void anUnknownListShowsTheServersError() {
        launchAs("token-ada");
        // With count 0, open waits for an empty adapter and a hidden progress bar, which also lets
        // the error toast appear.
        open("nobody", 0);
        assertEquals("No such list", ShadowToast.getTextOfLatestToast());
    }
}
