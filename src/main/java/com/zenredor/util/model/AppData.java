package com.zenredor.util.model;

import com.zenredor.util.retrofit.models.AvailableFilter;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.UserLogged;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app-wide store behind {@code App.data}: the logged-in user, the current event and its
 * translations, and what the screens cache. App saves it with saveDataAsync().
 */
public class AppData {

    private UserLogged user;
    private Container container;
    private Translation translation = new Translation();

    public UserLogged getUser() {
        return user;
    }

    public void setUser(UserLogged user) {
        this.user = user;
    }

    public Container getContainer() {
        return container;
    }

    public void setContainer(Container container) {
        this.container = container;
    }

    public Translation getTranslation() {
        return translation;
    }

    public void setTranslation(Translation translation) {
        this.translation = translation;
    }

    // [lists] the directory lists: items and featured items per list url, the filters of the
    // open list type, the chosen filter values (key -> values) and the sort key

    private Map<String, List<GenericModel>> thingsLists = new HashMap<>();
    private Map<String, List<GenericModel>> featuredThingsLists = new HashMap<>();
    private List<AvailableFilter> availableListFilters = new ArrayList<>();
    private Map<String, Set<String>> selectedListFilters = new HashMap<>();
    private AvailableFilter selectedListSortKey;

    /** The cached items of a list, never null; callers change it in place. */
    public List<GenericModel> getThingsList(String key) {
        if (!thingsLists.containsKey(key)) {
            thingsLists.put(key, new ArrayList<GenericModel>());
        }
        return thingsLists.get(key);
    }

    /** The cached featured (premium) items of a list, never null; callers change it in place. */
    public List<GenericModel> getFeaturedThingsList(String key) {
        if (!featuredThingsLists.containsKey(key)) {
            featuredThingsLists.put(key, new ArrayList<GenericModel>());
        }
        return featuredThingsLists.get(key);
    }

    public List<AvailableFilter> getAvailableListFilters() {
        return availableListFilters;
    }

    public void setAvailableListFilters(List<AvailableFilter> filters) {
        this.availableListFilters = filters == null ? new ArrayList<AvailableFilter>() : filters;
    }

    public Map<String, Set<String>> getSelectedListFilters() {
        return selectedListFilters;
    }

    public boolean hasSelectedListFilterValue(String key, String value) {
        return selectedListFilters.containsKey(key) && selectedListFilters.get(key).contains(value);
    }

    public void addSelectedListFilterValue(String key, String value) {
        if (!selectedListFilters.containsKey(key)) {
            selectedListFilters.put(key, new LinkedHashSet<String>());
        }
        selectedListFilters.get(key).add(value);
    }

    public void removeSelectedListFilterValue(String key, String value) {
        if (selectedListFilters.containsKey(key)) {
            selectedListFilters.get(key).remove(value);
            if (selectedListFilters.get(key).isEmpty()) {
                selectedListFilters.remove(key);
            }
        }
    }

    public void clearSelectedListFilters() {
        selectedListFilters.clear();
    }

    /** The number of chosen values over all filters. */
    public int getTotalSelectedListFiltersCount() {
        int count = 0;
        for (Set<String> values : selectedListFilters.values()) {
            count += values.size();
        }
        return count;
    }

    public AvailableFilter getSelectedListSortKey() {
        return selectedListSortKey;
    }

    public void setSelectedListSortKey(AvailableFilter selectedListSortKey) {
        this.selectedListSortKey = selectedListSortKey;
    }
}
