/*
 * Describes one search filter from the API: its id, key, display name and display order, plus the
 * selectable values with their result counts. equals and hashCode use the id and key pair. Sorting
 * uses order ascending for filters and count descending for values, so equality and sort position
 * are independent of each other.
 */
package com.zenredor.util.retrofit.models;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class AvailableFilter implements Serializable, Comparable<AvailableFilter>, IFilter {

    @Expose
    @SerializedName("search_filter_id")
    private String id;
    @Expose
    @SerializedName("search_filter_key")
    private String searchFilterKey;
    @Expose
    @SerializedName("search_filter")
    private String searchFilter;
    @Expose
    @SerializedName("order")
    private int order;
    @Expose
    @SerializedName("values")
    private List<FilterValue> values;

    /**
     * Marked transient, so both Gson and Java serialization skip it; it only gets a value through
     * setGroupSortIds.
     */
    private transient List<Long> groupSortIds;

    public AvailableFilter() {
    }

    public AvailableFilter(String id, String searchFilterKey, String searchFilter) {
        this.id = id;
        this.searchFilterKey = searchFilterKey;
        this.searchFilter = searchFilter;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSearchFilterKey() {
        return searchFilterKey;
    }

    public void setSearchFilterKey(String searchFilterKey) {
        this.searchFilterKey = searchFilterKey;
    }

    public String getSearchFilter() {
        return searchFilter;
    }

    public void setSearchFilter(String searchFilter) {
        this.searchFilter = searchFilter;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getName() {
        return searchFilter;
    }

    public String getKey() {
        return searchFilterKey;
    }

    /**
     * Never returns null. When values is unset, as after the three-argument constructor, it
     * returns an immutable empty list, and adding to that list throws.
     */
    public List<FilterValue> getValues() {
        return (values == null) ? Collections.<FilterValue>emptyList() : values;
    }

    public void setValues(List<FilterValue> values) {
        this.values = values;
    }

    public List<Long> getGroupSortIds() {
        return groupSortIds;
    }

    public void setGroupSortIds(List<Long> groupSortIds) {
        this.groupSortIds = groupSortIds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AvailableFilter)) return false;

        AvailableFilter filter = (AvailableFilter) o;

        // id and key must both be non-null, here and in hashCode, or these calls throw
        // NullPointerException.
        if (!getId().equals(filter.getId())) return false;
        return getSearchFilterKey().equals(filter.getSearchFilterKey());

    }

    @Override
    public int hashCode() {
        int result = getId().hashCode();
        result = 31 * result + getSearchFilterKey().hashCode();
        return result;
    }

    @Override
    public int compareTo(@NonNull AvailableFilter another) {
        return this.order - another.order;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing AvailableFilter. Equality
     * and hashing use only value and ignore count.
     */
    public class FilterValue implements Serializable, Comparable<FilterValue> {
        @Expose
        @SerializedName("value")
        private String value;
        @Expose
        @SerializedName("count")
        private int count;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof FilterValue)) return false;

            FilterValue value1 = (FilterValue) o;

            return getValue().equals(value1.getValue());

        }

        @Override
        public int hashCode() {
            return getValue().hashCode();
        }

        @Override
        public int compareTo(@NonNull FilterValue another) {
            return another.count - this.count;
        }
    }
}
