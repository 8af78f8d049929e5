/*
 * Builds one tappable row per sort key for the open list and marks the key stored in App.data as
 * selected. The rows come in this order: alphabetic (a null key), the group sort when the argument
 * allows it, then the available list filters in their natural order. A tap stores the row's key,
 * posts the sort event and leaves the screen.
 */
package com.zenredor.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.eventbus.action.ActionDoListSortEvent;
import com.zenredor.util.FontContainer;
import com.zenredor.util.Properties;
import com.zenredor.util.retrofit.models.AvailableFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The sort keys of the open list: A-Z (no key), its groups when the list can be group sorted
 * (ARGS_IS_GROUP_SORTED), and the loaded list filters. A tap stores the key in App.data, posts
 * ActionDoListSortEvent and closes the screen.
 */
public class SortFragment extends BaseFragmentNew {

    public static final String ARGS_IS_GROUP_SORTED = "ARGS_IS_GROUP_SORTED";
    /** The sort by the groups named in the list url's group_id_order; the list sets its ids. */
    public static final AvailableFilter GROUP_FILTER = new AvailableFilter("key_temp_group", "key_temp_group", "");

    @Bind(R.id.sort_title)
    TextView sortTitle;
    @Bind(R.id.sort_options)
    LinearLayout sortOptions;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_sort;
    }

    @Override
    public void setFragment() {
    }

    @Override
    public void initResources(View view) {
        ButterKnife.bind(this, view);
        FontContainer.setFont(App.latoBold, sortTitle);
        List<AvailableFilter> keys = new ArrayList<>();
        // The null key stands for alphabetic order.
        keys.add(null);
        if (getArguments() != null && getArguments().getBoolean(ARGS_IS_GROUP_SORTED)) {
            keys.add(GROUP_FILTER);
        }
        // The filters are sorted in a copy, so the list held by App.data keeps its own order.
        List<AvailableFilter> filters = new ArrayList<>(App.data.getAvailableListFilters());
        Collections.sort(filters);
        keys.addAll(filters);
        for (final AvailableFilter key : keys) {
            TextView option = (TextView) inflater.inflate(R.layout.item_sort_option, sortOptions, false);
            // The label depends on the key: null gets the alphabetic text, the group key gets the
            // group text, and any other filter shows its own name.
            option.setText(key == null ? getString(R.string.list_sort_alphabetic)
                    : GROUP_FILTER.equals(key) ? getString(R.string.list_sort_group) : key.getName());
            // If filter B is stored, only B's row matches by equals and takes the global colour.
            // The alphabetic row matches only when no key is stored.
            boolean selected = key == null ? App.data.getSelectedListSortKey() == null : key.equals(App.data.getSelectedListSortKey());
            option.setSelected(selected);
            if (selected) {
                option.setTextColor(Properties.getInstance().getGlobalColor());
            }
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The key is stored before the event is posted, so it is already in place when
                    // subscribers receive the event.
                    App.data.setSelectedListSortKey(key);
                    EventBus.getDefault().post(new ActionDoListSortEvent());
                    getMainFragmentActivity().popBackStack();
                }
            });
            sortOptions.addView(option);
        }
    }

    @OnClick(R.id.sort_close)
    public void onCloseClicked() {
        getMainFragmentActivity().popBackStack();
    }
}
