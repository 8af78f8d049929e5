/*
 * Builds a checkbox for each value of every non-empty program filter held in App.data, grouped
 * under one header per filter. Each tick or untick writes straight into App.data's selected
 * values, so the fragment holds no selection of its own. Clearing empties that selection and
 * rebuilds the boxes. Both the show-results and close buttons post ActionDoEventProgramFilterEvent
 * before leaving, so the program reads a choice that is already stored.
 */
package com.zenredor.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.eventbus.action.ActionDoEventProgramFilterEvent;
import com.zenredor.util.FontContainer;
import com.zenredor.util.model.AppData;

import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * The program's filter: the tracks and the tags' values found in the program, each a checkbox.
 * Closing it posts ActionDoEventProgramFilterEvent so the program applies the choice.
 */
public class EventFilterFragment extends BaseFragmentNew {

    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    @Bind(R.id.clear_filters_button)
    TextView clearFiltersButton;
    @Bind(R.id.show_results_button)
    TextView showResultsButton;
    @Bind(R.id.filter_values_container)
    LinearLayout filterValuesContainer;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_event_filter;
    }

    @Override
    public void setFragment() {
    }

    @Override
    public void initResources(View view) {
        toolbarTitle.setText(App.data.getTranslation().scheduleFilterScreenTitle);
        clearFiltersButton.setText(App.data.getTranslation().scheduleFilterScreenClear);
        showResultsButton.setText(App.data.getTranslation().scheduleFilterScreenShowResults);
        FontContainer.setFont(App.latoBold, toolbarTitle);
        showValues();
    }

    private void showValues() {
        // Old views are removed first because onClearClick calls this again. Without that, every
        // section would be appended a second time.
        filterValuesContainer.removeAllViews();
        for (Map.Entry<String, Set<String>> filter : App.data.getEventFilterValues().entrySet()) {
            // A filter with no values gets no header and no boxes.
            if (filter.getValue().isEmpty()) {
                continue;
            }
            TextView header = new TextView(getContext());
            // The track filter gets a localized header, while any other filter shows its key as
            // the header.
            header.setText(AppData.FILTER_TRACK.equals(filter.getKey()) ? getString(R.string.event_filter_track) : filter.getKey());
            FontContainer.setFont(App.latoBold, header);
            filterValuesContainer.addView(header);
            for (final String value : filter.getValue()) {
                final String key = filter.getKey();
                CheckBox checkBox = new CheckBox(getContext());
                checkBox.setText(value);
                // The checked state is set before the listener is attached, so restoring earlier
                // choices does not write them back into App.data.
                checkBox.setChecked(App.data.hasFilterValueSelected(key, value));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            App.data.addSelectedFilterValue(key, value);
                        } else {
                            App.data.removeFilterValue(key, value);
                        }
                    }
                });
                filterValuesContainer.addView(checkBox);
            }
        }
    }

    @OnClick(R.id.clear_filters_button)
    public void onClearClick() {
        // The stored values are emptied first, so the rebuild in showValues draws every box
        // unchecked.
        App.data.clearAllFilterValues();
        showValues();
    }

    @OnClick({R.id.show_results_button, R.id.button_close})
    public void onCloseClick() {
        // Posted before the pop, so the program applies the selection while it is still in
        // App.data.
        EventBus.getDefault().post(new ActionDoEventProgramFilterEvent());
        popActivityBackStack();
    }
}
