package com.zenredor.ui;

import android.text.TextUtils;

import com.zenredor.App;
import com.zenredor.fragments.SortFragment;
import com.zenredor.util.model.GenericModel;
import com.zenredor.util.retrofit.models.AvailableFilter;

import java.util.Comparator;
import java.util.List;

/**
 * Orders list items the way their headers group them: by the selected sort key (the group order
 * of SortFragment.GROUP_FILTER, or the value under the key, items without one last), then by
 * title, alphabetically and ignoring case.
 */
public class AlphabeticThingComparator implements Comparator<GenericModel> {

    @Override
    public int compare(GenericModel a, GenericModel b) {
        AvailableFilter key = App.data.getSelectedListSortKey();
        int result = 0;
        if (SortFragment.GROUP_FILTER.equals(key)) {
            result = groupIndex(a, key.getGroupSortIds()) - groupIndex(b, key.getGroupSortIds());
        } else if (key != null) {
            result = compareValues(a.getFieldValue(key.getSearchFilterKey()).trim(), b.getFieldValue(key.getSearchFilterKey()).trim());
        }
        return result != 0 ? result : compareValues(a.getmTopTextView(), b.getmTopTextView());
    }

    /** The place of the item's first group in the order; items in none of them come last. */
    private static int groupIndex(GenericModel item, List<Long> groupIds) {
        if (groupIds != null) {
            for (int i = 0; i < groupIds.size(); i++) {
                if (!TextUtils.isEmpty(item.getGroupValue(groupIds.get(i)))) {
                    return i;
                }
            }
        }
        return Integer.MAX_VALUE / 2;
    }

    /** Empty values come last. */
    private static int compareValues(String a, String b) {
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) {
            return (TextUtils.isEmpty(a) ? 1 : 0) - (TextUtils.isEmpty(b) ? 1 : 0);
        }
        return a.compareToIgnoreCase(b);
    }
}
