package com.zenredor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The search box and filter and sort buttons above a list; it reports to its listener. */
public class SearchAndFilterView extends FrameLayout {

    public enum FILTER_TYPE {LISTS}

    public interface SearchAndFilterListener {
        void onSearchClick();

        void onFiltersClick();

        void onSortClick();

        void onClearFilters();

        void onSearchCancel();
    }

    private SearchAndFilterListener listener;
    private FILTER_TYPE filterType;
    private boolean canBeGroupSorted;
    private String searchText;

    public SearchAndFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSearchAndFilterListener(SearchAndFilterListener listener) {
        this.listener = listener;
    }

    public void setFilterType(FILTER_TYPE filterType) {
        this.filterType = filterType;
    }

    public void setCanBeGroupSorted(boolean canBeGroupSorted) {
        this.canBeGroupSorted = canBeGroupSorted;
    }

    public void refreshFilterUI() {
    }

    public boolean hasSearchText() {
        return searchText != null && !searchText.isEmpty();
    }

    public String getSearchText() {
        return searchText;
    }

    public void showProgress() {
    }

    public void hideProgress() {
    }
}
