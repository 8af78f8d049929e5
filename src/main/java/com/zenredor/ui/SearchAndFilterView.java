/*
 * A horizontal bar that inflates its own layout into itself. It routes the user's input two ways.
 * Every change to the search text is posted on the default EventBus as a search event, and the
 * event class depends on the filter type. Focus and button clicks go to an optional listener. The
 * filter type, set through setFilterType, also decides in refreshFilterUI whether the sort and
 * clear buttons show. App.data supplies the texts and the filter state.
 */
package com.zenredor.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.eventbus.action.ActionEventProgramSearchEvent;
import com.zenredor.eventbus.action.ActionListSearchEvent;
import com.zenredor.eventbus.action.ActionScheduleSearchEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The search box and filter button above a list. Typing posts ActionEventProgramSearchEvent with
 * the text; the buttons tell the listener.
 */
public class SearchAndFilterView extends LinearLayout {

    /** Which list the view serves: what typing searches, and which filters count. */
    public enum FILTER_TYPE {EVENT_PROGRAM, SCHEDULE, LISTS}

    /**
     * Callbacks for the host screen; each one fires only if a listener has been set.
     */
    public interface SearchAndFilterListener {
        void onSearchClick();

        void onFiltersClick();

        void onSortClick();

        void onClearFilters();

        void onSearchCancel();
    }

    private final EditText searchText;
    private final TextView searchCancel;
    private final TextView clearFilters;
    private final TextView filtersButton;
    private final TextView sortButton;
    private final View progress;
    /**
     * Null until setSearchAndFilterListener is called; every callback checks for null, so taps
     * before then do nothing beyond the view's own changes.
     */
    private SearchAndFilterListener listener;
    /**
     * Read on every keystroke and in refreshFilterUI, so the type decides both the event posted
     * and which buttons show.
     */
    private FILTER_TYPE filterType = FILTER_TYPE.EVENT_PROGRAM;
    private boolean canBeGroupSorted;

    public SearchAndFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Attaching to this view puts the layout's children directly under it, and the lookups
        // below depend on that, so this must run first.
        LayoutInflater.from(context).inflate(R.layout.view_search_and_filter, this, true);
        searchText = findViewById(R.id.search_text);
        searchCancel = findViewById(R.id.search_cancel);
        clearFilters = findViewById(R.id.clear_filters);
        filtersButton = findViewById(R.id.filters_button);
        sortButton = findViewById(R.id.sort_button);
        progress = findViewById(R.id.search_progress);

        // Only gaining focus reacts: cancel appears and onSearchClick fires; losing focus leaves
        // cancel visible until it is tapped.
        searchText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchCancel.setVisibility(VISIBLE);
                    if (listener != null) {
                        listener.onSearchClick();
                    }
                }
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs after every edit, so typing "ab" in LISTS posts two list searches, "a" then
            // "ab"; the cancel button's setText("") also posts an empty search.
            @Override
            public void afterTextChanged(Editable s) {
                // [meetings] my schedule's search
                if (filterType == FILTER_TYPE.SCHEDULE) {
                    // Returning here keeps one event per edit, since the shared post below would
                    // otherwise follow.
                    EventBus.getDefault().post(new ActionScheduleSearchEvent(s.toString()));
                    return;
                }
                // Every type other than SCHEDULE and LISTS, that is EVENT_PROGRAM, gets the
                // program search event.
                EventBus.getDefault().post(filterType == FILTER_TYPE.LISTS ? new ActionListSearchEvent(s.toString())
                        : new ActionEventProgramSearchEvent(s.toString()));
            }
        });
        searchCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first posts an empty search, so the list resets before focus leaves and
                // the listener hears onSearchCancel.
                searchText.setText("");
                searchText.clearFocus();
                searchCancel.setVisibility(GONE);
                if (listener != null) {
                    listener.onSearchCancel();
                }
            }
        });
        filtersButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFiltersClick();
                }
            }
        });
        sortButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSortClick();
                }
            }
        });
        clearFilters.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClearFilters();
                }
            }
        });
        // Sets the texts and buttons for the default EVENT_PROGRAM type before any caller changes
        // it.
        refreshFilterUI();
    }

    public void setSearchAndFilterListener(SearchAndFilterListener listener) {
        this.listener = listener;
    }

    /**
     * Refreshes at once, or the sort and clear buttons would keep the previous type's state.
     */
    public void setFilterType(FILTER_TYPE filterType) {
        this.filterType = filterType;
        refreshFilterUI();
    }

    public void setCanBeGroupSorted(boolean canBeGroupSorted) {
        this.canBeGroupSorted = canBeGroupSorted;
    }

    /**
     * Counts characters as they are, so text of only spaces still counts as search text.
     */
    public boolean hasSearchText() {
        return searchText.length() > 0;
    }

    public String getSearchText() {
        return searchText.getText().toString();
    }

    /**
     * Progress is shown and hidden only by callers; nothing in this view toggles it.
     */
    public void showProgress() {
        progress.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progress.setVisibility(GONE);
    }

    /** The texts, the sort button of a directory list, and the clear button while any filter value is chosen. */
    public void refreshFilterUI() {
        // Translations are read again on each call, so calling this after they change updates
        // every label.
        searchText.setHint(App.data.getTranslation().searchPlaceholder);
        searchCancel.setText(App.data.getTranslation().utilCancel);
        filtersButton.setText(App.data.getTranslation().scheduleFilterScreenTitle);
        clearFilters.setText(App.data.getTranslation().scheduleFilterScreenClear);
        sortButton.setVisibility(filterType == FILTER_TYPE.LISTS ? VISIBLE : GONE);
        // For LISTS, any count above zero counts as selected; the other types ask whether any
        // filter value is selected.
        boolean anySelected = filterType == FILTER_TYPE.LISTS ? App.data.getTotalSelectedListFiltersCount() > 0
                : App.data.isAnyFilterValuesSelected();
        // [meetings] my schedule's filter values
        if (filterType == FILTER_TYPE.SCHEDULE) {
            // SCHEDULE replaces the earlier answer, so program filters chosen while in schedule
            // mode do not show the clear button.
            anySelected = App.data.isAnyScheduleFilterValuesSelected();
        }
        clearFilters.setVisibility(anySelected ? VISIBLE : GONE);
    }
}
