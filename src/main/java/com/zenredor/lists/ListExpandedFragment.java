/*
 * Shows one server-defined list of things in a RecyclerView with sticky headers and loads further
 * pages as the user scrolls. initResources reads the list URL from the arguments, splits its query
 * into stored parameters, first fetches the promoted premium items, and then loads the plain list.
 * Unfiltered browsing pages through getData into the list cached in App.data for this URL.
 * Searches, filters and non-group sorts go through ListFilterEndpoint, and their answers arrive
 * later as EventBus events. The page counters, the listEmpty flag and the pageLoading flag are
 * shared by the scroll listener and every response handler, and they decide when another page may
 * be requested.
 */
package com.zenredor.lists;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.eventbus.ApiCallFailedEvent;
import com.zenredor.eventbus.action.ActionDoListFilterEvent;
import com.zenredor.eventbus.action.ActionDoListSortEvent;
import com.zenredor.eventbus.action.ActionEventProgramSearchEvent;
import com.zenredor.eventbus.action.ActionHideKeyboard;
import com.zenredor.eventbus.action.ActionListSearchEvent;
import com.zenredor.eventbus.filters.AvailableFacetsLoadedEvent;
import com.zenredor.eventbus.filters.AvailableFiltersLoadedEvent;
import com.zenredor.eventbus.filters.FilteredSearchCompleteEvent;
import com.zenredor.exhibitors.ExhibitorFragment;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.fragments.EventFilterFragment;
import com.zenredor.fragments.ListFilterFragment;
import com.zenredor.fragments.SortFragment;
import com.zenredor.networking.ListFilterEndpoint;
import com.zenredor.profile.ThingPopupFragment;
import com.zenredor.ui.AlphabeticThingComparator;
import com.zenredor.ui.SearchAndFilterView;
import com.zenredor.util.Properties;
import com.zenredor.util.UIUtils;
import com.zenredor.util.model.GenericModel;
import com.zenredor.util.retrofit.NoInternetException;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListExpandedFragment extends BaseFragmentNew implements SearchAndFilterView.SearchAndFilterListener {

    public static final String URL_PART_TYPE_ID = "type_id";
    public static final String URL_PART_GROUP_SORTING = "group_id_order";
    public static final String URL_PART_PAGE_NUMBER = "page";

    /**
     * List endpoint from the "url" argument; it is also the key under which App.data caches this
     * list's things and featured things.
     */
    public String url = "";
    public String layout = "";
    /**
     * One-based page for getData and doFilteredSearch; reset to 1 whenever the query, filters or
     * sort change, and raised by the scroll listener.
     */
    public int page = 1;
    /**
     * Page for getOldSearchData, raised together with page on scroll but reset only by searchData
     * and onSearchAction.
     */
    public int searchPage = 1;
    public String searchText = "";

    private Animation pulse;
    /**
     * Accumulates filtered-search pages; onFilteredSearchComplete appends each page and re-sorts
     * the whole list, so it must be cleared before a new query starts at page 1.
     */
    private List<GenericModel> searchResultsList = new ArrayList<>();
    /**
     * Ids parsed from the comma-separated group_id_order query value, in URL order, and handed to
     * SortFragment.GROUP_FILTER.
     */
    private List<Long> groupSortIds = new ArrayList<>();
    /**
     * True when the last page answered had no items; the scroll listener then stops requesting
     * further pages.
     */
    private boolean listEmpty = false;
    /**
     * Set while a page that scrolling asked for is loading, so further scroll events wait for its
     * answer instead of asking for the pages after it.
     */
    private boolean pageLoading = false;
    private AlphabeticThingComparator alphabeticThingComparator = new AlphabeticThingComparator();
    private String listTypeId;
    private String title;
    /**
     * Query parameters of the list URL minus those in URL_PARTS_IGNORED; sent with every filtered
     * search so that it targets the same list.
     */
    private Map<String, String> storedUrlParams = new HashMap<>();

    @Bind(R.id.attendee_list_rv)
    RecyclerView listExpandedRv;
    @Bind(R.id.activity_main_loading_edge_iv)
    ImageView activityMainLoadingEdgeIv;
    @Bind(R.id.activity_main_loading_dot_iv)
    ImageView activityMainLoadingDotIv;
    @Bind(R.id.attendee_list_pb)
    ProgressBar listExpandProgress;
    @Bind(R.id.loading_animation_fl)
    FrameLayout loadingAnimationFl;
    public ListExpandedAdapter listExpandedAdapter;
    @Bind(R.id.search_clear_button)
    ImageButton searchClearButton;
    @Bind(R.id.search_et)
    EditText searchEt;
    @Bind(R.id.search_pb)
    ProgressBar listSearchPb;
    @Bind(R.id.search_container)
    ViewGroup searchContainer;
    @Bind(R.id.toolbar_back_arrow_container)
    LinearLayout toolbarBackArrowLl;
    @Bind(R.id.top_toolbar_clear_search)
    ImageButton clearSearchButton;
    @Bind(R.id.global_search)
    EditText globalSearch;
    @Bind(R.id.top_toolbar_search_cancel_button)
    TextView searchCancelButton;

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.search_and_filter_view)
    SearchAndFilterView searchAndFilterView;
    @Bind(R.id.search_top_container)
    View searchTopContainer;

    /**
     * Created in initResources before initSearchToolbar runs, because both search watchers
     * debounce through it.
     */
    Handler searchHandler;

    Runnable searchRunnable;

    Runnable toolbarSearchRunnable;

    private boolean canBeGroupSorted;
    private int loadedPremiumItemsCount;
    private int pastVisiblesItems;
    private int visibleItemCount;
    private int totalItemCount;
    public LinearLayoutManager mLayoutManager;
    private StickyRecyclerHeadersDecoration headersDecor;

    /**
     * Parameters left out of storedUrlParams: group ordering travels separately as groupSortInfo,
     * and the page is sent as its own argument.
     */
    private static final List<String> URL_PARTS_IGNORED = new ArrayList<String>() {{
        add(URL_PART_GROUP_SORTING);
        add(URL_PART_PAGE_NUMBER);
    }};
    public static final String TAG = ListExpandedFragment.class.getName();

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_list_expanded;
    }

    @Override
    public void setFragment() {

    }

    @Override
    public void initResources(View view) {
        ButterKnife.bind(this, view);
        // Every later step depends on url and layout, so they are read before anything else;
        // processUrlAndStoreParams below needs url.
        this.url = getArguments().getString("url");
        this.layout = getArguments().getString("layout");
        title = getArguments().getString("name");
        page = 1;
        processUrlAndStoreParams();
        searchAndFilterView.setCanBeGroupSorted(canBeGroupSorted);
        searchAndFilterView.refreshFilterUI();
        // Starts each opening of the list with no filters selected, and picks group order as the
        // default sort when the URL allows it.
        App.data.clearSelectedListFilters();

        if (canBeGroupSorted) {
            SortFragment.GROUP_FILTER.setGroupSortIds(groupSortIds);
            App.data.setSelectedListSortKey(SortFragment.GROUP_FILTER);
        } else {
            App.data.setSelectedListSortKey(null);
        }
        // The pulsing edge image is the loading indicator until the first response hides
        // loadingAnimationFl; onStop stops the animation.
        pulse = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);
        activityMainLoadingEdgeIv.setVisibility(View.VISIBLE);
        activityMainLoadingEdgeIv.startAnimation(pulse);

        // Reads the text at run time rather than when it was posted, so the debounced search
        // always uses the latest input.
        this.searchRunnable = new Runnable() {
            @Override
            public void run() {
                searchText = searchEt.getText().toString();
                searchData();
            }
        };
        this.searchHandler = new Handler();
        searchEt.setHint(App.data.getTranslation().exhibitorListSearchForName);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any change cancels a pending search. With three or more characters a new one
                // runs 1000 ms later; an empty field reloads page 1 of the plain list at once; one
                // or two characters start nothing.
                searchClearButton.setVisibility(TextUtils.isEmpty(charSequence) ? View.INVISIBLE : View.VISIBLE);
                if (searchHandler != null) {
                    searchHandler.removeCallbacks(searchRunnable);
                }
                if (charSequence.toString().length() >= 3) {
                    searchHandler.postDelayed(searchRunnable, 1000);
                } else if (charSequence.toString().length() == 0) {
                    page = 1;
                    getData();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // The adapter begins with whatever App.data already holds for this URL, so cached items
        // show before the network answers.
        listExpandedAdapter = new ListExpandedAdapter(getActivity(),
                App.data.getThingsList(this.url),
                this.layout,
                new ListExpandedAdapter.OnListExpandedAdapterListener() {
                    @Override
                    public void onItemPressed(int position) {
                        // Exhibitor rows open the exhibitor page, and attendee and product rows
                        // open the popup with swipe buttons; rows of any other layout do nothing
                        // when pressed.
                        if (layout.equalsIgnoreCase("exhibitor_list")) {
                            ExhibitorFragment fragment = new ExhibitorFragment();
                            Bundle bundle = new Bundle();
                            bundle.putLong("USER_ID", listExpandedAdapter.getItem(position).getmUserId());
                            bundle.putString("layout", layout);
                            bundle.putString("name", listExpandedAdapter.getItem(position).getmTopTextView());
                            bundle.putBoolean("BUNDLE_ARTIFICIAL_MATCH", true);
                            fragment.setArguments(bundle);
                            getMainFragmentActivity().addFragment(fragment, bundle, ExhibitorFragment.class.getName(), "Right", "Right");
                        } else if (layout.equalsIgnoreCase("attendee_list") ||
                                layout.equalsIgnoreCase("product_list")) {
                            ThingPopupFragment fragment = new ThingPopupFragment();
                            Bundle bundle = new Bundle();
                            // Guards against a position that is no longer in the adapter, for
                            // example after the list was replaced while the tap was pending.
                            if (listExpandedAdapter.getItemCount() > position) {
                                bundle.putLong("USER_ID", listExpandedAdapter.getItem(position).getmUserId());
                                bundle.putString("layout", layout);
                                bundle.putString("name", listExpandedAdapter.getItem(position).getmTopTextView());
                                bundle.putBoolean("BUNDLE_SHOW_SWIPE_BUTTONS", true);
                                bundle.putBoolean("BUNDLE_ARTIFICIAL_MATCH", true);
                                fragment.setArguments(bundle);
                                getMainFragmentActivity().addFragment(fragment, bundle, ThingPopupFragment.class.getName(), "Right", "Right");
                            }
                        }
                    }
                });
        // initResources set the sort key just above, so in the group-sortable case the key is
        // GROUP_FILTER when these flags are read.
        if (canBeGroupSorted) {
            listExpandedAdapter.setSorted(!(App.data.getSelectedListSortKey() == null));
            listExpandedAdapter.setGroupSorted("key_temp_group".equals(App.data.getSelectedListSortKey().getKey()));
        }

        listExpandedRv.setAdapter(listExpandedAdapter);
        mLayoutManager = new LinearLayoutManager(getActivity());
        listExpandedRv.setLayoutManager(mLayoutManager);
        // The decoration draws headers from the adapter it is given, so it must wrap the same
        // adapter that the RecyclerView shows.
        headersDecor = new StickyRecyclerHeadersDecoration(listExpandedAdapter);
        listExpandedRv.addItemDecoration(headersDecor);
        // Refresh the sticky headers once the list has been laid out
        listExpandedRv.post(new Runnable() {
            @Override
            public void run() {
                listExpandedRv.invalidateItemDecorations();
                headersDecor.invalidateHeaders();
            }
        });
        // Infinite scrolling: only downward scrolls are checked, and a page is requested when the
        // last item is on screen.
        listExpandedRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    // The sum gives the position just past the last visible row. For example, with
                    // 10 children shown from position 40 and 50 items in total, 40 + 10 >= 50, so
                    // the next page is loaded.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        // pageLoading is cleared by whichever response or failure handler runs
                        // next, so at most one scroll-driven page is requested at a time.
                        if (!listEmpty && !pageLoading) {
                            pageLoading = true;
                            ++page;
                            ++searchPage;
                            loadDataOrSearchData();
                        }
                    }
                }
            }
        });
        // getFeaturedThingsData goes on to load the main list once the promoted items have
        // arrived, or once they have failed.
        getFeaturedThingsData();
        getFilters();
        searchAndFilterView.setSearchAndFilterListener(this);
        searchAndFilterView.setFilterType(SearchAndFilterView.FILTER_TYPE.LISTS);
        searchAndFilterView.refreshFilterUI();

        // Must run after searchHandler has been created above, because the toolbar watcher posts
        // to it.
        initSearchToolbar();
    }

    /**
     * Chooses the source for the current page: getData when there is no search text, no filters
     * and the sort is either none or group order, which the plain URL already applies; otherwise a
     * server-side filtered search.
     */
    private void loadDataOrSearchData() {
        listExpandedAdapter.setSorted(!(App.data.getSelectedListSortKey() == null));
        boolean isSearching = searchAndFilterView.hasSearchText();
        boolean hasFilters = App.data.getTotalSelectedListFiltersCount() > 0;
        if (!isSearching && !hasFilters && (App.data.getSelectedListSortKey() == null ||
                SortFragment.GROUP_FILTER.equals(App.data.getSelectedListSortKey()))) {
            getData();
        } else {
            doFilteredSearch(searchAndFilterView.getSearchText());
        }
    }

    /**
     * Example: for "...?type_id=5&group_id_order=3,1&page=2", listTypeId is "5", groupSortIds is
     * [3, 1] and storedUrlParams is {type_id=5}.
     */
    private void processUrlAndStoreParams() {
        // Computed before parsing, so the group sort flag still holds if parsing throws below.
        canBeGroupSorted = canBeGroupSorted();
        try {
            Uri uri = Uri.parse(url);
            listTypeId = uri.getQueryParameter(URL_PART_TYPE_ID);
            Set<String> parameterNames = uri.getQueryParameterNames();
            if (canBeGroupSorted) {
                // A value that is not a comma-separated list of longs throws here, and the catch
                // block then skips the rebuild of storedUrlParams below.
                String groupSortIdItems[] = uri.getQueryParameter(URL_PART_GROUP_SORTING).split(",");
                groupSortIds.clear();
                for (String groupSortId : groupSortIdItems) {
                    groupSortIds.add(Long.parseLong(groupSortId));
                }
            }
            // Rebuilt from scratch so that calling this again does not keep parameters from an
            // earlier URL.
            storedUrlParams.clear();
            for (String parameterName : parameterNames) {
                if (!URL_PARTS_IGNORED.contains(parameterName)) {
                    String parameterValue = uri.getQueryParameter(parameterName);
                    storedUrlParams.put(parameterName, parameterValue);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A substring check on the whole URL, not a query-parameter lookup.
     */
    private boolean canBeGroupSorted() {
        return url.contains(URL_PART_GROUP_SORTING);
    }

    /**
     * Starts a chain: AvailableFiltersLoadedEvent triggers the facet request, and
     * AvailableFacetsLoadedEvent hides the progress shown here.
     */
    private void getFilters() {
        ListFilterEndpoint.getInstance().getAvailableFilters(listTypeId);
        searchAndFilterView.showProgress();
    }

    /**
     * Restores the idle look of the toolbar search field: centred hint, no cancel button, no
     * focus.
     */
    @OnClick(R.id.top_toolbar_search_cancel_button)
    public void cancelSearch(View v) {
        globalSearch.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        clearSearchButton.setVisibility(View.GONE);
        searchCancelButton.setVisibility(View.GONE);
        hideKeyboard();
        // Clearing the text also runs the toolbar watcher, which cancels any pending search and
        // leaves the clear button INVISIBLE.
        globalSearch.setText("");
        globalSearch.clearFocus();
    }

    /**
     * Facets are requested only after the filters have loaded, for the same list type id.
     */
    @Subscribe
    public void onFiltersLoaded(AvailableFiltersLoadedEvent event) {
        ListFilterEndpoint.getInstance().getAvailableFacets(listTypeId);
    }

    @Subscribe
    public void onHideKeyboardEvent(ActionHideKeyboard event) {
        hideKeyboard();
    }

    /**
     * A filter change restarts from page 1 with an empty result buffer, and loadDataOrSearchData
     * then decides between the plain and the filtered request.
     */
    @Subscribe
    public void onFiltersChanged(ActionDoListFilterEvent event) {
        searchAndFilterView.refreshFilterUI();
        page = 1;
        searchResultsList.clear();
        loadDataOrSearchData();
    }

    @Subscribe
    public void onSortChanged(ActionDoListSortEvent event) {
        searchAndFilterView.refreshFilterUI();
        page = 1;
        searchResultsList.clear();
        loadDataOrSearchData();
    }

    /**
     * A new query resets both page counters and the accumulated results, then always goes through
     * the filtered search even when other criteria are unset.
     */
    @Subscribe
    public void onSearchAction(ActionListSearchEvent event) {
        page = 1;
        searchPage = 1;
        searchResultsList.clear();
        doFilteredSearch(event.getSearchText());
    }

    @Subscribe
    public void onFacetsLoaded(AvailableFacetsLoadedEvent event){
        searchAndFilterView.hideProgress();
    }

    /**
     * Clears pageLoading so that a later scroll can try the page again, and hides the search and
     * filter bar.
     */
    @Subscribe
    public void onApiCallFailed(ApiCallFailedEvent event){
        pageLoading = false;
        searchAndFilterView.setVisibility(View.GONE);
    }

    /**
     * Stops the pulse animation; the null check covers views that were never bound.
     */
    @Override
    public void onStop() {
        if (activityMainLoadingEdgeIv != null) {
            activityMainLoadingEdgeIv.clearAnimation();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        searchAndFilterView.refreshFilterUI();
    }


    /**
     * Leaves the list and closes the keyboard.
     */
    @OnClick(R.id.toolbar_back_arrow_container)
    public void onViewClicked() {
        getMainFragmentActivity().popBackStack();
        getMainFragmentActivity().hideKeyboard();
    }

    /**
     * Opens the filter sheet; the selection comes back as ActionDoListFilterEvent.
     */
    @Override
    public void onFiltersClick() {
        ListFilterFragment fragment = new ListFilterFragment();
        Bundle bundle = new Bundle();
        getMainFragmentActivity().addFragment(fragment, bundle, EventFilterFragment.class.getName(), "Bottom", "Bottom");
    }

    @Override
    public void onSearchClick() {

    }

    /**
     * Tells the sort sheet whether group order may be offered; the choice comes back as
     * ActionDoListSortEvent.
     */
    @Override
    public void onSortClick() {
        SortFragment fragment = new SortFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(SortFragment.ARGS_IS_GROUP_SORTED, canBeGroupSorted);
        getMainFragmentActivity().addFragment(fragment, bundle, SortFragment.class.getName(), "Bottom", "Bottom");
    }

    /**
     * Sends the query together with the stored URL parameters and the current page; the answer
     * arrives as FilteredSearchCompleteEvent.
     */
    public void doFilteredSearch(String query) {
        // Group order is sent only when the URL supports it and it is the selected sort; otherwise
        // null is passed.
        String groupSortInfo = (canBeGroupSorted && SortFragment.GROUP_FILTER.equals(App.data.getSelectedListSortKey())) ? generateGroupSortInfo() : null;
        ListFilterEndpoint.getInstance().doSearchAndFiltersAndSort(query, groupSortInfo, storedUrlParams, page);
    }

    /**
     * Returns the raw comma-separated group_id_order value, unparsed.
     */
    private String generateGroupSortInfo() {
        Uri uri = Uri.parse(url);
        return uri.getQueryParameter(URL_PART_GROUP_SORTING);
    }

    /**
     * Appends this page's results and re-sorts everything accumulated, so earlier pages and this
     * one show as one alphabetical list.
     */
    @Subscribe
    public void onFilteredSearchComplete(FilteredSearchCompleteEvent event) {
        pageLoading = false;
        loadingAnimationFl.setVisibility(View.GONE);
        alphabeticThingComparator = new AlphabeticThingComparator();
        // Appends rather than replaces; callers that start a new query clear searchResultsList
        // first.
        searchResultsList.addAll(event.getThings());
        Collections.sort(searchResultsList, alphabeticThingComparator);
        // Based only on this page: an empty page stops further scroll loading, even when earlier
        // pages had items.
        listEmpty = event.getThings().size() == 0;
        listExpandedAdapter.setSorted(!(App.data.getSelectedListSortKey() == null));
        listExpandedAdapter.setGroupSorted(SortFragment.GROUP_FILTER.equals(App.data.getSelectedListSortKey()));
        // Filtered results are shown without any featured items.
        listExpandedAdapter.setArrayList(searchResultsList, new ArrayList<>());
        listExpandedAdapter.notifyDataSetChanged();
        // Refresh the sticky headers once the list has been laid out
        listExpandedRv.post(new Runnable() {
            @Override
            public void run() {
                listExpandedRv.invalidateItemDecorations();
                headersDecor.invalidateHeaders();
            }
        });
    }

    /**
     * Clears the filters and shows the cached plain list again at once, without a new request.
     */
    @Override
    public void onClearFilters() {
        App.data.clearSelectedListFilters();
        searchAndFilterView.refreshFilterUI();
        refreshList();
    }

    /**
     * Clears the toolbar query, posts a null search event and falls back to the cached plain list.
     */
    @OnClick(R.id.top_toolbar_clear_search)
    public void onSearchTextClear(View v) {
        globalSearch.setText("");
        EventBus.getDefault().post(new ActionEventProgramSearchEvent(null));
        onSearchCancel();
    }

    /**
     * Shows the cached plain list again; page and searchResultsList keep their values.
     */
    @Override
    public void onSearchCancel() {
        hideKeyboard();
        refreshList();
    }

    /**
     * Fetches the premium promoted items for the same list, and the main list load starts only
     * after this answer or failure.
     */
    public void getFeaturedThingsData() {
        listExpandProgress.setVisibility(View.VISIBLE);
        this.loadedPremiumItemsCount = 0;
        // Derives the promoted endpoint by rewriting path segments of url and appending a premium
        // filter with "&", so url is expected to already carry a query string.
        Call<BaseArrayModel<GenericModel>> call = RetrofitApi.getInstance().getApiInterface().getGenericUrl(
                url.replace("registered/", "registered/promoted/").replace("thing/detail", "thing/promoted/detail") + "&promotion_level=premium", page);
        call.enqueue(new Callback<BaseArrayModel<GenericModel>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<GenericModel>> call, Response<BaseArrayModel<GenericModel>> response) {
                listExpandProgress.setVisibility(View.GONE);
                // An error answer still loads the main list, but the previous featured items are
                // kept.
                if (!response.isSuccessful()) {
                    Log.e(TAG, response.message());
                    getData();
                    return;
                }
                // Replaces the cached featured items for this URL with the premium items of this
                // page.
                App.data.getFeaturedThingsList(url).clear();
                App.data.getFeaturedThingsList(url).addAll(response.body().data);
                loadedPremiumItemsCount = response.body().data.size();
                loadDataOrSearchData();
            }

            @Override
            public void onFailure(Call<BaseArrayModel<GenericModel>> call, Throwable t) {
                Log.e(TAG, t.getMessage());
                listExpandProgress.setVisibility(View.GONE);
                loadingAnimationFl.setVisibility(View.GONE);
                // Offline, the cached lists are shown with promoted premium items placed first,
                // before getData is still attempted.
                if (t instanceof NoInternetException) {
                    listExpandedAdapter.setArrayList(processFeaturedItems(App.data.getThingsList(url)), App.data.getFeaturedThingsList(url));
                    listExpandedAdapter.notifyDataSetChanged();
                }
                getData();
            }
        });
    }

    /**
     * Loads one page of the plain list into App.data's cache for this URL and redraws from that
     * cache.
     */
    public void getData() {
        listExpandProgress.setVisibility(View.VISIBLE);
        Call<BaseArrayModel<GenericModel>> call = RetrofitApi.getInstance().getApiInterface().getGenericUrl(this.url, page);
        call.enqueue(new Callback<BaseArrayModel<GenericModel>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<GenericModel>> call, Response<BaseArrayModel<GenericModel>> response) {
                pageLoading = false;
                if (loadingAnimationFl != null) {
                    listExpandProgress.setVisibility(View.GONE);
                    loadingAnimationFl.setVisibility(View.GONE);
                }
                if (!response.isSuccessful()) {
                    Log.e(TAG, response.message());
                    return;
                }
                // An empty page marks the end of the list for the scroll listener; any non-empty
                // page re-enables loading.
                if (response.body().data.size() == 0) {
                    listEmpty = true;
                } else {
                    listEmpty = false;
                }
                // Page 1 replaces the cache, while later pages append to it, so scrolling grows
                // one continuous list.
                if (page == 1) {
                    App.data.getThingsList(url).clear();
                }
                App.data.getThingsList(url).addAll(response.body().data);
                // refreshList sorts the whole cache alphabetically, so an appended page is merged
                // in order rather than added at the end.
                refreshList();
            }

            @Override
            public void onFailure(Call<BaseArrayModel<GenericModel>> call, Throwable t) {
                pageLoading = false;
                Log.e(TAG, t.getMessage());
                listExpandProgress.setVisibility(View.GONE);
                loadingAnimationFl.setVisibility(View.GONE);
                // Offline, the cached list is shown instead, with promoted premium items placed
                // first.
                if (t instanceof NoInternetException) {
                    listExpandedAdapter.setArrayList(processFeaturedItems(App.data.getThingsList(url)), App.data.getFeaturedThingsList(url));
                    listExpandedAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Sorts the cached list in place alphabetically, then gives it and the featured items to the
     * adapter.
     */
    private void refreshList() {
        Collections.sort(App.data.getThingsList(url), alphabeticThingComparator);
        listExpandedAdapter.setArrayList(App.data.getThingsList(url), App.data.getFeaturedThingsList(url));
        listExpandedAdapter.notifyDataSetChanged();
        // Refresh the sticky headers once the list has been laid out
        listExpandedRv.post(new Runnable() {
            @Override
            public void run() {
                listExpandedRv.invalidateItemDecorations();
                headersDecor.invalidateHeaders();
            }
        });
    }

    /**
     * Builds a new list that starts with the items that are promoted at premium level and then
     * appends every item of the input in its original order; the input list is left unchanged.
     */
    private List<GenericModel> processFeaturedItems(List<GenericModel> list) {
        List<GenericModel> processedList = new ArrayList<>();
        for (GenericModel item : list) {
            if (!item.isPromoted()) {
                continue;
            }
            if (!"premium".equals(item.getPromotionLevel())) {
                continue;
            }

            processedList.add(item);
        }
        // Appends the full input after the premium items; the premium items were not removed from
        // it.
        processedList.addAll(list);
        return processedList;
    }

    /**
     * Emptying the field runs the search_et watcher, which reloads page 1 of the plain list.
     */
    @OnClick(R.id.search_clear_button)
    public void clearSearch(View v) {
        searchEt.getText().clear();
    }

    /**
     * Run by the debounced searchRunnable: both page counters restart at 1, an empty query reloads
     * the plain list, and any other text goes to the URL-based search.
     */
    public void searchData() {
        this.page = 1;
        this.searchPage = 1;
        if (searchText.length() == 0) {
            listExpandedAdapter.notifyDataSetChanged();
            getData();
        } else {
            getOldSearchData();
        }
    }

    /**
     * Searches by adding a search parameter to the list URL, using "&" when url already has a
     * query and "?" otherwise, and requests searchPage.
     */
    public void getOldSearchData() {
        // Only spaces are encoded; for example, "red car" is sent as "red%20car".
        String searchUrl = url.contains("?") ? url + "&search=" : url + "?search=";
        searchUrl += searchText.replaceAll(" ", "%20");
        listSearchPb.setVisibility(View.VISIBLE);
        Call<BaseArrayModel<GenericModel>> call = RetrofitApi.getInstance().getApiInterface().getGenericUrl(searchUrl, searchPage);
        call.enqueue(new Callback<BaseArrayModel<GenericModel>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<GenericModel>> call, Response<BaseArrayModel<GenericModel>> response) {
                // An error answer returns without changing the list or the loading views.
                if (!response.isSuccessful()) {
                    return;
                }
                if (listSearchPb != null) {
                    listSearchPb.setVisibility(View.GONE);
                    loadingAnimationFl.setVisibility(View.GONE);
                }
                // An empty result keeps the current rows on screen and only stops further scroll
                // loading.
                if (response.body().data.size() == 0) {
                    listEmpty = true;
                } else {
                    listEmpty = false;
                    // A non-empty result replaces the rows, with no featured items.
                    listExpandedAdapter.setArrayList(response.body().data, new ArrayList<GenericModel>());
                    listExpandedAdapter.notifyDataSetChanged();
                    headersDecor.invalidateHeaders();
                }
            }

            @Override
            public void onFailure(Call<BaseArrayModel<GenericModel>> call, Throwable t) {
                Log.e(TAG, t.getMessage());
                listSearchPb.setVisibility(View.GONE);
                loadingAnimationFl.setVisibility(View.GONE);
                // Offline, the search is abandoned and the cached plain list is shown again.
                if (t instanceof NoInternetException) {
                    listExpandedAdapter.setArrayList(App.data.getThingsList(url), App.data.getFeaturedThingsList(url));
                    listExpandedAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Styles the toolbar search field with the global colour and wires its debounced search, clear
     * button and focus behaviour.
     */
    private void initSearchToolbar() {
        clearSearchButton.setColorFilter(Properties.getInstance().getGlobalColor());
        searchCancelButton.setTextColor(Properties.getInstance().getGlobalColor());
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(" ");
        // mutate gives this drawable its own state, so the tint below does not change other uses
        // of the search icon.
        Drawable d = App.getInstance().getDrawable(R.drawable.search_icon).mutate();
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        UIUtils.setDrawableTint(d, UIUtils.lighten(Properties.getInstance().getGlobalColor(), 0.3D));
        // Swaps the leading space for the icon, so the hint reads as the icon followed by the
        // placeholder and the title.
        ssb.setSpan(new ImageSpan(d), ssb.length() - 1, ssb.length(), 0);
        // Falls back to the translated attendee list title when no "name" argument was given.
        ssb.append(App.data.getTranslation().searchPlaceholder).append(" ").append(TextUtils.isEmpty(title) ? App.data.getTranslation().attendeeListTitle : title);
        globalSearch.setHint(ssb);
        globalSearch.setTextColor(Properties.getInstance().getGlobalColor());
        globalSearch.setHintTextColor(Properties.getInstance().getGlobalColor());
        // The cast requires the container's background to be a LayerDrawable; any other background
        // throws ClassCastException here.
        UIUtils.setDrawableLayer1GlobalTint((LayerDrawable) searchTopContainer.getBackground());

        // Reads the text when it fires, like searchRunnable.
        toolbarSearchRunnable = new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ActionListSearchEvent(globalSearch.getText().toString()));
            }
        };
        // Search requests are not sent directly from here; they go out as ActionListSearchEvent
        // and come back to this fragment through onSearchAction.
        globalSearch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Posts one second after the last change once there are three or more characters,
                // so a word typed quickly searches once. onSearchAction then restarts the filtered
                // search from page 1.
                searchHandler.removeCallbacks(toolbarSearchRunnable);
                if (charSequence.length() >= 3) {
                    searchHandler.postDelayed(toolbarSearchRunnable, 1000);
                }
                clearSearchButton.setVisibility(charSequence.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }

            public void afterTextChanged(Editable editable) {
            }
        });

        // Handles gaining focus only: the text moves to the left and the cancel button appears;
        // cancelSearch restores the centred look.
        globalSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    globalSearch.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    clearSearchButton.setVisibility(globalSearch.getText().length() > 0 ? View.VISIBLE : View.GONE);
                    searchCancelButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // The cancel label comes from the translations, like the hints above.
        searchCancelButton.setText(App.data.getTranslation().utilCancel);

    }

}
