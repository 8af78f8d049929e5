/*
 * Shows one profile as a swipeable card and lets the viewer answer it, chat, request a meeting or
 * remove a connection. setFragment sets up the fling view and calls getData, which starts a chain
 * of requests. The chain loads the profile, with a second attempt through getUserData or a cached
 * copy when offline, then the meetings with that user, then the connection. Only then does
 * setAdapter put the assembled userFromArguments into users for the adapter. The fields userId,
 * artificial and comingFromSwipeScreen come from the arguments in setFragment and steer every
 * request and swipe answer, while a local broadcast and an EventBus event both restart the fetch.
 */
package com.zenredor.profile;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.eventbus.ConnectionToUserChangedEvent;
import com.zenredor.eventbus.RecommendationRemovedEvent;
import com.zenredor.eventbus.swipe.SwipeRemovedEvent;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.login.LinkedInDialogFragment;
import com.zenredor.menu.meetings.CreateMeetingFragment;
import com.zenredor.menu.meetings.MeetingFrament;
import com.zenredor.menu.meetings.MeetingUtil;
import com.zenredor.menu.swipe.SwipeMatchDialogFragment;
import com.zenredor.util.ErrorHandler;
import com.zenredor.util.WebviewActivity;
import com.zenredor.util.adapters.ProfileCardLinkedAdapter;
import com.zenredor.util.controllers.ProfileViewController;
import com.zenredor.util.legacy.OldAlertDialog;
import com.zenredor.util.legacy.OldAlertDialogOptions;
import com.zenredor.util.retrofit.NoInternetException;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.Answer;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.BaseThingModel;
import com.zenredor.util.retrofit.models.ChatItem;
import com.zenredor.util.retrofit.models.Connection;
import com.zenredor.util.retrofit.models.Meeting;
import com.zenredor.util.retrofit.models.MessageReturn;
import com.zenredor.util.retrofit.models.User;
import com.zenredor.util.retrofit.models.UserLogged;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own fling listener, item click listener and match dialog listener, so swipe results
 * and match dialog choices come back to the methods below.
 */
public class ThingPopupFragment extends BaseFragmentNew  implements SwipeMatchDialogFragment.MatchDialogListener, SwipeFlingAdapterView.onFlingListener, SwipeFlingAdapterView.OnItemClickListener {

    public static final String TAG = ThingPopupFragment.class.getName();
    public static final String ARGS_IS_SHOW_BIG_PICTURE = "ARGS_IS_SHOW_BIG_PICTURE";

    /**
     * Bound in initResources and cleared by ButterKnife.unbind in onDestroyView; the null checks
     * in the network callbacks guard against that cleared state.
     */
    @Bind(R.id.activity_tutorial_sfav) SwipeFlingAdapterView activityTutorialSfav;
    @Bind(R.id.activity_tutorial_loading_iv) ImageView activityTutorialLoadingIv;
    @Bind(R.id.toolbar_back_arrow_container) LinearLayout toolbarBackArrowLl;
    @Bind(R.id.toolbar_title) TextView toolbarTitle;
    @Bind(R.id.toolbar) Toolbar toolbar;

    private Animation pulse;
    private ProfileCardLinkedAdapter adapter;


    /**
     * Id of the profile shown, read from USER_ID in setFragment and used by the profile, meeting,
     * connection and answer requests; onRequestMeeting can reassign it.
     */
    private long userId = 0;
    /**
     * Read from BUNDLE_ARTIFICIAL_MATCH; when true, swipe answers go through postAnswerManual
     * instead of postAnswer.
     */
    private boolean artificial = false;
    /**
     * Read from FROM_SWIPE_SCREEN, defaulting to false; when true, a swipe only removes the card
     * locally and posts no answer.
     */
    private boolean comingFromSwipeScreen = false;
    /**
     * The profile being assembled: first the BUNDLE_USER argument or a cached copy, then the
     * fetched user, with meeting and connection data attached before setAdapter shows it.
     */
    private User userFromArguments;
    private ArrayList<User> tutorialTranslations = new ArrayList<>();

    /**
     * Holds only the single profile that setAdapter appends to users; updateView reads the title
     * from its first element.
     */
    ArrayList<User> mNotInStackUsers = new ArrayList<>();
    /**
     * List handed to the adapter's constructor; each change here is followed by
     * notifyDataSetChanged. getData empties it before each fetch.
     */
    private ArrayList<User> users = new ArrayList<>();

    /*
    *   Broadcast receiver
    **/
    private BroadcastReceiver LOCALBROADCAST_REFRESH_MEETINGS;

