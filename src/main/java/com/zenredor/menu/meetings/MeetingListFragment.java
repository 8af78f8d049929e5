package com.zenredor.menu.meetings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.base.BasePagerFragment;
import com.zenredor.dialog.ExternalMeetingDialog;
import com.zenredor.eventbus.SessionAddedEvent;
import com.zenredor.eventbus.SessionRemovedEvent;
import com.zenredor.eventbus.action.ActionDoScheduleFilterEvent;
import com.zenredor.eventbus.action.ActionScheduleSearchEvent;
import com.zenredor.eventbus.search.SearchCompleteNoResultsEvent;
import com.zenredor.eventbus.search.SearchCompleteWithResultsEvent;
import com.zenredor.fragments.EventFilterFragment;
import com.zenredor.fragments.ScheduleFilterFragment;
import com.zenredor.fragments.SessionDetailsFragment;
import com.zenredor.menu.MenuFragment;
import com.zenredor.ui.SearchAndFilterView;
import com.zenredor.util.FontContainer;
import com.zenredor.util.NetworkUtils;
import com.zenredor.util.Properties;
import com.zenredor.util.adapters.MeetingsListAdapter;
import com.zenredor.util.retrofit.NoInternetException;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.BaseThingModel;
import com.zenredor.util.retrofit.models.MessageReturn;
import com.zenredor.util.retrofit.models.ScheduleItem;
import com.zenredor.util.retrofit.postmodels.PostMeetingAccept;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeetingListFragment extends BasePagerFragment implements MeetingsListAdapter.MeetingActionsListener, SwipeRefreshLayout.OnRefreshListener, MeetingsListAdapter.ItemClickListener, SearchAndFilterView.SearchAndFilterListener {

    @Bind(R.id.search_and_filter_view_switcher)
    SearchAndFilterView searchAndFilterViewSwitcher;
    @Bind(R.id.schedule_search_overlay)
    View scheduleSearchOverlay;

    private RecyclerView recyclerView;
    private MeetingsListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout mRefresh;
    private LinearLayout mEmptyLl;
    private TextView mEmptyTv;
    private Button mEmptyBtn;
    private List<ScheduleItem> meetings;
    private boolean shouldShowCurrentDay = true;
    private LinearSmoothScroller smoothScroller;
    private BroadcastReceiver LOCALBROADCAST_REFRESH_MEETINGS;
    private static MeetingListFragment instance;

    private StickyRecyclerHeadersDecoration headersDecor;

    public static MeetingListFragment getInstance() {
        if (instance == null) {
            instance = new MeetingListFragment();
        }
        return instance;
    }

    @Override
    public void setFragment() {

    }

    @Override
    public void onPageSelected() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if(!getUserVisibleHint())
            return;

        getList();
    }

    @Override
    public void setUserVisibleHint(boolean visible){
        super.setUserVisibleHint(visible);

        if (visible && isResumed()) {
            onResume();
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_scheduled_meetings;
    }

    @Override
    public void initResources(View view) {
        ButterKnife.bind(this, view);
        recyclerView = (RecyclerView) view.findViewById(R.id.scheduled_meetings_list_lv);
        mRefresh = (SwipeRefreshLayout) view.findViewById(R.id.scheduled_meetings_refresh_rl);
        mEmptyLl = (LinearLayout) view.findViewById(R.id.scheduled_meetings_empty_ll);
        mEmptyTv = (TextView) view.findViewById(R.id.scheduled_meetings_empty_tv);
        mEmptyBtn = (Button) view.findViewById(R.id.scheduled_meetings_empty_btn);

        mRefresh.setOnRefreshListener(this);
        mRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimaryLight, R.color.theme_yellow);

        mAdapter = new MeetingsListAdapter(getContext(), this);
        if (!NetworkUtils.isOnline(getContext())) {
            meetings = App.data.filterMyScheduleProgram();
            mAdapter.setItems(meetings);
        }
        mAdapter.setMeetingActionsListener(this);

        mEmptyBtn.setBackgroundTintList(ColorStateList.valueOf(Properties.getInstance().getGlobalColor()));
        mEmptyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuFragment.setCurrentPage(0);
            }
        });

        smoothScroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        recyclerView.setAdapter(mAdapter);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        recyclerView.addItemDecoration(headersDecor);

        mEmptyTv.setText(App.data.getTranslation().meetingsEmptyScheduled);
        mEmptyBtn.setText(App.data.getTranslation().meetingsEmptyButton);

        FontContainer.setFont(App.latoBold, mEmptyBtn);
        FontContainer.setFont(App.latoRegular, mEmptyTv);

        LOCALBROADCAST_REFRESH_MEETINGS = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (recyclerView != null) {
                    getList();
                }
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(LOCALBROADCAST_REFRESH_MEETINGS, new IntentFilter("LOCALBROADCAST_REFRESH_MEETINGS"));
        searchAndFilterViewSwitcher.setSearchAndFilterListener(this);
        searchAndFilterViewSwitcher.setFilterType(SearchAndFilterView.FILTER_TYPE.SCHEDULE);
        searchAndFilterViewSwitcher.refreshFilterUI();
    }

    @Override
    public void onSortClick() {
    }

    public void getList() {
        if (mRefresh != null)
            mRefresh.setRefreshing(true);

        if (App.data.getContainer() == null) {
            return;
        }
        RetrofitApi.getInstance()
                .getApiInterface()
                .getSchedule(String.valueOf(App.data.getContainer().getId()), TimeZone.getDefault().getID())
                .enqueue(new Callback<BaseArrayModel<ScheduleItem>>() {
                    @Override
                    public void onResponse(Call<BaseArrayModel<ScheduleItem>> call, final Response<BaseArrayModel<ScheduleItem>> response) {
                        if(mRefresh != null)
                            mRefresh.setRefreshing(false);

                        if (response.isSuccessful() && recyclerView != null) {
                            if (response.body().data.size() > 0) {
                                meetings = new ArrayList<>();

                                for (ScheduleItem meeting : response.body().data) {
                                    if ("declined".equalsIgnoreCase(meeting.getStatus())
                                            || ScheduleItem.TYPE_TEAM_BLOCKED.equalsIgnoreCase(meeting.getType())
                                            || ScheduleItem.TYPE_BLOCKED.equalsIgnoreCase(meeting.getType())) {
                                        continue;
                                    } else {
                                        meetings.add(meeting);
                                    }
                                }

                                App.getInstance().data.setMeetings(meetings);
                                App.getInstance().saveDataAsync();

                                if (mAdapter != null) {
                                    mAdapter.mMeetingsList.clear();
                                    mAdapter.setItems(App.data.filterMyScheduleProgram());
                                    mAdapter.notifyDataSetChanged();

                                    recyclerView.setVisibility(View.VISIBLE);
                                    mEmptyLl.setVisibility(View.GONE);

                                    recyclerView.smoothScrollToPosition(getTodayItemIfExists() + 1);
                                }

                            } else {
                                recyclerView.setVisibility(View.GONE);
                                mEmptyLl.setVisibility(View.VISIBLE);

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseArrayModel<ScheduleItem>> call, Throwable e) {
                        Log.e("TEST", "FAIL!!!", e);
                        e.printStackTrace();

                        if(mRefresh != null)
                            mRefresh.setRefreshing(false);

                        if (e instanceof NoInternetException) {
                            if(mRefresh != null)
                                mRefresh.setRefreshing(false);

                            mAdapter.setItems(meetings);
                            mAdapter.notifyDataSetChanged();

                            if(meetings != null)
                                recyclerView.smoothScrollToPosition(getTodayItemIfExists() + 1);
                        }
                    }
                });
    }

    @Subscribe
    public void onScheduleProgramFilter(ActionDoScheduleFilterEvent event) {
        searchAndFilterViewSwitcher.refreshFilterUI();
        mAdapter.setItems(App.data.filterMyScheduleProgram());
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getItemCount() == 0) {
            EventBus.getDefault().post(new SearchCompleteNoResultsEvent());
        } else {
            EventBus.getDefault().post(new SearchCompleteWithResultsEvent());
        }
    }

    @Override
    public void onRefresh() {
        getList();
    }

    @Subscribe
    public void onSessionsAdded(SessionAddedEvent event) {
        getList();
    }

    @Subscribe
    public void onSessionsRemoved(SessionRemovedEvent event) {
        getList();
    }

    @Override
    public void onAcceptedClick(ScheduleItem meeting) {
        if (meeting.hasEnded()) {
            MainFragmentActivity.getInstance().showAndLogError(App.data.getTranslation().meetingActionUnavailableError);
            return;
        }
        RetrofitApi.getInstance()
                .getApiInterface()
                .acceptOrDeclineMeeting(meeting.getId(),
                        App.getCurrentUserIdString(),
                        new PostMeetingAccept("accepted"))
                .enqueue(new Callback<BaseModel<MessageReturn>>() {
                    @Override
                    public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                        if (!response.isSuccessful()) {
                            if (response.code() == 400) {
                                MainFragmentActivity.getInstance().showAndLogError(App.data.getTranslation().meetingActionUnavailableError);
                            }
                            return;
                        }

                        int newActions = App.getInstance().getUser_2().setActionNeededMeetingsMinusOne();
                        if (newActions > 0) {
                            MenuFragment.toggleMeetingIndicator(true);
                        } else {
                            MenuFragment.toggleMeetingIndicator(false);
                        }
                        getList();
                    }

                    @Override
                    public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable e) {
                        Log.e(MeetingListFragment.class.getSimpleName(), String.valueOf(e.getMessage()));
                        getList();
                    }
                });
    }

    @Override
    public void onRescheduleClick(final ScheduleItem meeting) {
        final CreateMeetingFragment createMeetingFragment = new CreateMeetingFragment();
        final Bundle args = new Bundle();
        String otherPartyId = meeting.getOtherPartyId();

        RetrofitApi.getInstance()
                .getApiInterface()
                .getUser(App.getCurrentContainerId(), Long.parseLong(otherPartyId))
                .enqueue(new Callback<BaseThingModel>() {
                    @Override
                    public void onResponse(Call<BaseThingModel> call, Response<BaseThingModel> response) {
                        if (!response.isSuccessful()) {
                            return;
                        }

                        args.putSerializable("user", response.body().data);
                        args.putBoolean("reschedule", true);

                        try {
                            args.putInt("meeting_id", Integer.parseInt(meeting.getId()));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        getMainFragmentActivity().addFragment(createMeetingFragment, args, CreateMeetingFragment.class.getName(), "Right", "Right");
                        getList();
                    }

                    @Override
                    public void onFailure(Call<BaseThingModel> call, Throwable e) {
                        Log.e(MeetingListFragment.class.getSimpleName(), String.valueOf(e.getMessage()));
                        getList();
                    }
                });
    }

    @Override
    public void onCancelClick(ScheduleItem meeting) {

        if (meeting.isRequestor()) {
            //remove
            RetrofitApi.getInstance()
                    .getApiInterface()
                    .acceptOrDeclineMeeting(meeting.getId(),
                            App.getCurrentUserIdString(),
                            new PostMeetingAccept("declined"))
                    .enqueue(new Callback<BaseModel<MessageReturn>>() {
                        @Override
                        public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                            getList();
                        }

                        @Override
                        public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable e) {
                            Log.e(MeetingListFragment.class.getSimpleName(), String.valueOf(e.getMessage()));
                            getList();
                        }
                    });
        } else {
            //decline
            RetrofitApi.getInstance()
                    .getApiInterface()
                    .acceptOrDeclineMeeting(meeting.getId(),
                            App.getCurrentUserIdString(),
                            new PostMeetingAccept("declined"))
                    .enqueue(new Callback<BaseModel<MessageReturn>>() {
                        @Override
                        public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                            getList();
                            // A refused decline leaves the meetings needing action as they were.
                            if (!response.isSuccessful()) {
                                return;
                            }
                            int newActions = App.getInstance().getUser_2().setActionNeededMeetingsMinusOne();
                            if (newActions > 0) {
                                MenuFragment.toggleMeetingIndicator(true);
                            } else {
                                MenuFragment.toggleMeetingIndicator(false);
                            }
                            getList();
                        }

                        @Override
                        public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable e) {
                            Log.e(MeetingListFragment.class.getSimpleName(), String.valueOf(e.getMessage()));
                            getList();
                        }
                    });
        }
    }

    /** The receiver is registered with each new view, in initResources. */
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(LOCALBROADCAST_REFRESH_MEETINGS);
        super.onDestroyView();
    }

    private int getTodayItemIfExists() {
        if (meetings == null) {
            return 0;
        }
        int count = 0;
        for (ScheduleItem item : meetings) {
            if (System.currentTimeMillis() < (item.getDateStart() * 1000L)) {
                return count;
            }
            count++;
        }
        return 0;
    }

    @Override
    public void onItemPressed(int position) {
        ScheduleItem item = mAdapter.getItem(position);
        if (ScheduleItem.TYPE_TEAM_MEETING.equalsIgnoreCase(item.getType())) {
            ExternalMeetingDialog dialog = new ExternalMeetingDialog(getContext(), item);
            dialog.show();
        } else {
            if (item.isMeeting()) {
                MeetingFrament fragment = new MeetingFrament();
                Bundle bundle = new Bundle();
                bundle.putString("ARGS_MEETING_ID", item.getId());
                bundle.putString("ARGS_MEETING_THING_ID", item.getOtherPartyId());
                bundle.putParcelable("ARGS_SCHEDULE_ITEM", item);
                MainFragmentActivity.getInstance().addFragment(fragment, bundle, MeetingFrament.class.getName(), "Right", "Right");
            } else {
                SessionDetailsFragment fragment = new SessionDetailsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("ARGS_SESSION_ID", item.getId());
                bundle.putParcelable("ARGS_SESSION", App.data.getEventProgramSession(item.getId()));
                MainFragmentActivity.getInstance().addFragment(fragment, bundle, MeetingFrament.class.getName(), "Right", "Right");
            }
        }
    }

    @Override
    public void onFiltersClick() {
        ScheduleFilterFragment fragment = new ScheduleFilterFragment();
        Bundle bundle = new Bundle();
        getMainFragmentActivity().addFragment(fragment, bundle, EventFilterFragment.class.getName(), "Bottom", "Bottom");
    }

    @Override
    public void onSearchClick() {
        showSearchOverlay();
    }

    @Override
    public void onClearFilters() {
        App.data.clearAllScheduleFilterValues();
        hideSearchOverlay();
        searchAndFilterViewSwitcher.refreshFilterUI();
        refreshList();
    }

    @Override
    public void onSearchCancel() {
        hideSearchOverlay();
        hideKeyboard();
        searchAndFilterViewSwitcher.refreshFilterUI();
        refreshList();
    }

    private void showSearchOverlay() {
        scheduleSearchOverlay.setVisibility(View.VISIBLE);
    }

    private void hideSearchOverlay() {
        scheduleSearchOverlay.setVisibility(View.GONE);
    }

    @Subscribe
    public void onEmptySearchResults(SearchCompleteNoResultsEvent event) {
        showSearchOverlay();
    }

    @Subscribe
    public void onSearchWithResults(SearchCompleteWithResultsEvent event) {
        hideSearchOverlay();
    }

    @Subscribe
    public void onSearch(ActionScheduleSearchEvent event) {
        if (TextUtils.isEmpty(event.getSearchText())) {
            refreshList();
            return;
        }
        mAdapter.setItems(App.data.searchInSchedule(event.getSearchText()));
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getItemCount() == 0) {
            EventBus.getDefault().post(new SearchCompleteNoResultsEvent());
        } else {
            EventBus.getDefault().post(new SearchCompleteWithResultsEvent());
        }
    }

    private void refreshList() {
        mAdapter.setItems(App.data.getMeetings());
        mAdapter.notifyDataSetChanged();
    }

}
