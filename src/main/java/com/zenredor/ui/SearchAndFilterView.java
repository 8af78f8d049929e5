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

import org.greenrobot.eventbus.EventBus;

/**
 * The search box and filter button above a list. Typing posts ActionEventProgramSearchEvent with
 * the text; the buttons tell the listener.
 */
public class SearchAndFilterView extends LinearLayout {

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
    private SearchAndFilterListener listener;

    public SearchAndFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_search_and_filter, this, true);
        searchText = findViewById(R.id.search_text);
        searchCancel = findViewById(R.id.search_cancel);
        clearFilters = findViewById(R.id.clear_filters);
        filtersButton = findViewById(R.id.filters_button);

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

            @Override
            public void afterTextChanged(Editable s) {
                EventBus.getDefault().post(new ActionEventProgramSearchEvent(s.toString()));
            }
        });
        searchCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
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
        clearFilters.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClearFilters();
                }
            }
        });
        refreshFilterUI();
    }

    public void setSearchAndFilterListener(SearchAndFilterListener listener) {
        this.listener = listener;
    }

    /** The texts, and the clear button while any filter value is chosen. */
    public void refreshFilterUI() {
        searchText.setHint(App.data.getTranslation().searchPlaceholder);
        searchCancel.setText(App.data.getTranslation().utilCancel);
        filtersButton.setText(App.data.getTranslation().scheduleFilterScreenTitle);
        clearFilters.setText(App.data.getTranslation().scheduleFilterScreenClear);
        clearFilters.setVisibility(App.data.isAnyFilterValuesSelected() ? VISIBLE : GONE);
    }
}