    @Override
    public void initResources(View v) {
        // Binding must happen first so activityTutorialSfav is set before it is passed to the
        // adapter below.
        ButterKnife.bind(this, v);

        Log.i(TAG, "ThingPopupFragment");

        adapter = new ProfileCardLinkedAdapter(users, getActivity(), activityTutorialSfav, new ProfileCardLinkedAdapter.OnProfileCardLinkedListener() {

            @Override
            public void onRepresentPressed(final int userId, String ignored) {
                // Opens another instance of this fragment for the pressed id with swipe buttons,
                // toolbar and artificial mode on, so swipes there post through postAnswerManual.
                Bundle args = new Bundle();
                args.putLong("USER_ID", userId);
                args.putBoolean("BUNDLE_SHOW_SWIPE_BUTTONS", true);
                args.putSerializable("BUNDLE_COMMUNITY", App.getInstance().data.getSwipeActiveCommunity());
                args.putBoolean("BUNDLE_SHOW_TOOLBAR", true);
                args.putBoolean("BUNDLE_ARTIFICIAL_MATCH", true);
                getMainFragmentActivity().addFragment(new ThingPopupFragment(), args, ThingPopupFragment.class.getSimpleName(), "Right", "Right");
            }

            @Override
            public void onExtraInfoPressed(int linkType, final String url) {
                Bundle data = new Bundle();
                data.putString("url", url);
                Intent intent = new Intent(getActivity(), WebviewActivity.class);
                // Link types map to titles as 0 website, 1 Facebook, 2 Twitter and 3 LinkedIn; any
                // other value opens the url with no title extra.
                if (linkType == 0) {
                    data.putString("title", App.getInstance().data.getTranslation().exhibitorLinksWebsite);
                } else if (linkType == 2) {
                    data.putString("title", App.getInstance().data.getTranslation().exhibitorLinksTwitter);
                } else if (linkType == 1) {
                    data.putString("title", App.getInstance().data.getTranslation().exhibitorLinksFacebook);
                } else if (linkType == 3) {
                    data.putString("title", App.getInstance().data.getTranslation().exhibitorLinksLinkedIn);
                }
                intent.putExtras(data);
                startActivity(intent);
            }

            @Override
            public void onRequestMeeting(final User user, final boolean isRescheduling, final int meetingId) {
                // The meeting screens open only when the limit check passes; onMeetingLimitHit
                // does nothing here.
                App.getInstance().meetingUtil.getInstance().checkMeetingLimit(getActivity(), user.getId().intValue(), String.valueOf(meetingId), new MeetingUtil.OnMeetingLimit() {
                    @Override
                    public void onMeetingLimitHit() {
                    }

                    @Override
                    public void onMeetingLimitNotHit() {
                        // Works on the card currently in users rather than the user argument; with
                        // no card loaded, nothing opens.
                        if (users != null && users.size() != 0) {
                            User u = users.get(0);
                            if (u == null) {
                                return;
                            }
                            // A meeting that is not declined and has not ended opens for viewing;
                            // otherwise a new request is created, carrying the reschedule flag and
                            // meeting id passed in.
                            if (hasRelevantMeetingToReschedule(u)) {
                                // userId becomes the other party: the recipient if the logged-in
                                // user requested the meeting, otherwise the requestor. The field
                                // is shared, so later fetches and answers use this id.
                                if (App.getInstance().getUser_2().getId() == u.getMeetingWithUser().getRequestorId()) {
                                    userId = u.getMeetingWithUser().getRecipientId();
                                } else {
                                    userId = u.getMeetingWithUser().getRequestorId();
                                }
                                MeetingFrament meetingFragment = new MeetingFrament();
                                Bundle args = new Bundle();
                                args.putParcelable("ARGS_MEETING", u.getMeetingWithUser());
                                if (getMainFragmentActivity() != null) {
                                    MainFragmentActivity.getInstance().addFragment(meetingFragment, args, MeetingFrament.class.getName(), "Bottom", "Bottom");
                                }
                            } else {
                                Bundle data = new Bundle();
                                data.putSerializable("user", u);
                                data.putBoolean("reschedule", isRescheduling);
                                data.putInt("meeting_id", meetingId);
                                if (getMainFragmentActivity() != null) {
                                    getMainFragmentActivity().addFragment(new CreateMeetingFragment(), data, CreateMeetingFragment.class.getName(), "Right", "Left");
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onMorePressed(final User user) {
                ProfileMoreDialogFragment fragment = new ProfileMoreDialogFragment();
                fragment.setOnProfileMoreDialogListener(new ProfileMoreDialogFragment.OnProfileMoreDialogListener() {
                    @Override
                    public void onConnectionDisconnectPressed() {
                        // The profile reloads once the user has confirmed and the connection is
                        // deleted.
                        showConfirmRemoveHandshakeDialog(user.getId().intValue(), new ProfileViewController.DeleteMatchInterface() {
                            @Override
                            public void onMatchDeleted() {
                                setFragment();
                            }
                        });
                    }
                });
                // Shown on the activity's fragment manager; this listener handles only the
                // disconnect option, and its reload runs after the server confirms the deletion.
                fragment.show(getActivity().getSupportFragmentManager(), fragment.getTag());
            }

            @Override
            public void onChatPressed(User user) {
                // The chat entry carries only the user's id, name and picture, with an empty last
                // message and zeroed date, read flag and unread count.
                ChatItem chatItem = new ChatItem();
                chatItem.setLastMessage("");
                chatItem.setLastMessageDate(0);
                chatItem.setLastMessageIsRead(0);
                chatItem.setNewMessagesCount(0);
                chatItem.setName(user.getName());
                chatItem.setThingId(user.getId());
                chatItem.setPictureUrl(user.getPictureUrl());
                getMainFragmentActivity().showChatDialog(chatItem, false);
            }

            @Override
            public void onLinkedInPressed(User user) {

            }
        });

        // Card type 1, the layout string and whether swipe actions are allowed are fixed here,
        // before setFragment attaches the adapter.
        adapter.setCardType(1);
        adapter.setLayoutType(getArguments().getString("layout"));
        adapter.setAllowToSwipeActions(getArguments().getBoolean("BUNDLE_SHOW_SWIPE_BUTTONS"));
    }

    /**
     * True only when the user has a meeting that is not declined and whose end time has not
     * passed. getDateEnd is in seconds and is multiplied by 1000 for Date; an end of 120 becomes
     * 120000 ms after the epoch, already past, so the result is false.
     */
    private boolean hasRelevantMeetingToReschedule(User user) {
        Meeting meeting = user.getMeetingWithUser();
        if (meeting == null) {
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        sdf.setTimeZone(TimeZone.getTimeZone(meeting.getTimezone()));
        Date dateEnd = new Date(meeting.getDateEnd() * 1000L);
        boolean hasEndPassed = new Date().after(dateEnd);
        return !"declined".equals(user.getMeetingWithUser().getStatus()) && !hasEndPassed;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_thingpopup;
    }

    @Override
    public void setFragment() {

        // The view field is null after onDestroyView, so reloads triggered by late network
        // callbacks stop here.
        if (activityTutorialSfav == null) {
            return;
        }

        // Up to four cards are shown and four kept in the adapter stack.
        activityTutorialSfav.setMaxVisible(4);
        activityTutorialSfav.setMinStackInAdapter(4);
        activityTutorialSfav.setFlingListener(this);
        activityTutorialSfav.setOnItemClickListener(this);

        //get sfav dimmensions
        ViewTreeObserver vto = activityTutorialSfav.getViewTreeObserver();
        // Stores the fling view's measured size in App's static fields after the next layout pass,
        // then removes itself so it runs once per setFragment call.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (activityTutorialSfav != null) {
                    //Calculate width and heights and add them to App
                    App.FLING_VIEW_HEIGHT = activityTutorialSfav.getHeight();
                    App.FLING_VIEW_WIDTH = activityTutorialSfav.getWidth();

                    //remove listener

                    activityTutorialSfav.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        // Old card views are cleared before the adapter is attached again, since setFragment also
        // runs after answers and deletions.
        activityTutorialSfav.removeAllViewsInLayout();
        activityTutorialSfav.setAdapter(adapter);

        users.addAll(tutorialTranslations);
        adapter.notifyDataSetChanged();


        //set animation
        pulse = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);

        // The pulsing loader stays visible until getDataResponse, the offline path or an error in
        // getUserData hides it.
        activityTutorialLoadingIv.setVisibility(View.VISIBLE);
        activityTutorialLoadingIv.startAnimation(pulse);

        // A passed-in user sets the title at once, before the fetch finishes; updateView sets it
        // again from the fetched profile.
        if (getArguments().getSerializable("BUNDLE_USER") != null) {
            userFromArguments = (User) getArguments().getSerializable("BUNDLE_USER");
            if (userFromArguments.getName() != null) {
                toolbarTitle.setText(userFromArguments.getName());
            }
        }
        userId = getArguments().getLong("USER_ID");
        artificial = getArguments().getBoolean("BUNDLE_ARTIFICIAL_MATCH");
        comingFromSwipeScreen = getArguments().getBoolean("FROM_SWIPE_SCREEN", false);

        //Get data from API
        getData();

        // The receiver of an earlier setFragment is replaced, so one refetch runs per broadcast.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(LOCALBROADCAST_REFRESH_MEETINGS);
        LOCALBROADCAST_REFRESH_MEETINGS = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getData();
            }
        };
        // Any sender of LOCALBROADCAST_REFRESH_MEETINGS makes this fragment refetch, including
        // onDestroy of another instance of this fragment opened on top of it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(LOCALBROADCAST_REFRESH_MEETINGS, new IntentFilter("LOCALBROADCAST_REFRESH_MEETINGS"));
    }

    /**
     * Static, so it needs no fragment instance; the dialog is attached to MainFragmentActivity's
     * instance. Only the right button deletes, and touches outside do not dismiss it.
     */
    private static void showConfirmRemoveHandshakeDialog(final long userId, final ProfileViewController.DeleteMatchInterface mDeleteMatchInterface) {
        OldAlertDialogOptions options = new OldAlertDialogOptions();
        options.setCancelOnTouchOutside(false);
        options.setCustomTheme(R.layout.dialog_two_buttons_themed_confirm);
        options.setFonts(App.latoBold, App.latoRegular, App.latoBold);
        options.setStrings(App.getInstance().data.getTranslation().profileRemoveHandshakeAlertTitle, App.getInstance().data.getTranslation().profileRemoveHandshakeAlertMessage, App.getInstance().data.getTranslation().utilCancel, App.getInstance().data.getTranslation().utilYes);

        OldAlertDialog dialog = new OldAlertDialog(MainFragmentActivity.getInstance(), options, new OldAlertDialog.AlertListener() {

            @Override
            public void onRightClicked() {
                deleteMatch(userId, mDeleteMatchInterface);
            }

            @Override
            public void onLeftClicked() {
            }
        });
        dialog.applyOldAlertDialogOptions();
        dialog.show();
    }

    /**
     * Deletes the connection behind an indeterminate progress dialog. An error response or failure
     * shows a retry dialog whose retry calls deleteMatch again with the same arguments. On
     * success, ConnectionToUserChangedEvent is posted before the callback runs, so other listeners
     * refresh while this screen reloads.
     */
    private static void deleteMatch(final long userId, final ProfileViewController.DeleteMatchInterface mDeleteMatchInterface) {
        // Without an activity there is nothing to attach the progress dialog to, so no request is
        // sent.
        if (MainFragmentActivity.getInstance() == null) {
            return;
        }
        final ProgressDialog progress = ProgressDialog.show(MainFragmentActivity.getInstance(), null, null, true);

        RetrofitApi.getInstance().getApiInterface().postDeleteConnection(userId).enqueue(new Callback<BaseModel<MessageReturn>>() {
            @Override
            public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                if (progress != null) {
                    progress.dismiss();
                }
                if (!response.isSuccessful()) {
                    if (MainFragmentActivity.getInstance() == null) {
                        return;
                    }
                    ErrorHandler.onAPIConnectionError(MainFragmentActivity.getInstance(), true, new ErrorHandler.OnRetryDialogListener() {
                        @Override
                        public void onRetry() {
                            deleteMatch(userId, mDeleteMatchInterface);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    Log.e(TAG, response.message());
                } else {
                    EventBus.getDefault().post(new ConnectionToUserChangedEvent());
                    if (mDeleteMatchInterface != null) {
                        mDeleteMatchInterface.onMatchDeleted();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
                if (progress != null) {
                    progress.dismiss();
                }
                if (MainFragmentActivity.getInstance() == null) {
                    return;
                }
                ErrorHandler.onAPIConnectionError(MainFragmentActivity.getInstance(), true, new ErrorHandler.OnRetryDialogListener() {
                    @Override
                    public void onRetry() {
                        deleteMatch(userId, mDeleteMatchInterface);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
    }


    /**
     * Unregisters this instance first, so the broadcast sent next refreshes other listeners, such
     * as an earlier instance of this fragment, without this one refetching as it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(LOCALBROADCAST_REFRESH_MEETINGS);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("LOCALBROADCAST_REFRESH_MEETINGS"));
    }

    /**
     * First step of the load chain. It clears the card list so the old card disappears, then
     * requests the profile in the logged-in user's current container. Without a logged-in user no
     * request is made.
     */
    private void getData() {
        if (App.getInstance().data.getUser() == null) {
            return;
        }
        users.clear();
        adapter.notifyDataSetChanged();
        Log.i(TAG, "getData()");
        RetrofitApi.getInstance().getApiInterface().getUser(App.getInstance().data.getUser().getCurrentContainerId(), userId).enqueue(new Callback<BaseThingModel>() {
            @Override
            public void onResponse(Call<BaseThingModel> call, Response<BaseThingModel> response) {
                // An error response gets one more attempt through getUserData.
                if (!response.isSuccessful()) {
                    Log.e(TAG, response.message());
                    getUserData();
                } else {
                    getDataResponse(response);
                }
            }

            @Override
            public void onFailure(Call<BaseThingModel> call, Throwable t) {
                // Offline, a copy cached by getDataResponse on an earlier load is shown without
                // fresh meeting or connection data; the loader is hidden whether or not a copy
                // exists.
                if (t instanceof NoInternetException) {
                    userFromArguments = App.data.getCachedUser((int) userId);
                    if (userFromArguments != null) {
                        setAdapter();
                    }
                    if (activityTutorialLoadingIv != null) {
                        activityTutorialLoadingIv.setVisibility(View.GONE);
                    }
                } else {
                    t.printStackTrace();
                    getUserData();
                }
            }
        });
    }

    /**
     * Second attempt after getData gets an error response or a failure other than
     * NoInternetException. It uses App.getCurrentContainerId() and tries no further: errors show a
     * toast and hide the loader, and success joins the chain through getDataResponse.
     */
    public void getUserData() {
        RetrofitApi.getInstance().getApiInterface().getUser(App.getCurrentContainerId(), userId).enqueue(new Callback<BaseThingModel>() {
            @Override
            public void onResponse(Call<BaseThingModel> call, Response<BaseThingModel> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(getActivity(), App.getInstance().data.getTranslation().errorRandomErrorAlertText, Toast.LENGTH_LONG).show();
                    // getView is null once the view is destroyed; the check keeps the loader
                    // update off views that are no longer bound.
                    if (getView() != null) {
                        activityTutorialLoadingIv.setVisibility(View.GONE);
                    }
                } else {
                    getDataResponse(response);
                }
            }

            @Override
            public void onFailure(Call<BaseThingModel> call, Throwable t) {
                if (MainFragmentActivity.getInstance() != null) {
                    Toast.makeText(MainFragmentActivity.getInstance(), App.getInstance().data.getTranslation().errorRandomErrorAlertText, Toast.LENGTH_LONG).show();
                }
                if (getView() != null) {
                    if (activityTutorialLoadingIv != null) {
                        activityTutorialLoadingIv.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Replaces userFromArguments with the fetched user and keeps the previous object's rtms value
     * on the new one. It stores the user in the cache that the offline path reads, then moves on
     * to meetings. Both callers pass only successful responses, so the else branch is the one
     * taken.
     */
    private void getDataResponse(Response<BaseThingModel> response) {
        if (getView() != null) {
            activityTutorialLoadingIv.setVisibility(View.GONE);
        }

        if (!response.isSuccessful()) {
            Log.e(TAG, response.message());
        } else {
            if (userFromArguments != null) {
                response.body().data.setRtms(userFromArguments.getRtms());
            }
            userFromArguments = response.body().data;
            App.data.addOpenedUserToCache(response.body().data);
            getRestOfData();
        }
    }

    /**
     * Loads the meetings with this user and attaches them, and getConnection then finishes the
     * chain. getConnection starts first in both callbacks, but Retrofit on Android delivers
     * callbacks on the main thread, so the meeting data below is attached before the connection
     * callback can run setAdapter.
     */
    public void getRestOfData() {
        RetrofitApi.getInstance().getApiInterface().getMeetingWithUser(userId).enqueue(new Callback<BaseArrayModel<Meeting>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<Meeting>> call, Response<BaseArrayModel<Meeting>> response) {
                getConnection();
                if (!response.isSuccessful()) {
                    Log.e(TAG, response.message());
                }
                if (response.body() != null && response.body().data != null && response.body().data.size() != 0 && userFromArguments != null) {
                    List<Meeting> list = new ArrayList<>();
                    List<Meeting> pendingList = new ArrayList<>();
                    List<Meeting> declinedList = new ArrayList<>();
                    List<Meeting> acceptedList = new ArrayList<>();
                    // Meetings are grouped by status, ignoring case; other statuses take no part
                    // in the choice but stay in the full list stored below.
                    for (Meeting m : response.body().data) {
                        if (m.getStatus().equalsIgnoreCase("pending")) {
                            pendingList.add(m);
                        }
                        if (m.getStatus().equalsIgnoreCase("declined")) {
                            declinedList.add(m);
                        }
                        if (m.getStatus().equalsIgnoreCase("accepted")) {
                            acceptedList.add(m);
                        }
                    }
                    // Each later check overwrites the earlier one, so the chosen meeting is the
                    // first pending, else the first accepted, else the first declined. For
                    // example, declined A, accepted B and pending C pick C, while declined A and
                    // accepted B pick B.
                    if (declinedList.size() != 0) {
                        list = declinedList;
                        userFromArguments.setMeetingWithUser(list.get(0));
                    }
                    if (acceptedList.size() != 0) {
                        list = acceptedList;
                        userFromArguments.setMeetingWithUser(list.get(0));
                    }
                    if (pendingList.size() != 0) {
                        list = pendingList;
                        userFromArguments.setMeetingWithUser(list.get(0));
                    }
                    userFromArguments.setMeetingsWithThisUser(response.body().data);
                }
            }

            @Override
            public void onFailure(Call<BaseArrayModel<Meeting>> call, Throwable t) {
                getConnection();
                t.printStackTrace();
            }
        });
    }

    /**
     * Last step of the chain: attaches the connection if one came back, and calls setAdapter in
     * every case, so a failed connection request still shows the card.
     */
    public void getConnection() {
        RetrofitApi.getInstance().getApiInterface().getConnectionToUser(userId).enqueue(new Callback<BaseModel<Connection>>() {
            @Override
            public void onResponse(Call<BaseModel<Connection>> call, Response<BaseModel<Connection>> response) {
                if (!response.isSuccessful()) {
                    Log.e(TAG, response.message());
                }
                if (response.body() != null && response.body().data != null && userFromArguments != null) {
                    Log.d(TAG, "set connection.getStatus: " + response.body().data.getStatus());
                    userFromArguments.setConnectionWithUser(response.body().data);
                }
                setAdapter();
            }

            @Override
            public void onFailure(Call<BaseModel<Connection>> call, Throwable t) {
                setAdapter();
                t.printStackTrace();
            }
        });
    }

    /**
     * Puts the single assembled profile into mNotInStackUsers and appends it to users. The adapter
     * then refreshes its connection state, and the title is updated.
     */
    public void setAdapter() {
        mNotInStackUsers.clear();
        mNotInStackUsers.add(userFromArguments);

        users.addAll(mNotInStackUsers);
        adapter.notifyDataSetChanged();
        adapter.setConnection();
        updateView();
    }

    /**
     * Keeps the existing title when there is no profile or the profile has no name.
     */
    public void updateView() {
        if (mNotInStackUsers.size() == 0 || mNotInStackUsers.get(0) == null || mNotInStackUsers.get(0).getName() == null) {
            // Do Nothing
        } else {
            if (toolbarTitle != null) {
                toolbarTitle.setText(mNotInStackUsers.get(0).getName());
            }
        }
    }

    /**
     * Hands a non-null url to whichever app handles ACTION_VIEW; a null url is ignored.
     */
    private void openProfilePage(String url) {
        if (url != null) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    /**
     * Shows the LinkedIn login dialog in a back-stack transaction. A successful login stores the
     * returned user, saves app data in the background, closes the dialog and calls
     * sendLinkedInInvite again; an error shows the unauthorized dialog with code 500.
     */
    private void startLoginDialog() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        final LinkedInDialogFragment mLinkedInDialogFragment = new LinkedInDialogFragment();
        mLinkedInDialogFragment.setOnLinkedInDialogListener(new LinkedInDialogFragment.OnLinkedInDialogListener() {
            @Override
            public void oLoginSucces(UserLogged response) {
                if (response != null) {
                    App.getInstance().setUser(response);
                    App.getInstance().saveDataAsync();
                }
                if (mLinkedInDialogFragment != null) {
                    mLinkedInDialogFragment.dismiss();
                }
                sendLinkedInInvite();
            }

            @Override
            public void oLoginError() {
                ErrorHandler.onUnauthorized(getMainFragmentActivity(), 500, new ErrorHandler.OnOkDialogListener() {
                    @Override
                    public void onOk() {
                    }
                });
            }
        });
        mLinkedInDialogFragment.show(ft, mLinkedInDialogFragment.getClass().getSimpleName());
    }

    /**
     * Acts only when the LinkedIn token has expired, by starting the login; when called again
     * after a login, it does nothing unless the token is still expired.
     */
    private void sendLinkedInInvite() {
        if (App.getInstance().data.isLinkedTokenExpired()) {
            startLoginDialog();
        }
    }

    /*
    *   DIALOG
    **/
    @Override
    public void onMatchDialogMessage(User user) {
        // The match dialog's message action opens chat by user id alone.
        MainFragmentActivity.getInstance().showChatDialog(user.getId(), false);
    }

    @Override
    public void onMatchDialogRequestMeeting(User user) {
        // Opens a new meeting request that is not a reschedule; no meeting id is passed.
        Bundle data = new Bundle();
        data.putSerializable("user", user);
        data.putBoolean("reschedule", false);
        MainFragmentActivity.getInstance().addFragment(new CreateMeetingFragment(), data, CreateMeetingFragment.class.getName(), "Right", "Left");
    }

    /**
     * A left swipe means no, and the card is removed locally first. Unless the popup came from the
     * swipe screen, the answer goes to postAnswerManual for artificial matches or postAnswer
     * otherwise. On success the fragment reloads, the user is dropped from the stored matches,
     * data is saved, and the removal is announced by broadcast and event. Errors only show a
     * toast.
     */
    @Override
    public void onLeftCardExit(Object dataObject) {
        users.remove(dataObject);
        Log.d(TAG, "comingFromSwipeScreen: " + comingFromSwipeScreen);
        if (!comingFromSwipeScreen) {
            if (artificial) {
                // A final reference lets the async callback reach the swiped object.
                final Object card = dataObject;
                RetrofitApi.getInstance().getApiInterface().postAnswerManual(App.data.getUser().getCurrentContainerId(), "no", userId).enqueue(new Callback<BaseModel<Answer>>() {
                    @Override
                    public void onResponse(Call<BaseModel<Answer>> call, Response<BaseModel<Answer>> response) {
                        if (!response.isSuccessful()) {
                            Log.e(TAG, response.message());
                            Toast.makeText(MainFragmentActivity.getInstance(), App.getInstance().data.getTranslation().errorConnectionAlertText, Toast.LENGTH_LONG).show();
                        } else {
                            setFragment();
                            LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(new Intent("BROADCAST_RECOMMENDATION_LIST_DELTE"));
                            App.getInstance().data.getUserMatches().remove(card);
                            App.getInstance().saveDataAsync();
                            EventBus.getDefault().post(new RecommendationRemovedEvent((User) card));
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseModel<Answer>> call, Throwable t) {
                        Toast.makeText(MainFragmentActivity.getInstance(), App.getInstance().data.getTranslation().errorConnectionAlertText, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                final Object card = dataObject;
                RetrofitApi.getInstance().getApiInterface().postAnswer(App.data.getUser().getCurrentContainerId(), "no", userId).enqueue(new Callback<BaseModel<Answer>>() {
                    @Override
                    public void onResponse(Call<BaseModel<Answer>> call, Response<BaseModel<Answer>> response) {
                        if (!response.isSuccessful()) {
                            Log.e(TAG, response.message());
                            Toast.makeText(MainFragmentActivity.getInstance(), App.getInstance().data.getTranslation().errorConnectionAlertText, Toast.LENGTH_LONG).show();

                        } else {
                            setFragment();
                            App.getInstance().data.getUserMatches().remove(card);
                            App.getInstance().saveDataAsync();
                            EventBus.getDefault().post(new RecommendationRemovedEvent((User) card));
                            LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(new Intent("BROADCAST_RECOMMENDATION_LIST_DELTE"));
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseModel<Answer>> call, Throwable t) {
                        if (MainFragmentActivity.getInstance() != null) {
                            Toast.makeText(MainFragmentActivity.getInstance(), App.getInstance().data.getTranslation().errorConnectionAlertText, Toast.LENGTH_LONG).show();

                        }
                    }
                });
            }
        }
        // Pops the screen right away, without waiting for the answer request, whenever
        // tutorialTranslations is empty.
        if (tutorialTranslations.size() == 0) {
            getMainFragmentActivity().popBackStack();
        }
    }

    /**
     * A right swipe means yes and chooses the endpoint the same way as a left swipe. On success, a
     * card whose getDidAnswerYes is 1 opens the match dialog, and in the regular path other cards
     * go back instead. Unlike a left swipe, a failed request reloads the fragment so the card
     * returns, and the regular path also asks the swipe screen to refresh its list.
     */
    @Override
    public void onRightCardExit(Object dataObject) {
        users.remove(dataObject);
        Log.d(TAG, "comingFromSwipeScreen: " + comingFromSwipeScreen);
        if (!comingFromSwipeScreen) {
            if (artificial) {
                final Object card = dataObject;
                RetrofitApi.getInstance().getApiInterface().postAnswerManual(App.data.getUser().getCurrentContainerId(), "yes", userId).enqueue(new Callback<BaseModel<Answer>>() {
                    @Override
                    public void onResponse(Call<BaseModel<Answer>> call, Response<BaseModel<Answer>> response) {
                        if (!response.isSuccessful()) {
                            Log.e(TAG, response.message());
                            Toast.makeText(getActivity(), App.getInstance().data.getTranslation().errorConnectionAlertText, Toast.LENGTH_LONG).show();
                        } else {

                            setFragment();
                            if (((User) card).getDidAnswerYes() == 1) {
                                showMatchDialogAndFinish((User) card, App.getInstance().getUser_2().getCurrentContainerId());
                            }
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("BROADCAST_RECOMMENDATION_LIST_DELTE"));
                            App.getInstance().data.getUserMatches().remove(card);
                            App.getInstance().saveDataAsync();
                            EventBus.getDefault().post(new RecommendationRemovedEvent((User) card));
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseModel<Answer>> call, Throwable t) {
                        Toast.makeText(getActivity(), App.getInstance().data.getTranslation().errorConnectionAlertText, Toast.LENGTH_LONG).show();
                        setFragment();
                    }
                });
            } else {
                final Object card = dataObject;
                RetrofitApi.getInstance().getApiInterface().postAnswer(App.data.getUser().getCurrentContainerId(), "yes", userId).enqueue(new Callback<BaseModel<Answer>>() {
                    @Override
                    public void onResponse(Call<BaseModel<Answer>> call, Response<BaseModel<Answer>> response) {
                        if (!response.isSuccessful()) {
                            Log.e(TAG, response.message());
                            Toast.makeText(getActivity(), App.getInstance().data.getTranslation().errorConnectionAlertText, Toast.LENGTH_LONG).show();
                        } else {
                            setFragment();
                            if (((User) card).getDidAnswerYes() == 1) {
                                showMatchDialogAndFinish((User) card, App.getInstance().getUser_2().getCurrentContainerId());
                            } else if (getMainFragmentActivity() != null) {
                                getMainFragmentActivity().onBackPressed();
                            }
                            App.getInstance().data.getUserMatches().remove(card);
                            App.getInstance().saveDataAsync();
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("BROADCAST_RECOMMENDATION_LIST_DELTE"));
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("LOCALBROADCAST_SWIPE_FRAGMENT_REFRESH_LIST"));
                            EventBus.getDefault().post(new RecommendationRemovedEvent((User) card));
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseModel<Answer>> call, Throwable t) {
                        Toast.makeText(getActivity(), App.getInstance().data.getTranslation().errorConnectionAlertText, Toast.LENGTH_LONG).show();
                        setFragment();
                    }
                });
            }
        }
    }

    @Override
    public void onAdapterAboutToEmpty(int itemsInAdapter) {
    }

    @Override
    public void onScroll(float scrollProgressPercent) {
    }

    /**
     * Cleanup
     */
    @Override
    public void onDestroyView() {
        // Unbinding clears the view fields, which is why callbacks above check them, or getView,
        // for null.
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    //OnClick
    @OnClick(R.id.toolbar_back_arrow_container)
    public void onViewClicked() {
        // The toolbar back arrow leaves this screen through the main activity's back stack.
        getMainFragmentActivity().popBackStack();
    }

    //Dialog
    @Override
    public void onMatchDialogCancel(User user) {
    }

    /**
     * Builds the match dialog with the user and community id and pops this popup when
     * tutorialTranslations is empty. The dialog is then shown on the activity's fragment manager,
     * so it does not depend on this fragment staying.
     */
    private void showMatchDialogAndFinish(User user, long communityId) {
        SwipeMatchDialogFragment fragment = new SwipeMatchDialogFragment();
        fragment.setMatchDialogListener(this);
        Bundle args = new Bundle();
        args.putSerializable("BUNDLE_USER", user);
        args.putLong("BUNDLE_COMMUNITY", communityId);

        MainFragmentActivity mainFragmentActivity = getMainFragmentActivity();
        // Without an activity, nothing is popped or shown.
        if (mainFragmentActivity == null) {
            return;
        }

        if (tutorialTranslations.size() == 0) {
            mainFragmentActivity.popBackStack();
        }

        fragment.setArguments(args);
        fragment.show(mainFragmentActivity.getSupportFragmentManager(), SwipeMatchDialogFragment.class.getName());
    }

    @Override
    public void removeFirstObjectInAdapter() {
    }

    @Override
    public void onItemClicked(int itemPosition, Object dataObject) {
    }

    public interface OnThingPopupListener {
        void onAnswer(boolean answer);
    }

    /**
     * A removed swipe card elsewhere triggers a full refetch of this profile.
     */
    @Subscribe
    public void onSwipeRemoved(SwipeRemovedEvent event) {
        getData();
    }
}
