/*
 * Shows the user's notifications in a pull-to-refresh list and opens the screen each notification
 * points to when it is tapped. initResources builds the adapter over the notifications cached in
 * App.data so the list has content at once, then calls getData. getData enqueues a Retrofit
 * request whose successful result overwrites the cache, replaces the adapter's data and sets the
 * menu's unread indicator by comparing creation times with the last read time. Taps reach
 * notificationClickedListener through the adapter, which picks a dialog, tab or new fragment from
 * the notification's action string.
 */
package com.zenredor.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Bind;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.menu.MenuFragment;
import com.zenredor.menu.meetings.MeetingFrament;
import com.zenredor.menu.more.ListProfileFragment;
import com.zenredor.menu.notifications.NotificationsListAdapter;
import com.zenredor.menu.profile.ProfileFragment;
import com.zenredor.util.FontContainer;
import com.zenredor.util.communities.TileButtonWebviewFragment;
import com.zenredor.util.retrofit.NoInternetException;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.ChatItem;
import com.zenredor.util.retrofit.models.Notification;
import com.zenredor.util.retrofit.models.NotificationsArrayModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsListFragment extends BaseFragmentNew implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = NotificationsListFragment.class.getName();
    /**
     * Created on the first getInstance call and returned by every later call, so all callers share
     * one fragment object.
     */
    private static NotificationsListFragment instance;
    @Bind(R.id.recycler) RecyclerView recyclerView;
    @Bind(R.id.swipe_to_refresh_container) SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.toolbar_title) TextView toolbarTitle;
    private RecyclerView.LayoutManager layoutManager;
    private NotificationsListAdapter adapter;

    public static NotificationsListFragment getInstance() {
        if (NotificationsListFragment.instance == null)
            NotificationsListFragment.instance = new NotificationsListFragment();

        return NotificationsListFragment.instance;
    }

    @Override
    public void initResources(View view) {
        // The adapter starts from the cached list, which may be stale, and is refreshed in place
        // by getData. The same listener object serves every row.
        adapter = new NotificationsListAdapter(App.data.getCachedNotifications(), notificationClickedListener, recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimaryLight, R.color.theme_yellow);

        toolbarTitle.setText(App.data.getTranslation().toolbarNotifications);
        FontContainer.setFont(App.latoBold, toolbarTitle);

        // Called last because the response callbacks use the adapter and swipeRefreshLayout set up
        // above.
        getData();
    }

    public void getData() {
        // Turned on here for both the initial load and pull-to-refresh; each callback turns it
        // off.
        swipeRefreshLayout.setRefreshing(true);
        RetrofitApi.getInstance().getApiInterface().getNotifications().enqueue(new Callback<BaseModel<NotificationsArrayModel>>() {
            @Override
            public void onResponse(Call<BaseModel<NotificationsArrayModel>> call, Response<BaseModel<NotificationsArrayModel>> response) {
                // A failed status, a null body or null data leaves the cache and the list as they
                // were; only the spinner is stopped below.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().data != null) {
                        // The cache must be written before the unread check, because
                        // isUnreadNotificationPresent reads the cache, not this response.
                        App.data.setCachedNotifications(response.body().data.notifications);

                        adapter.setNotifications(response.body().data.notifications);
                        adapter.notifyDataSetChanged();

                        if (isUnreadNotificationPresent()) {
                            MenuFragment.toggleNotificationsIndicator(true);
                        } else {
                            MenuFragment.toggleNotificationsIndicator(false);
                        }
                    }
                }

                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<BaseModel<NotificationsArrayModel>> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);

                // Offline failures only stop the spinner; every other failure is shown to the user
                // and logged.
                if (t instanceof NoInternetException) return;
                showAndLogError(t);
            }
        });
    }

    /**
     * Returns true as soon as one notification is newer than the last read time. A null or empty
     * cache gives false. getDateCreated is scaled by 1000 to match the read time's unit; for
     * example 1,700,000,000 becomes 1,700,000,000,000 before the comparison, and the L suffix
     * makes the product a long.
     */
    private boolean isUnreadNotificationPresent() {
        if (App.data.getCachedNotifications() == null)
            return false;

        for (Notification notification : App.data.getCachedNotifications()) {
            if (notification.getDateCreated() * 1000L > App.data.getLastNotificationsReadTime())
                return true;
        }

        return false;
    }

    @Override
    public void onRefresh() {
        getData();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_notifications_list;
    }

    @Override
    public void setFragment() {

    }

    /**
     * Dispatches on the notification's action string. An action not listed here does nothing. The
     * shared args Bundle is filled only by the website, interested-list and session cases.
     */
    private NotificationClickedListener notificationClickedListener = new NotificationClickedListener() {
        @Override
        public void onNotificationClicked(Notification notification) {
            Bundle args = new Bundle();
            switch (notification.getAction()) {
                case "view_profile": //Show user's profile dialog
                    // thing_id is required here; a missing or non-numeric value makes
                    // Long.parseLong throw NumberFormatException.
                    MainFragmentActivity.showProfileDialog(Long.parseLong(notification.getActionParam("thing_id")),
                            null, null,
                            false, null,
                            null, true, false);
                    break;

                case "view_chat": //Show chat dialog with user
                    // The notification carries only the name, id and picture, so the last-message
                    // fields are set to empty or zero defaults.
                    ChatItem chatItem = new ChatItem();
                    chatItem.setLastMessage("");
                    chatItem.setLastMessageDate(0);
                    chatItem.setLastMessageIsRead(0);
                    chatItem.setNewMessagesCount(0);
                    chatItem.setName(notification.getActionParam("thing_name"));
                    // Unlike view_profile, a missing thing_id is allowed here and simply leaves
                    // the id unset.
                    if (notification.getActionParam("thing_id") != null)
                        chatItem.setThingId(Integer.parseInt(notification.getActionParam("thing_id")));
                    chatItem.setPictureUrl(notification.getPictureUrl());
                    getMainFragmentActivity().showChatDialog(chatItem, false);
                    break;

                case "view_schedule": //Select "Schedule" tab
                    MenuFragment.setCurrentPage(2);
                    break;

                case "view_website": //Show webview for given url
                    args.putString("url", notification.getUrl());
                    args.putString("title", "Notification");
                    TileButtonWebviewFragment fragment = new TileButtonWebviewFragment();
                    getMainFragmentActivity().addFragment(fragment, args, "Notification", "Right", "Right");
                    break;

                case "view_interested_list": //Show interested in you list
                    args.putString(ListProfileFragment.BUNDLE_INTERESTED_TYPE, "interested_in_you");
                    getMainFragmentActivity().addFragment(new ListProfileFragment(), args, TAG, "Right", "Right");
                    break;

                case "view_meeting": //Show meeting page
                    MeetingFrament meetingFrament = new MeetingFrament();
                    // Uses its own Bundle; both ids are passed on as strings without being parsed.
                    Bundle meetingArgs = new Bundle();
                    meetingArgs.putString("ARGS_MEETING_ID", notification.getActionParam("meeting_id"));
                    meetingArgs.putString("ARGS_MEETING_THING_ID", notification.getActionParam("meeting_thing_id"));
                    MainFragmentActivity.getInstance().addFragment(meetingFrament, meetingArgs, MeetingFrament.class.getName(), "Right", "Right");
                    break;

                case "view_session": //Show session page
                    SessionDetailsFragment sessionDetailsFragment = new SessionDetailsFragment();
                    args.putString(SessionDetailsFragment.ARGS_SESSION_ID, notification.getActionParam("session_id"));
                    MainFragmentActivity.getInstance().addFragment(sessionDetailsFragment, args, MeetingFrament.class.getName(), "Right", "Right");
                    break;

                case "view_my_profile": //Show "My Profile" fragment
                    getMainFragmentActivity().addFragment(new ProfileFragment(), null, TAG, "Right", "Right");
                    break;
            }
        }
    };

    /**
     * Implemented by notificationClickedListener above and handed to NotificationsListAdapter,
     * which calls it with the tapped notification.
     */
    public interface NotificationClickedListener {
        void onNotificationClicked(Notification notification);
    }

}
