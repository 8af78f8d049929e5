/*
 * Loads the filters for a list type into App.data, then loads their value counts and merges them
 * onto those filters by key. It also runs a paged search whose request body collects the text
 * query, the group order, the page, the url parameters, the selected filters and the sort key.
 * Answers are posted as EventBus events. Every failure, whether a call error or an unsuccessful or
 * empty answer, posts a plain ApiCallFailedEvent. Both the facet merge and the per-item field
 * values read App.data's available filters, so getAvailableFilters has to have stored them first.
 */
package com.zenredor.networking;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenredor.App;
import com.zenredor.eventbus.ApiCallFailedEvent;
import com.zenredor.eventbus.filters.AvailableFacetsLoadedEvent;
import com.zenredor.eventbus.filters.AvailableFiltersLoadedEvent;
import com.zenredor.eventbus.filters.FilteredSearchCompleteEvent;
import com.zenredor.fragments.SortFragment;
import com.zenredor.util.model.GenericModel;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.AvailableFilter;
import com.zenredor.util.retrofit.models.BaseArrayModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The list filters of a list type, their value counts (facets), and the filtered, sorted search
 * over a list with the filters and sort key chosen in App.data. Answers arrive as EventBus events.
 */
public class ListFilterEndpoint {

    public static final String TAG = ListFilterEndpoint.class.getName();
    private static final ListFilterEndpoint instance = new ListFilterEndpoint();

    public static ListFilterEndpoint getInstance() {
        return instance;
    }

    public void getAvailableFilters(String typeId) {
        RetrofitApi.getInstance().getApiInterface().getListFilters(typeId).enqueue(new Callback<BaseArrayModel<AvailableFilter>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<AvailableFilter>> call, Response<BaseArrayModel<AvailableFilter>> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    EventBus.getDefault().post(new ApiCallFailedEvent());
                    return;
                }
                // Stored before the event is posted, so subscribers and a later getAvailableFacets
                // see these filters.
                App.data.setAvailableListFilters(response.body().data);
                EventBus.getDefault().post(new AvailableFiltersLoadedEvent());
            }

            @Override
            public void onFailure(Call<BaseArrayModel<AvailableFilter>> call, Throwable t) {
                Log.e(TAG, String.valueOf(t.getMessage()));
                EventBus.getDefault().post(new ApiCallFailedEvent());
            }
        });
    }

    /** Puts each value's count on the loaded filter of the same key. */
    public void getAvailableFacets(String typeId) {
        RetrofitApi.getInstance().getApiInterface().getListFacets(typeId).enqueue(new Callback<BaseArrayModel<AvailableFilter>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<AvailableFilter>> call, Response<BaseArrayModel<AvailableFilter>> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    EventBus.getDefault().post(new ApiCallFailedEvent());
                    return;
                }
                // Each facet is compared with every stored filter by key. For example, a facet
                // "city" replaces the values of the stored filter "city". A facet with no stored
                // filter of the same key is dropped, and a filter with no facet keeps its old
                // values.
                for (AvailableFilter facet : response.body().data) {
                    for (AvailableFilter filter : App.data.getAvailableListFilters()) {
                        if (filter.getKey().equals(facet.getKey())) {
                            filter.setValues(facet.getValues());
                        }
                    }
                }
                // The counts are written into the stored filter objects themselves, so the event
                // carries no data and subscribers read App.data.
                EventBus.getDefault().post(new AvailableFacetsLoadedEvent());
            }

            @Override
            public void onFailure(Call<BaseArrayModel<AvailableFilter>> call, Throwable t) {
                Log.e(TAG, String.valueOf(t.getMessage()));
                EventBus.getDefault().post(new ApiCallFailedEvent());
            }
        });
    }

    /**
     * One page of the list given by urlParams (its url's parameters, e.g. type_id), narrowed by the
     * text query and the chosen filters, ordered by the sort key, or by the group ids in
     * groupSortInfo ("3,7,12"). Each item keeps its values of the filter keys for the headers.
     */
    public void doSearchAndFiltersAndSort(String query, String groupSortInfo, Map<String, String> urlParams, int page) {
        Map<String, Object> body = new HashMap<>();
        body.put("search", query);
        body.put("group_id_order", groupSortInfo);
        body.put("page", page);
        body.put("params", urlParams);
        // The filters chosen in App.data at call time go into the body; the caller does not pass
        // them.
        body.put("filters", App.data.getSelectedListFilters());
        AvailableFilter sortKey = App.data.getSelectedListSortKey();
        // No sort key is sent when none is chosen or when group sorting is chosen; in the group
        // case, the order comes from group_id_order.
        if (sortKey != null && !SortFragment.GROUP_FILTER.equals(sortKey)) {
            body.put("sort", sortKey.getSearchFilterKey());
        }
        RetrofitApi.getInstance().getApiInterface().searchThings(body).enqueue(new Callback<BaseArrayModel<JsonObject>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<JsonObject>> call, Response<BaseArrayModel<JsonObject>> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    EventBus.getDefault().post(new ApiCallFailedEvent());
                    return;
                }
                Gson gson = new Gson();
                List<GenericModel> things = new ArrayList<>();
                for (JsonObject item : response.body().data) {
                    // Gson fills the model from the same item object that is then read field by
                    // field below.
                    GenericModel thing = gson.fromJson(item, GenericModel.class);
                    Map<String, String> values = new HashMap<>();
                    // The filters are read when the answer arrives, not when the search was sent.
                    for (AvailableFilter filter : App.data.getAvailableListFilters()) {
                        // Keyed by each filter's search key, and only primitive values are kept,
                        // as strings. For example, with filters city, size and tags, the item
                        // {"city":"Oslo","size":3,"tags":["a"]} gives city=Oslo and size=3; tags
                        // is left out, as is any field that is missing or null.
                        JsonElement value = item.get(filter.getSearchFilterKey());
                        if (value != null && value.isJsonPrimitive()) {
                            values.put(filter.getSearchFilterKey(), value.getAsString());
                        }
                    }
                    thing.setFieldValuesMap(values);
                    things.add(thing);
                }
                // Only this page's items are posted.
                EventBus.getDefault().post(new FilteredSearchCompleteEvent(things));
            }

            @Override
            public void onFailure(Call<BaseArrayModel<JsonObject>> call, Throwable t) {
                Log.e(TAG, String.valueOf(t.getMessage()));
                EventBus.getDefault().post(new ApiCallFailedEvent());
            }
        });
    }
}
