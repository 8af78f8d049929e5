/*
 * Opens the schedule through the activity, keeps the ScheduleFragment and its list adapter in
 * fields, and gives subclasses lookups by item id plus freshly bound row views. ids, item and row
 * read those fields, so they need showSchedule to have run first; meeting and top do not.
 */
package com.zenredor.menu.meetings;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zenredor.App;
import com.zenredor.AppTestBase;
import com.zenredor.R;
import com.zenredor.fragments.ScheduleFragment;
import com.zenredor.util.adapters.MeetingsListAdapter;
import com.zenredor.util.retrofit.models.ScheduleItem;

import java.util.ArrayList;
import java.util.List;

/** Opens my schedule from the launcher as Ada and reads its rows. */
public abstract class ScheduleTestBase extends AppTestBase {

    protected ScheduleFragment schedule;
    protected MeetingsListAdapter adapter;

    protected void openSchedule() {
        launchAs("token-ada");
        // A non-null translation key means translations have arrived before any screen is shown or
        // its labels are compared.
        await(() -> App.data.getTranslation().ratingButtonsMeetingTitle != null);
        showSchedule();
    }

    protected void showSchedule() {
        activity.showMyScheduleScreen("Schedule");
        idle();
        // The schedule is found by its class-name tag, the tag under which showMyScheduleScreen is
        // expected to add it.
        schedule = (ScheduleFragment) activity.getSupportFragmentManager().findFragmentByTag(ScheduleFragment.class.getName());
        RecyclerView list = schedule.getMeetingListFragment().getView().findViewById(R.id.scheduled_meetings_list_lv);
        adapter = (MeetingsListAdapter) list.getAdapter();
        // Waits for the first load so callers never see an empty list before data arrives.
        await(() -> adapter.getItemCount() > 0);
    }

    protected List<String> ids() {
        List<String> ids = new ArrayList<>();
        // Ids follow the adapter's current list, so they reflect active filters and search, not
        // every item on the server.
        for (ScheduleItem item : adapter.mMeetingsList) {
            ids.add(item.getId());
        }
        return ids;
    }

    protected ScheduleItem item(String id) {
        // An unknown id gives index -1, and get then throws instead of returning null.
        return adapter.mMeetingsList.get(ids().indexOf(id));
    }

    /** The item's row, bound afresh. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected View row(String id) {
        // The raw type lets the generic adapter accept any holder. A throwaway RecyclerView with a
        // layout manager is the parent used for inflation, and view type 0 is used for every item.
        // The row is never attached to the real list.
        RecyclerView.Adapter raw = adapter;
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        RecyclerView.ViewHolder holder = raw.createViewHolder(parent, 0);
        raw.bindViewHolder(holder, ids().indexOf(id));
        return holder.itemView;
    }

    /** Clicks, and lets ButterKnife take the next click even when the row is not on screen. */
    protected void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
        try {
            enableButterKnifeClicks();
        } catch (Exception e) {
            // Wraps the checked reflection exceptions in an AssertionError so callers need no
            // throws clause.
            throw new AssertionError(e);
        }
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected JsonObject meeting(long id) {
        return server.find("meetings", id);
    }

    protected Fragment top() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is treated as the top screen; null when there
        // are none.
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }
}
