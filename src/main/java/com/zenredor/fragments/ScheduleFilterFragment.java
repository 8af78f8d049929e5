/*
 * Builds a filter screen for the schedule with two collapsible sections, status and date, and one
 * checkbox row for each value that App.data offers. Selections live in App.data, not in the views.
 * Each tap on a row changes that shared selection and then redraws every checkbox and summary
 * label from it, so the screen always mirrors App.data. initResources must add the rows before the
 * first refresh, because the refresh walks the rows already added. Leaving the screen posts an
 * ActionDoScheduleFilterEvent before going back.
 */
package com.zenredor.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.eventbus.action.ActionDoScheduleFilterEvent;
import com.zenredor.util.FontContainer;
import com.zenredor.util.UIUtils;

import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class ScheduleFilterFragment extends BaseFragmentNew {

    public static final String ARGS_NAME = "ARGS_NAME";
    public static final String ARGS_IMAGE_URL = "ARGS_IMAGE_URL";
    /**
     * Holds the one shared instance that getInstance creates on first use and hands out after
     * that.
     */
    private static ScheduleFilterFragment instance = null;

    @Bind(R.id.toolbar_title) TextView title;
    @Bind(R.id.filter_status_arrow_icon) ImageView arrowIconStatus;
    @Bind(R.id.filter_date_arrow_icon) ImageView arrowIconDate;
    @Bind(R.id.filter_item_name_status) TextView filterStatusName;
    @Bind(R.id.filter_item_status_selection_text) TextView filterStatusSelectionText;
    @Bind(R.id.filter_values_status_container) ViewGroup filterStatusValuesContainer;
    @Bind(R.id.filter_item_name_date) TextView filterDateName;
    @Bind(R.id.filter_item_date_selection_text) TextView filterDateSelectionText;
    @Bind(R.id.filter_values_date_container) ViewGroup filterDateValuesContainer;
    @Bind(R.id.clear_filters_button) TextView clearFiltersButton;
    @Bind(R.id.show_results_button) Button showResultsButton;

    /**
     * Shared by every row: the row's tag holds the filter name ("status" or "date"), and its
     * checkbox's tag holds the raw value, set in populateFilterValues.
     */
    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String name = (String) view.getTag();
            CheckBox check = (CheckBox) view.findViewById(R.id.filter_value_checkbox);
            String filterValue = (String) check.getTag();
            // Toggles membership in App.data instead of reading the checkbox state, so the stored
            // selection stays the single source; the refresh below then re-checks the boxes to
            // match.
            if (App.data.hasScheduleFilterValueSelected(name, filterValue)) {
                App.data.removeScheduleFilterValue(name, filterValue);
            } else {
                App.data.addSelectedScheuleFilterValue(name, filterValue);
            }
            refreshSelectedFilters();
            refreshClearButton();
        }
    };

    /**
     * Lazily creates the fragment on the first call, so every later call returns the same object
     * and its bound views.
     */
    public static ScheduleFilterFragment getInstance() {
        if (instance == null) {
            instance = new ScheduleFilterFragment();
        }
        return instance;
    }

    @Override
    public void initResources(View view) {
        // Pushes translated labels into the views, adds the value rows, syncs checkboxes and
        // summaries with the stored selection, then sets the clear button's visibility.
        FontContainer.setFont(App.latoBold, title, filterStatusName, filterStatusSelectionText, filterDateName, filterDateSelectionText, clearFiltersButton);
        title.setText(App.data.getTranslation().scheduleFilterScreenTitle);
        filterStatusName.setText(App.data.getTranslation().scheduleFilterScreenStatus);
        filterStatusSelectionText.setText(App.data.getTranslation().scheduleFilterScreenAny);
        filterDateName.setText(App.data.getTranslation().scheduleFilterScreenDate);
        filterDateSelectionText.setText(App.data.getTranslation().scheduleFilterScreenAny);
        clearFiltersButton.setText(App.data.getTranslation().scheduleFilterScreenClear);
        showResultsButton.setText(App.data.getTranslation().scheduleFilterScreenShowResults);
        UIUtils.setCompoundDrawablesGlobalTint(clearFiltersButton);
        UIUtils.setBackgroundDrawableGlobalTint(showResultsButton);
        populateFilterValues();
        refreshSelectedFilters();
        refreshClearButton();
        // toggle both sections once so their arrows match the initial visibility
        onStatusClick();
        onDateClick();
    }

    /**
     * Inflates one item_schedule_filter_value row for each value under the "status" and "date"
     * keys of App.data's filter values, adding rows in set iteration order.
     */
    private void populateFilterValues() {
        Map<String, Set<String>> filterValues = App.data.getScheduleFilterValues();
        Set<String> statusValues = filterValues.get("status");
        Set<String> dateValues = filterValues.get("date");
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (String value : statusValues) {
            View itemView = inflater.inflate(R.layout.item_schedule_filter_value, null);
            itemView.setTag("status");
            itemView.setOnClickListener(filterClickListener);
            CheckBox check = (CheckBox) itemView.findViewById(R.id.filter_value_checkbox);
            // Status checkboxes show a translated label, so the raw value is kept in the tag for
            // lookups.
            check.setText(resolveStatusName(value));
            check.setTag(value);
            FontContainer.setFont(App.latoRegular, check);
            // Each status row is tinted with the track colour App.data gives for that value, while
            // date rows below use the global tint.
            UIUtils.setCheckboxTint(check, App.data.getTrackColor(value));
            filterStatusValuesContainer.addView(itemView);
        }
        for (String value : dateValues) {
            View itemView = inflater.inflate(R.layout.item_schedule_filter_value, null);
            itemView.setTag("date");
            itemView.setOnClickListener(filterClickListener);
            CheckBox check = (CheckBox) itemView.findViewById(R.id.filter_value_checkbox);
            // Date rows use the raw value as both the label and the tag.
            check.setText(value);
            check.setTag(value);
            FontContainer.setFont(App.latoRegular, check);
            UIUtils.setCheckboxGlobalTint(check);
            filterDateValuesContainer.addView(itemView);
        }
    }

    /**
     * Maps the three known status values to translated labels; any other value, including
     * differences in case, falls through to the literal "no Value".
     */
    private String resolveStatusName(String value) {
        switch (value) {
            case "pending": return App.data.getTranslation().meetingsPending;
            case "accepted": return App.data.getTranslation().meetingsScheduled;
            case "awaiting response": return App.data.getTranslation().awaitingResponseText;
        }
        return "no Value";
    }

    @OnClick({R.id.button_close, R.id.go_back_button})
    public void onBackClicked(View v) {
        // The event is posted before going back, so subscribers hear of it while this fragment is
        // still the one on screen.
        EventBus.getDefault().post(new ActionDoScheduleFilterEvent());
        MainFragmentActivity.getInstance().onBackPressed();
    }

    /**
     * Rebuilds checkbox states and summary labels from App.data; a missing set for a key is
     * treated like an empty one, so every box in that section is unchecked.
     */
    private void refreshSelectedFilters() {
        Map<String, Set<String>> selectedFilterValues = App.data.getSelectedScheduleFilterValues();
        Set<String> statusSelectedValues = selectedFilterValues.get("status");
        for (int i=0; i< filterStatusValuesContainer.getChildCount(); i++) {
            View rowView = filterStatusValuesContainer.getChildAt(i);
            CheckBox check = (CheckBox) rowView.findViewById(R.id.filter_value_checkbox);
            // Status rows must match on the tag, because their visible text is a translation.
            String value = (String) check.getTag();
            if (statusSelectedValues == null) {
                check.setChecked(false);
            } else {
                check.setChecked(statusSelectedValues.contains(value));
            }
        }
        if (statusSelectedValues == null || statusSelectedValues.isEmpty()) {
            filterStatusSelectionText.setText(App.data.getTranslation().scheduleFilterScreenAny);
        } else {
            // For example, two selected statuses show "2 " followed by the translated "selected"
            // word.
            filterStatusSelectionText.setText(statusSelectedValues.size() + " " + App.data.getTranslation().scheduleFilterScreenSelected);
        }

        Set<String> dateSelectedValues = selectedFilterValues.get("date");
        for (int i=0; i< filterDateValuesContainer.getChildCount(); i++) {
            View rowView = filterDateValuesContainer.getChildAt(i);
            CheckBox check = (CheckBox) rowView.findViewById(R.id.filter_value_checkbox);
            // Date rows match on the checkbox text, which equals the raw value because
            // populateFilterValues set both to the same string.
            String value = check.getText().toString();
            if (dateSelectedValues == null) {
                check.setChecked(false);
            } else {
                check.setChecked(dateSelectedValues.contains(value));
            }
        }
        if (dateSelectedValues == null || dateSelectedValues.isEmpty()) {
            filterDateSelectionText.setText(App.data.getTranslation().scheduleFilterScreenAny);
        } else {
            filterDateSelectionText.setText(dateSelectedValues.size() + " " + App.data.getTranslation().scheduleFilterScreenSelected);
        }
    }

    /**
     * Clears every selection in App.data, then redraws, which resets both summaries to "any" and
     * hides this button.
     */
    @OnClick(R.id.clear_filters_button)
    public void onClearFiltersClick() {
        App.data.clearAllScheduleFilterValues();
        refreshSelectedFilters();
        refreshClearButton();
    }

    /**
     * Toggles the status section: if it is visible it becomes GONE with the plain arrow, and any
     * other state, INVISIBLE included, becomes VISIBLE with the down arrow.
     */
    @OnClick(R.id.filter_item_name_status)
    public void onStatusClick() {
        if (filterStatusValuesContainer.getVisibility() == View.VISIBLE) {
            filterStatusValuesContainer.setVisibility(View.GONE);
            arrowIconStatus.setImageResource(R.drawable.arrow);
        } else {
            filterStatusValuesContainer.setVisibility(View.VISIBLE);
            arrowIconStatus.setImageResource(R.drawable.arrow_down_icon);
        }
    }

    /**
     * Same toggle as onStatusClick, applied to the date section and its arrow.
     */
    @OnClick(R.id.filter_item_name_date)
    public void onDateClick() {
        if (filterDateValuesContainer.getVisibility() == View.VISIBLE) {
            filterDateValuesContainer.setVisibility(View.GONE);
            arrowIconDate.setImageResource(R.drawable.arrow);
        } else {
            filterDateValuesContainer.setVisibility(View.VISIBLE);
            arrowIconDate.setImageResource(R.drawable.arrow_down_icon);
        }
    }

    /**
     * The clear button is shown only while App.data reports at least one selected value in any
     * filter.
     */
    private void refreshClearButton() {
        clearFiltersButton.setVisibility(App.data.isAnyScheduleFilterValuesSelected() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getLayoutResource() {
        // Layout that must contain every view id bound with @Bind above.
        return R.layout.fragment_schedule_filter;
    }

    @Override
    public void setFragment() {

    }
}
