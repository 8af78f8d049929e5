/*
 * Lists every available list filter from App.data in sorted order. Each filter is an inflated
 * section with its name, a selection summary, and one checkbox per value labelled with its item
 * count. Ticks write straight into App.data's selected list filters and then refresh the
 * summaries, so the fragment keeps only view references. Summaries and sections are built in the
 * same loop, which lets entry i of selectionTexts match child i of filtersContainer.
 */
package com.zenredor.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.eventbus.action.ActionDoListFilterEvent;
import com.zenredor.util.FontContainer;
import com.zenredor.util.retrofit.models.AvailableFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The filters of the open list with their values and how many items have each. Checked values
 * go to App.data; "show results" or close posts ActionDoListFilterEvent and closes the screen.
 */
public class ListFilterFragment extends BaseFragmentNew {

    @Bind(R.id.list_filter_title)
    TextView title;
    @Bind(R.id.list_filter_container)
    LinearLayout filtersContainer;
    @Bind(R.id.list_filter_clear)
    TextView clearButton;
    @Bind(R.id.list_filter_show_results)
    Button showResultsButton;

    /**
     * Runs parallel to filtersContainer's children: entry i is the summary text of section i,
     * since both are added in the same iteration.
     */
    private final List<TextView> selectionTexts = new ArrayList<>();
    /**
     * Holds every value checkbox across all sections, so that clearing can untick them in one
     * pass.
     */
    private final List<CheckBox> checkBoxes = new ArrayList<>();

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_list_filter;
    }

    @Override
    public void setFragment() {
    }

    @Override
    public void initResources(View view) {
        ButterKnife.bind(this, view);
        FontContainer.setFont(App.latoBold, title);
        clearButton.setText(App.data.getTranslation().scheduleFilterScreenClear);
        showResultsButton.setText(App.data.getTranslation().scheduleFilterScreenShowResults);
        // The filters are copied into a new list before sorting, so the list App.data returns
        // keeps its order. The sort uses AvailableFilter's natural ordering.
        List<AvailableFilter> filters = new ArrayList<>(App.data.getAvailableListFilters());
        Collections.sort(filters);
        for (final AvailableFilter filter : filters) {
            View section = inflater.inflate(R.layout.item_list_filter, filtersContainer, false);
            ((TextView) section.findViewById(R.id.list_filter_name)).setText(filter.getName());
            selectionTexts.add((TextView) section.findViewById(R.id.list_filter_selection));
            LinearLayout values = (LinearLayout) section.findViewById(R.id.list_filter_values);
            for (final AvailableFilter.FilterValue value : filter.getValues()) {
                CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.item_list_filter_value, values, false);
                // For example, a value "Berlin" with count 12 reads "Berlin (12)".
                checkBox.setText(value.getValue() + " (" + value.getCount() + ")");
                // The box is checked before its listener is set, so restoring earlier choices
                // neither writes back nor triggers a refresh.
                checkBox.setChecked(App.data.hasSelectedListFilterValue(filter.getKey(), value.getValue()));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            App.data.addSelectedListFilterValue(filter.getKey(), value.getValue());
                        } else {
                            App.data.removeSelectedListFilterValue(filter.getKey(), value.getValue());
                        }
                        refreshSelection();
                    }
                });
                checkBoxes.add(checkBox);
                values.addView(checkBox);
            }
            // The section's tag holds the filter key, which refreshSelection reads to look up that
            // filter's chosen values.
            section.setTag(filter.getKey());
            filtersContainer.addView(section);
        }
        refreshSelection();
    }

    /** Each filter says "Any" or how many of its values are chosen. */
    private void refreshSelection() {
        for (int i = 0; i < filtersContainer.getChildCount(); i++) {
            String key = (String) filtersContainer.getChildAt(i).getTag();
            // A filter absent from the selection map counts as zero and reads "Any". One with two
            // ticked values reads "2" followed by the translated "selected" word.
            int count = App.data.getSelectedListFilters().containsKey(key) ? App.data.getSelectedListFilters().get(key).size() : 0;
            selectionTexts.get(i).setText(count == 0 ? App.data.getTranslation().scheduleFilterScreenAny
                    : count + " " + App.data.getTranslation().scheduleFilterScreenSelected);
        }
        // Clear stays disabled until at least one value is chosen in any filter.
        clearButton.setEnabled(App.data.getTotalSelectedListFiltersCount() > 0);
    }

    @OnClick(R.id.list_filter_clear)
    public void onClearClicked() {
        // Unticking a checked box fires its listener, which removes that value and refreshes the
        // summaries. Boxes that are already unchecked fire nothing.
        for (CheckBox checkBox : checkBoxes) {
            checkBox.setChecked(false);
        }
        App.data.clearSelectedListFilters();
        refreshSelection();
    }

    @OnClick({R.id.list_filter_show_results, R.id.list_filter_close})
    public void onShowResultsClicked() {
        // Posted before the pop, so the list applies the filters already stored in App.data. The
        // close button shares this handler.
        EventBus.getDefault().post(new ActionDoListFilterEvent());
        getMainFragmentActivity().popBackStack();
    }
}
