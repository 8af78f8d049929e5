/*
 * Shows a one-to-one chat screen with another user. It sends messages, shows the user's connection
 * state, and shows an upcoming or requestable meeting in an overlay above the conversation.
 * initResources reads the arguments and wires the views, then initChat starts the load chain: user
 * info, then connection, then meeting data, each step started from the previous callback. Message
 * loading goes through ChatEndpoint, and the fragment reacts to event-bus events such as
 * ChatMessagesLoadedEvent. Sending goes through addChatMessage, which shares sendingCount with a
 * one-shot Timer; the timer only re-arms itself while sends are outstanding. The meeting overlay
 * is filled by the connection panel, a meeting panel or a request button, and each one replaces
 * whatever view was there before.
 */
package com.zenredor.menu.chat;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.eventbus.ApiCallFailedEvent;
import com.zenredor.eventbus.ChatMessagesLoadedEvent;
import com.zenredor.eventbus.ConnectionToUserChangedEvent;
import com.zenredor.eventbus.MeetingChangedOrCreatedEvent;
import com.zenredor.eventbus.action.ActionDoRefreshChatMessagesEvent;
import com.zenredor.eventbus.swipe.SwipeSuccessfulEvent;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.menu.MenuFragment;
import com.zenredor.menu.meetings.CreateMeetingFragment;
import com.zenredor.menu.meetings.MeetingFrament;
import com.zenredor.menu.meetings.MeetingListFragment;
import com.zenredor.menu.meetings.MeetingUtil;
import com.zenredor.menu.profile.detailed.DetailedProfileFragment;
import com.zenredor.networking.ChatEndpoint;
import com.zenredor.ui.ChatInterestedInYourPanel;
import com.zenredor.util.ErrorHandler;
import com.zenredor.util.FontContainer;
import com.zenredor.util.NetworkUtils;
import com.zenredor.util.NewDateUtils;
import com.zenredor.util.Properties;
import com.zenredor.util.UIUtils;
import com.zenredor.util.adapters.ChatAdapter;
import com.zenredor.util.model.ChatMessageList;
import com.zenredor.util.retrofit.NoInternetException;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.Answer;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.BaseThingModel;
import com.zenredor.util.retrofit.models.ChatItem;
import com.zenredor.util.retrofit.models.ChatMessage;
import com.zenredor.util.retrofit.models.Connection;
import com.zenredor.util.retrofit.models.HostedBuyerInfo;
import com.zenredor.util.retrofit.models.Meeting;
import com.zenredor.util.retrofit.models.MessageReturn;
import com.zenredor.util.retrofit.models.User;
import com.zenredor.util.retrofit.postmodels.PostChatMessage;
import com.zenredor.util.retrofit.postmodels.PostMeetingAccept;
import com.zenredor.util.tasks.BAsync;
import com.zenredor.util.widgets.ErrorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatFragment extends BaseFragmentNew implements DetailedProfileFragment.DetailedProfileInterface {
    public static final String TAG = ChatFragment.class.getName();
    private ImageView chatIv;
    /**
     * Id of the other user. 0 means none is known yet, which is why the profile-dialog handlers
     * require a value above 0 when no chatItem exists.
     */
    private long thingId = 0L;
    /**
     * Set only from the BUNDLE_CHATITEM argument. When it is present, its name, picture and thing
     * id take priority over thingId throughout the fragment.
     */
    private ChatItem chatItem;
    private ListView lv;
    private SwipeRefreshLayout srl;
    private EditText inputEt;
    private ImageButton sendBtn;
    private ChatAdapter adapter;
    private Toolbar toolbar;
    private TextView mTitleTv;
    private ImageView mEmptyImageIv;
    private TextView mEmptyNameTv;
    private TextView mEmptyHeadlineTv;
    private LinearLayout mEmptyLl;
    private ViewGroup meetingOverlay;
    private LinearLayout mBackArrowLl;
    /**
     * Cancelled in loadMessageSince when no sends are pending.
     */
    private AsyncTask<Void, Void, BAsync.Holder<ChatMessageList>> mGetChatMessagesAsync;
    /**
     * Replaced by a new Timer on every startAutoUpdate call and cancelled by cancelAutoUpdate.
     */
    private Timer timer;
    /**
     * Stays null until refreshConnectionUI runs, so the swipe and API-failure handlers check for
     * null before updating it.
     */
    private ChatInterestedInYourPanel interestedInYourPanel;

    /**
     * Filled by getConnectionToUser. Its status decides userNotConnected.
     */
    private Connection connectionWithUser;

    /**
     * Number of messages currently being sent
     */
    private int sendingCount;
    /**
     * Passed to ChatAdapter. A value of -1 makes initChat show the empty view and an error toast
     * instead of loading.
     */
    private long chatId;
    /**
     * Set only by getUserInfo, so it stays null when the chat is opened with a chatItem.
     */
    private User otherUser;
    /**
     * Defines if the user has a connection with the other user already. As soon as someone has to send a message to somebody
     * that isn't connected yet, the connection will be established.
     */
    private boolean userNotConnected = false;
    /**
     * Read from BUNDLE_SHOW_SWIPE_BUTTONS in the arguments and passed on to the profile dialog.
     */
    private boolean isInterestedInYou = false;

    /**
     * Read by the timer task and onResume to skip a since-load while a full load is running.
     */
    boolean loadingAllMessages = false;
    /**
     * Set by cancelAutoUpdate (on pause or when the profile dialog opens). It stops a pending
     * timer task, and on the next onResume it triggers one loadMessageSince before being cleared.
     */
    boolean cancelTimer = false;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_chat;
    }

    @Override
    public void setFragment() {

    }

    @Override
    public void initResources(View v) {
        // The toolbar title and back arrow are looked up inside the toolbar view, not in the
        // fragment root.
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        mTitleTv = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mBackArrowLl = (LinearLayout) toolbar.findViewById(R.id.toolbar_back_arrow_ll);
        mBackArrowLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before the fragment is popped. The window is then set
                // back to ADJUST_PAN to undo the ADJUST_RESIZE applied when the chat opens, and
                // UPDATE_CHAT_LIST is broadcast so a chat list can refresh.
                hideKeyboard();
                getFragmentManager().popBackStack();
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

                Intent intent = new Intent("UPDATE_CHAT_LIST");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        });
        mEmptyLl = (LinearLayout) v.findViewById(R.id.empty_view_ll);
        mEmptyImageIv = (ImageView) v.findViewById(R.id.empty_view_image_iv);
        mEmptyNameTv = (TextView) v.findViewById(R.id.empty_view_name_tv);
        mEmptyHeadlineTv = (TextView) v.findViewById(R.id.empty_view_headline_tv);

        chatIv = (ImageView) v.findViewById(R.id.fragment_chat_toolbar_iv);
        meetingOverlay = v.findViewById(R.id.meeting_overlay);

        // The empty view starts hidden. pickView later decides between it and the list.
        mEmptyLl.setVisibility(View.GONE);

        FontContainer.setFont(App.latoBold, mTitleTv, mEmptyNameTv);
        FontContainer.setFont(App.latoRegular, mEmptyHeadlineTv);

        // ADJUST_RESIZE shrinks the layout above the keyboard so the input and the last messages
        // stay visible. The back handlers restore ADJUST_PAN.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        chatIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chatItem != null || thingId > 0) {
                    // The auto update is stopped while the profile dialog is open.
                    // onDetailedProfileFragmentDismissed restarts it.
                    MainFragmentActivity.showProfileDialog(chatItem == null ? thingId : chatItem.getThingId(), null, null, isInterestedInYou, null, null, true, false);
                    cancelAutoUpdate();
                }
            }
        });

        if (getArguments() != null) {
            // With a chatItem, both chatId and thingId come from its thing id. Without one, they
            // come from CHAT_ID and USER_ID, and Bundle.getLong gives 0 for a missing key.
            chatItem = (ChatItem) getArguments().getSerializable("BUNDLE_CHATITEM");
            if (chatItem == null) {
                this.chatId = getArguments().getLong("CHAT_ID");
                this.thingId = getArguments().getLong("USER_ID");
            } else {
                this.chatId = chatItem.getThingId();
                this.thingId = chatItem.getThingId();
            }

            isInterestedInYou = getArguments().getBoolean("BUNDLE_SHOW_SWIPE_BUTTONS", false);
        }

        inputEt = (EditText) v.findViewById(R.id.fragment_chat_et);
        inputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Any editor action sends the text, whatever the actionId. This path always calls
                // addChatMessage and skips the userNotConnected check that the send button
                // applies.
                addChatMessage(inputEt.getText().toString(), NetworkUtils.isOnline(getContext()));
                return true;
            }
        });
        inputEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // The 500 ms delay lets the keyboard open and the list resize before jumping
                    // to the last message. chatIv is used only as the view to post on.
                    chatIv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fastScrollToBottom();
                        }
                    }, 500);
                }
            }
        });
        lv = (ListView) v.findViewById(R.id.fragment_chat_lv);

        srl = (SwipeRefreshLayout) v.findViewById(R.id.fragment_chat_srl);
        // The pull gesture is disabled, so the SwipeRefreshLayout serves only as a loading spinner
        // driven by setRefreshing.
        srl.setEnabled(false);
        srl.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimaryLight, R.color.theme_yellow);

        inputEt.setHint(App.data.getTranslation().conversationInputHint);

        sendBtn = (ImageButton) v.findViewById(R.id.fragment_chat_send_btn);
        sendBtn.setImageTintList(UIUtils.getTextGlobalToGreyColorList());
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user who is not connected yet is first connected by
                // createConnectionThenSendMessage, which then sends the text itself.
                if (userNotConnected) {
                    createConnectionThenSendMessage(inputEt.getText().toString());
                } else {
                    addChatMessage(inputEt.getText().toString(), NetworkUtils.isOnline(getContext()));
                }
            }
        });

        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The send button is re-evaluated on every keystroke, so whitespace-only input
                // keeps it disabled.
                setSendBtn();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Runs last because initChat uses srl, lv and the header views bound above.
        initChat();

        FontContainer.setFont(App.latoRegular, inputEt);
    }

    /**
     * Show profile dialog for user on click toolbar
     */
    @OnClick(R.id.fragment_chat_toolbar)
    void onToolbarClick() {
        // Same behaviour as the chatIv click listener: open the profile of chatItem's thing id, or
        // of thingId, and pause the auto update.
        if (chatItem != null || thingId > 0) {
            MainFragmentActivity.showProfileDialog(chatItem == null ? thingId : chatItem.getThingId(), null, null, isInterestedInYou, null, null, true, false);
            cancelAutoUpdate();
        }
    }

    private boolean listIsAtTop() {
        if (lv.getChildCount() == 0) return true;
        return lv.getChildAt(0).getTop() == 0;
    }

    private void initChat() {
        // With a chatItem, the header is filled straight from it and no user, connection or
        // meeting requests are made. Otherwise getUserInfo starts that chain.
        if (chatItem != null) {
            initUserInfo(chatItem.getName(), chatItem.getPictureUrl());
        } else {
            getUserInfo();
        }

        // The list is created and the spinner started before the load. onMessagesLoaded stops the
        // spinner when ChatMessagesLoadedEvent arrives.
        if (getArguments() != null && chatId != -1) {
            initList();
            srl.setRefreshing(true);

            loadAllMessages();
        } else {
            pickView();
            Toast.makeText(getActivity(), "Couldn't find chat messages. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    private void getUserInfo() {
        // First link of the load chain: the user's data fills the header and the empty view, then
        // getConnectionToUser runs. A failed or unsuccessful call ends the chain silently.
        RetrofitApi.getInstance().getApiInterface().getUser(App.getCurrentContainerId(), thingId).enqueue(new Callback<BaseThingModel>() {
            @Override
            public void onResponse(Call<BaseThingModel> call, Response<BaseThingModel> response) {
                if (!response.isSuccessful()) {
                    return;
                }
                otherUser = response.body().data;
                initUserInfo(otherUser.getName(), otherUser.getPictureUrl());
                initEmptyView(otherUser.getName(), otherUser.getHeadline(), otherUser.getPictureUrl());
                getConnectionToUser();
            }

            @Override
            public void onFailure(Call<BaseThingModel> call, Throwable t) {

            }
        });
    }

    private void getConnectionToUser() {
        // Second link: the connection status sets userNotConnected and shows the connection panel,
        // then getMeetingData runs. Any status other than CONNECTED counts as not connected.
        RetrofitApi.getInstance().getApiInterface().getConnectionToUser(thingId).enqueue(new Callback<BaseModel<Connection>>() {
            @Override
            public void onResponse(Call<BaseModel<Connection>> call, Response<BaseModel<Connection>> response) {
                if (!response.isSuccessful()) {
                    return;
                }
                connectionWithUser = response.body().data;
                // Sending a message alone doesn't establish the connection
                userNotConnected = connectionWithUser.getStatus() != Connection.STATUS.CONNECTED;
                refreshConnectionUI();
                getMeetingData();
            }

            @Override
            public void onFailure(Call<BaseModel<Connection>> call, Throwable t) {

            }
        });
    }

    private void refreshConnectionUI() {
        // Returns if the fragment is no longer attached, since the panel needs a context.
        if (getContext() == null) return;

        // A new panel is built on each call and replaces whatever the overlay held. A later
        // showMeeting or showRequestMeeting replaces it in turn.
        interestedInYourPanel = new ChatInterestedInYourPanel(getContext());
        interestedInYourPanel.setUser(otherUser);
        meetingOverlay.removeAllViews();
        meetingOverlay.addView(interestedInYourPanel);
    }

    private void initUserInfo(String name, String imageUrl) {
        App.loadImage(chatIv, imageUrl, App.IMAGE_SIZE.MEDIUM, App.IMAGE_TRANSFORM_TYPE.ROUND_CORNERS, true);
        mTitleTv.setText(name);
    }

    private void initEmptyView(String name, String headline, String imageUrl) {
        mEmptyNameTv.setText(name);
        mEmptyHeadlineTv.setText(headline);
        App.loadImage(mEmptyImageIv, imageUrl, App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);
    }

    @Override
    public boolean onBackClicked() {
        // Broadcasts UPDATE_CHAT_LIST like the toolbar back arrow, then leaves the back handling
        // to the base class.
        Intent intent = new Intent("UPDATE_CHAT_LIST");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        return super.onBackClicked();
    }

    @Override
    public void onResume() {
        super.onResume();

        setSendBtn();
        // Resetting sendingCount here discards counts from sends whose success callback never
        // decremented them.
        sendingCount = 0;

        // If the auto update was cancelled by a pause or the profile dialog, one since-load is run
        // on return.
        if (!loadingAllMessages && cancelTimer) {
            loadMessageSince();
        }
        cancelTimer = false;
    }

    @Subscribe
    public void onSwipeSuccess(SwipeSuccessfulEvent event) {
        if (interestedInYourPanel != null) {
            // After a positive swipe, the panel shows the connected state. After 2.5 s,
            // getMeetingData runs, which may replace the panel with a meeting view or the request
            // button.
            if (event.isInterested()) {
                interestedInYourPanel.showConnected();
                interestedInYourPanel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMeetingData();
                    }
                }, 2500);
            } else {
                interestedInYourPanel.showSkipped();
            }
        }
    }

    @Subscribe
    public void onApiCallFailed(ApiCallFailedEvent event) {
        // Any failed API call stops the spinner. Only failures tagged TAG_POST_SWIPE update the
        // connection panel.
        srl.setRefreshing(false);
        if ("TAG_POST_SWIPE".equals(event.getTag())) {
            if (interestedInYourPanel != null) {
                interestedInYourPanel.showCallFailed();
            }
        }
    }

    protected void setSendBtn() {
        if (sendBtn != null && inputEt != null) {
            // Enabled only when the trimmed text is non-empty; for example, "  hi " enables it and
            // "   " does not.
            sendBtn.setEnabled(inputEt.getText().toString().length() != 0 && !TextUtils.isEmpty(inputEt.getText().toString().trim()));
        }
    }

    /**
     * Add a chat message. If online, first show it locally, then tell the server to add that message
     */
    protected void addChatMessage(String fullText, boolean online) {
        // Whitespace-only text is ignored before any view is changed.
        if (TextUtils.isEmpty(fullText.trim())) return;

        // Both the button and the input stay disabled until the request returns and the view still
        // exists, or until the no-internet failure path re-enables the input.
        sendBtn.setEnabled(false);
        inputEt.setEnabled(false);

        adapter.notifyDataSetChanged();
        updateListAndSmoothScrollToBottom();
        // Cleared before the request is sent. The text is kept in fullText for the retry paths, and
        // goes back into the input when there is no internet.
        inputEt.setText("");

        if (online) {
            // Local echo: a message with id 0, unread and sent by the current user is appended to
            // the stored messages for thingId. Retries pass online as false, so a message appended
            // on the first attempt is not appended again.
            ChatMessage message = new ChatMessage();
            message.setId(0L);
            message.setMessage(fullText);
            message.setIsRead(0);
            message.setSenderId(App.getInstance().getUser_2().getId());
            message.setLoading(false);
            // Show message locally before adding it to DB
            App.data.getChatMessages(thingId).add(message);

            adapter.notifyDataSetChanged();
            updateListAndFastScrollToBottom();
        }

        pickView();

        Log.d(TAG, "Send chat!");
        // The request is sent whatever the online flag. Only the local echo depends on it.
        RetrofitApi.getInstance().getApiInterface().postChatMessagesCall(thingId, new PostChatMessage(App.getInstance().getUser_2().getId(), fullText)).enqueue(new Callback<BaseModel<MessageReturn>>() {
            @Override
            public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                // UI updates are skipped when the view is already destroyed, since the callback
                // can arrive after the user has left.
                if (getView() != null) {
                    setSendBtn();
                    inputEt.setEnabled(true);
                    srl.setRefreshing(false);
                }

                if (!response.isSuccessful()) {
                    Log.d(TAG, response.message());

                    Log.d(TAG, "Response not succesful!");
                    if (response.code() == 404) {
                        // 404: there is no connection to this user
                        App.data.getChatMessages(thingId).clear();
                        adapter.notifyDataSetChanged();
                        if (getContext() != null)
                            Toast.makeText(getContext(), "You are not connected to this user", Toast.LENGTH_LONG).show();
                    } else {
                        // The retry dialog resends the same text with online false, so no second
                        // local copy is added.
                        ErrorHandler.onAPIConnectionError(getActivity(), true, new ErrorHandler.OnRetryDialogListener() {
                            @Override
                            public void onRetry() {
                                addChatMessage(fullText, false);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                    return;
                }

                Log.d(TAG, "On resposne success");
                if (getView() == null) return;

                adapter.notifyDataSetChanged();
                // sendingCount is decremented only here. Failures, and a success that arrives
                // after the view is gone, leave it raised until onResume resets it; a send from
                // before that reset leaves it at zero.
                if (sendingCount > 0) sendingCount--;
            }

            @Override
            public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
                Log.d(TAG, String.valueOf(t.getMessage()));
                // Without internet no dialog is shown; the input is re-enabled with the text back in
                // it, to be sent again. On other failures the input stays disabled while the retry
                // dialog is up.
                if (!(t instanceof NoInternetException)) {
                    ErrorHandler.onAPIConnectionError(getActivity(), true, new ErrorHandler.OnRetryDialogListener() {
                        @Override
                        public void onRetry() {
                            addChatMessage(fullText, false);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else {
                    inputEt.setEnabled(true);
                    inputEt.setText(fullText);
                }
            }
        });

        // Incremented after enqueue. Retrofit delivers enqueue callbacks later on the main thread,
        // so this runs before the success callback can decrement it.
        sendingCount++;
    }

    private void createConnectionThenSendMessage(final String message) {
        // Posts the answer "yes" for thingId in the current container. Only after a successful
        // response is ConnectionToUserChangedEvent posted, the panel hidden and the message sent.
        // Failures log an error and leave the text in the input.
        RetrofitApi.getInstance().getApiInterface().postAnswerManual(App.data.getContainer().getId(), "yes", thingId).enqueue(new Callback<BaseModel<Answer>>() {
            @Override
            public void onResponse(Call<BaseModel<Answer>> call, Response<BaseModel<Answer>> response) {
                if (!response.isSuccessful()) {
                    Log.e(TAG, response.message());
                    return;
                }
                EventBus.getDefault().post(new ConnectionToUserChangedEvent());
                if (interestedInYourPanel != null) {
                    interestedInYourPanel.hideAnimated();
                }
                // online is passed as true here without checking the network.
                addChatMessage(message, true);
            }

            @Override
            public void onFailure(Call<BaseModel<Answer>> call, Throwable t) {
                ErrorUtils.showAndLogError(lv, "Error while creating connection", t.getMessage());
                t.printStackTrace();
            }
        });
    }

    private void initList() {
        // The adapter is created only once. The observer calls pickView after each data change, so
        // the empty view follows the message count. A later call only refreshes and jumps to the
        // end.
        if (adapter == null) {
            adapter = new ChatAdapter(getActivity(), chatId);
            lv.setAdapter(adapter);
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    pickView();
                }
            });

            fastScrollToBottom();
        } else {
            updateListAndFastScrollToBottom();
        }
    }

    @Subscribe
    public void onMessagesLoaded(ChatMessagesLoadedEvent event) {
        // Assumes initList has already created the adapter.
        adapter.notifyDataSetChanged();
        srl.setRefreshing(false);

        updateListAndFastScrollToBottom();
    }

    private void loadAllMessages() {
        // Loads the full message history for thingId through ChatEndpoint. Also triggered by
        // ActionDoRefreshChatMessagesEvent.
        ChatEndpoint.getInstance().getChatMessages(thingId);
    }

    @Override
    public void onPause() {
        // Sets cancelTimer so onResume knows to run a since-load.
        cancelAutoUpdate();
        super.onPause();
    }

    private void cancelAutoUpdate() {
        cancelTimer = true;
        if (timer != null) timer.cancel();
    }

    /**
     * Call the method that loads all comments since...
     */
    private void startAutoUpdate() {
        // Schedules a single run at now plus App.UPDATE_CHAT_EVERY_MS, not a repeating one. The
        // task runs on the Timer's thread and checks the guards at run time, so a pause between
        // scheduling and firing stops it.
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (loadingAllMessages) return;
                if (!isAdded()) return;
                if (cancelTimer) return;

                loadMessageSince();
            }
        };
        timer.schedule(timerTask, new Date(System.currentTimeMillis() + App.UPDATE_CHAT_EVERY_MS));
    }

    /**
     * Reschedules while messages are still being sent, otherwise cancels a running message task
     */
    private void loadMessageSince() {
        // Re-arms the timer while sends are outstanding. For example, with sendingCount 1 the
        // timer is rescheduled, and once the success callback brings it to 0, the next run cancels
        // mGetChatMessagesAsync instead.
        if (sendingCount != 0) {
            startAutoUpdate();
            return;
        }

        if (mGetChatMessagesAsync != null) mGetChatMessagesAsync.cancel(true);
    }

    /**
     * Tell the adapter that the list has been changed. If the bottom of the list was visible,
     * smooth scroll to the last item; otherwise jump to the end if an earlier smooth scroll
     * didn't get there.
     */
    protected void updateListAndSmoothScrollToBottom() {
        // Both the adapter and the list must exist, since positions are read from both.
        if (adapter == null || lv == null) {
            return;
        }

        boolean listBottomIsVisible = false;

        // The bottom counts as visible only when the last item is the last visible position and
        // its bottom edge is within the list height. For example, with 10 items, last visible 9,
        // child bottom 780 and height 800, the list is at the bottom.
        if (lv.getChildCount() > 0) {
            if (lv.getLastVisiblePosition() == lv.getAdapter().getCount() - 1
                && lv.getChildAt(lv.getChildCount() - 1).getBottom() <= lv.getHeight()) {
                // It is scrolled all the way down
                listBottomIsVisible = true;
            }
        }

        if (adapter != null) adapter.notifyDataSetChanged();

        if (listBottomIsVisible) {
            smoothScrollToBottom();
        } else {
            // When a previous smooth scroll was started but the list did not end on the last item,
            // it jumps there with setSelection. The flag is then cleared so this happens only
            // once.
            if (lv.getAdapter() != null && shouldHaveSmoothScrolledToBottomIfAndroidWasntSoFragmented && lv.getLastVisiblePosition() != lv.getAdapter().getCount() - 1) {
                // scroll to bottom anyway
                lv.setSelection(adapter.getCount() - 1);
            }

            shouldHaveSmoothScrolledToBottomIfAndroidWasntSoFragmented = false;
        }
    }

    /**
     * Set when a smooth scroll to the bottom was started
     */
    boolean shouldHaveSmoothScrolledToBottomIfAndroidWasntSoFragmented = false;

    /**
     * Smoothly scrolls to Bottom without checking if it needs to scroll
     */
    private void smoothScrollToBottom() {
        if (lv == null) return;
        if (adapter == null) return;

        // Records the start of the smooth scroll for the next updateListAndSmoothScrollToBottom
        // call to check.
        shouldHaveSmoothScrolledToBottomIfAndroidWasntSoFragmented = true;

        lv.smoothScrollToPosition(adapter.getCount() - 1);
    }

    /**
     * Tell the adapter that the list has been changed, update the empty view and jump to the
     * last item.
     */
    protected void updateListAndFastScrollToBottom() {
        if (adapter != null) {
            // pickView runs only with an adapter. The jump below checks again on its own.
            adapter.notifyDataSetChanged();
            pickView();
        }

        fastScrollToBottom();
    }

    private void fastScrollToBottom() {
        if (lv == null || adapter == null) return;

        // setSelection jumps without animation. With an empty adapter, the position passed is -1.
        lv.setSelection(adapter.getCount() - 1);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDetailedProfileFragmentDismissed() {
        // Restarts the one-shot update cancelled when the profile dialog was opened.
        startAutoUpdate();
    }

    private void initEmptyView() {
        // Fills the empty view only from chatItem, with a blank headline. Without a chatItem, the
        // values set by the three-argument overload from getUserInfo remain.
        if (chatItem != null) {
            App.loadImage(mEmptyImageIv, chatItem.getPictureUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);
            mEmptyNameTv.setText(chatItem.getName());
            mEmptyHeadlineTv.setText("");
        }
    }

    private void pickView() {
        // The list and the empty view are never visible together. An empty or missing adapter
        // shows the empty view.
        if (adapter != null && adapter.getCount() > 0) {
            mEmptyLl.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
        } else {
            initEmptyView();
            mEmptyLl.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        }
    }

    /* Methods for meeting stuff */

    public void getMeetingData() {
        // Third link of the load chain, also run on MeetingChangedOrCreatedEvent and 2.5 s after a
        // positive swipe. An unsuccessful response is only logged, and the body check that follows
        // decides whether anything happens.
        RetrofitApi.getInstance().getApiInterface().getMeetingWithUser(chatItem == null ? thingId : chatItem.getThingId()).enqueue(new Callback<BaseArrayModel<Meeting>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<Meeting>> call, Response<BaseArrayModel<Meeting>> response) {
                if (!response.isSuccessful()) {
                    Log.e(TAG, response.message());
                }
                if (response.body() == null || response.body().data == null || response.body().data.size() == 0) {
                    // With no meetings at all, the overlay is left as it is and no request button
                    // is offered.
                    return;
                }

                List<Meeting> meetings = new ArrayList<>();
                // Only show "pending" or "scheduled" meetings in here which are in the future
                for (Meeting meeting : response.body().data) {
                    if (!meeting.isPending() && !meeting.isScheduled())
                        continue;
                    // Only meetings whose start lies strictly after the current time are kept, in
                    // addition to being pending or scheduled.
                    if (!(meeting.getDateStartMillis() > System.currentTimeMillis()))
                        continue;

                    meetings.add(meeting);
                }

                // Sort the meetings by their start time
                Collections.sort(meetings, new MeetingStartTimeComparatorAsc());
                if (meetings.size() != 0) {
                    // Pick the first meeting in the list, which is the one with the smallest date
                    showMeeting(meetings.get(0));
                    return;
                }

                // The current overlay view is slid out before the user is fetched, to check
                // whether a meeting can be requested.
                hideMeeting();
                // No upcoming meeting: show button for meeting request
                if (App.data.getContainer() == null) return;
                RetrofitApi.getInstance().getApiInterface().getUser(App.data.getContainer().getId(),
                        chatItem == null ? thingId : chatItem.getThingId()).enqueue(new Callback<BaseThingModel>() {
                    @Override
                    public void onResponse(Call<BaseThingModel> call, Response<BaseThingModel> response) {
                        if (!response.isSuccessful()) {
                            return;
                        }
                        final User user = response.body().data;
                        // The request button is shown only when the user's canMeet is exactly 1
                        // and either no HostedBuyerInfo is stored or it is in its open phase.
                        if (user.getCanMeet() != 1) {
                            return;
                        }
                        HostedBuyerInfo hostedBuyerInfo = App.data.getHostedBuyerInfo();
                        if (hostedBuyerInfo == null || hostedBuyerInfo.isOpenPhase()) {
                            showRequestMeeting(user);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseThingModel> call, Throwable t) {

                    }
                });
            }

            @Override
            public void onFailure(Call<BaseArrayModel<Meeting>> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Show a button to request a meeting with the user
     */
    private void showRequestMeeting(final User user) {
        // Returns if the fragment is leaving or detached, since the button needs a context and the
        // overlay.
        if (isDetached() || isRemoving()) return;
        if (getContext() == null) return;
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_chat_request_meeting, null);

        TextView text = view.findViewById(R.id.text);
        FontContainer.setFont(App.latoBold, text);
        text.setText(App.data.getTranslation().matchMutualRequestButton);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The meeting limit is checked for this user first. CreateMeetingFragment opens
                // only when the limit is not hit.
                App.getInstance().meetingUtil.getInstance().checkMeetingLimit(getActivity(), user.getId().intValue(), null, new MeetingUtil.OnMeetingLimit() {
                    @Override
                    public void onMeetingLimitNotHit() {
                        Bundle data = new Bundle();
                        data.putSerializable("user", user);
                        getMainFragmentActivity().addFragment(new CreateMeetingFragment(), data, CreateMeetingFragment.class.getName(), "Right", "Left");
                    }

                    @Override
                    public void onMeetingLimitHit() {

                    }
                });
            }
        });

        // Replaces the overlay content and slides the button down from 48 dp above its place over
        // 500 ms.
        meetingOverlay.removeAllViews();
        meetingOverlay.addView(view);
        view.setTranslationY(-UIUtils.dpToPx(48));
        view.animate().translationY(0).setDuration(500).start();
    }

    /**
     * Show a panel for a meeting on top of the activity with information
     */
    private void showMeeting(Meeting meeting) {
        // Returns if the fragment is detached, since inflating needs a context.
        if (getContext() == null) {
            return;
        }

        final View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_chat_meeting_pending, null);
        // The holder binds its views, sets texts and handles its own buttons. It is not kept
        // anywhere else.
        MeetingViewHolder meetingViewHolder = new MeetingViewHolder(view, meeting);

        meetingOverlay.removeAllViews();
        meetingOverlay.addView(view);
        // Slides the panel down from 88 dp above over 500 ms. hideMeeting uses the same offset to
        // slide it back.
        view.setTranslationY(-UIUtils.dpToPx(88));
        view.animate().translationY(0).setDuration(500).start();
    }

    /**
     * Hide the meeting view with an animation
     */
    private void hideMeeting() {
        // Only the first overlay child is animated up by 88 dp. It stays in the overlay until
        // another view replaces it.
        if (meetingOverlay.getChildCount() == 0) {
            return;
        }
        meetingOverlay.getChildAt(0).animate()
                .translationY(-UIUtils.dpToPx(88))
                .setDuration(500)
                .start();
    }

    /* Sorts meetings by start time, earliest first */
    private class MeetingStartTimeComparatorAsc implements Comparator<Meeting> {

        @Override
        public int compare(Meeting o1, Meeting o2) {
            // Orders by getDateStart, earliest first. For starts of 100 and 250, it returns -150,
            // so the first meeting sorts ahead.
            return (int) (o1.getDateStart() - o2.getDateStart());
        }
    }

    /* Event bus listeners for other ways to update the Chat, meeting message */
    @Subscribe
    public void onMeetingChanged(final MeetingChangedOrCreatedEvent event) {
        //The meeting has changed, refresh the view.
        getMeetingData();
    }

    /**
     * Reloads the full history when another part of the app asks for a chat refresh.
     */
    @Subscribe
    public void onNeedToRefreshChat(final ActionDoRefreshChatMessagesEvent event) {
        loadAllMessages();
    }

    /* ViewHolder used as little helper class for having a meeting ui on top of a conversation */
    class MeetingViewHolder {
        /**
         * Bound by ButterKnife in the constructor from the inflated meeting layout.
         */
        @Bind(R.id.date_text)
        TextView dateText;
        @Bind(R.id.location_text)
        TextView locationText;
        @Bind(R.id.status)
        TextView statusText;
        @Bind(R.id.buttons_container)
        View buttonsContainer;
        @Bind(R.id.button_accept)
        Button buttonAccept;
        @Bind(R.id.button_decline)
        Button buttonDecline;
        @Bind(R.id.button_reschedule)
        Button buttonReschedule;
        @Bind(R.id.progress)
        ProgressBar progress;
        @Bind(R.id.buttons_top_container)
        View buttonsContainerTop;

        private View itemView;
        /**
         * The meeting shown. Its status is changed locally after a successful accept so refreshUI
         * can redraw.
         */
        private Meeting meeting;

        public MeetingViewHolder(View itemView, Meeting meeting) {
            this.itemView = itemView;
            this.meeting = meeting;
            ButterKnife.bind(this, itemView);
            FontContainer.setFont(App.latoBold, buttonAccept, buttonDecline, buttonReschedule);
            FontContainer.setFont(App.latoRegular, statusText, locationText, dateText);

            buttonAccept.setText(App.data.getTranslation().meetingsAcceptButton);
            buttonDecline.setText(App.data.getTranslation().meetingsDeclineButton);
            buttonReschedule.setText(App.data.getTranslation().meetingsRescheduleButton);

            // Texts are set before refreshUI so the buttons are labelled whatever the status.
            refreshUI();
        }

        private void refreshUI() {
            locationText.setText(meeting.getLocation());
            String timezone = meeting.getTimezone();
            // When the app setting asks for local time, the device's default time zone replaces
            // the meeting's own zone for the displayed start time.
            if (App.shouldShowMeetingTimeInLocalTimezone()) {
                timezone = TimeZone.getDefault().getID();
            }

            dateText.setText(NewDateUtils.getInstance().formatChatMeetingTime(meeting.getDateStart(), timezone));

            // Only the status values pending and accepted change the status text. For pending, the
            // top buttons are shown whether the current user made the request or must answer it.
            if ("pending".equalsIgnoreCase(meeting.getStatus())) {
                //The pending or awaiting text and buttons
                if (meeting.getRequestorId() == App.getCurrentUserId()) {
                    //I created it, so i'm waiting for a response
                    buttonsContainerTop.setVisibility(View.VISIBLE);
                    statusText.setText(App.data.getTranslation().awaitingResponseText);
                    statusText.setTextColor(getResources().getColor(R.color.greyish_purple));

                } else {
                    //Have to make decision
                    buttonsContainerTop.setVisibility(View.VISIBLE);
                    statusText.setText(App.data.getTranslation().meetingsPending);
                    statusText.setTextColor(Properties.getInstance().getGlobalColor());
                }

                // A meeting that needs rescheduling shows the reschedule button in place of
                // accept. Decline stays visible in both cases.
                if (meeting.isNeedReschedule()) {
                    buttonAccept.setVisibility(View.GONE);
                    buttonReschedule.setVisibility(View.VISIBLE);
                } else {
                    buttonAccept.setVisibility(View.VISIBLE);
                    buttonReschedule.setVisibility(View.GONE);
                }
            } else if ("accepted".equalsIgnoreCase(meeting.getStatus())) {
                statusText.setText(App.data.getTranslation().meetingsScheduled);
                statusText.setTextColor(getResources().getColor(R.color.greyish_purple));
            }
        }

        @OnClick(R.id.status)
        public void onMeetingInfoClick(View view) {
            MeetingFrament f = new MeetingFrament();
            Bundle args = new Bundle();
            // The other party is the recipient when the current user made the request, and the
            // requestor otherwise.
            args.putString("ARGS_MEETING_ID", String.valueOf(meeting.getMeetingId()));
            String thingIdWithMeeting = String.valueOf(meeting.getRequestorId() == App.getCurrentUserId()
                    ? meeting.getRecipientId() : meeting.getRequestorId());
            args.putString("ARGS_MEETING_THING_ID", thingIdWithMeeting);
            MainFragmentActivity.getInstance().addFragment(f, args, MeetingFrament.class.getName(), "Right",
                    "Right");
        }

        @OnClick(R.id.button_accept)
        public void onAccept(View view) {
            // A meeting that has already ended is refused locally with an error, before any
            // request is sent.
            if (meeting.hasEnded()) {
                MainFragmentActivity.getInstance().showAndLogError(App.data.getTranslation().meetingActionUnavailableError);
                return;
            }
            // The buttons are hidden and a spinner shown while the request runs. A network failure
            // brings the buttons back.
            progress.setVisibility(View.VISIBLE);
            buttonsContainer.setVisibility(View.GONE);
            RetrofitApi.getInstance().getApiInterface().acceptOrDeclineMeeting(String.valueOf(meeting.getMeetingId()), App.getCurrentUserIdString(), new PostMeetingAccept("accepted")).enqueue(new Callback<BaseModel<MessageReturn>>() {
                @Override
                public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                    if (!response.isSuccessful()) {
                        if (response.code() == 400) {
                            MainFragmentActivity.getInstance().showAndLogError(App.data.getTranslation().meetingActionUnavailableError);
                        }
                        return;
                    }

                    // The pending-action count is lowered by one, and the menu's meeting indicator
                    // stays on only while the new count is above 0.
                    if (App.getInstance().getUser_2().setActionNeededMeetingsMinusOne() > 0) {
                        MenuFragment.toggleMeetingIndicator(true);
                    } else {
                        MenuFragment.toggleMeetingIndicator(false);
                    }

                    // Marks the meeting as accepted so refreshUI shows the scheduled text, then
                    // hides the top buttons.
                    meeting.setStatus("accepted");
                    refreshUI();

                    buttonsContainerTop.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
                    Log.e(MeetingListFragment.class.getSimpleName(), String.valueOf(t.getMessage()));
                    progress.setVisibility(View.GONE);
                    buttonsContainer.setVisibility(View.VISIBLE);
                }
            });
        }

        @OnClick(R.id.button_decline)
        public void onDecline(View view) {
            progress.setVisibility(View.VISIBLE);
            buttonsContainer.setVisibility(View.GONE);
            RetrofitApi.getInstance().getApiInterface().acceptOrDeclineMeeting(String.valueOf(meeting.getMeetingId()), App.getCurrentUserIdString(),
                    new PostMeetingAccept("declined")).enqueue(new Callback<BaseModel<MessageReturn>>() {
                @Override
                public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                    // A refused decline leaves the meeting and its buttons as they were; a 400 gets a
                    // message, as on accept. Otherwise the whole overlay is removed.
                    if (!response.isSuccessful()) {
                        if (response.code() == 400) {
                            MainFragmentActivity.getInstance().showAndLogError(App.data.getTranslation().meetingActionUnavailableError);
                        }
                        progress.setVisibility(View.GONE);
                        buttonsContainer.setVisibility(View.VISIBLE);
                        return;
                    }
                    // Like accept, a successful decline lowers the pending-action count and
                    // updates the menu indicator.
                    if (App.getInstance().getUser_2().setActionNeededMeetingsMinusOne() > 0) {
                        MenuFragment.toggleMeetingIndicator(true);
                    } else {
                        MenuFragment.toggleMeetingIndicator(false);
                    }
                    meetingOverlay.removeAllViews();
                }

                @Override
                public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
                    Log.e(MeetingListFragment.class.getSimpleName(), String.valueOf(t.getMessage()));
                    progress.setVisibility(View.GONE);
                    buttonsContainer.setVisibility(View.VISIBLE);
                }
            });
        }

        @OnClick(R.id.button_reschedule)
        public void onRescheduleClick() {
            progress.setVisibility(View.VISIBLE);
            buttonsContainer.setVisibility(View.GONE);

            final CreateMeetingFragment f = new CreateMeetingFragment();
            final Bundle args = new Bundle();
            // Picks the other party: the requestor when the current user is the recipient, the
            // recipient otherwise. That id is fetched so CreateMeetingFragment gets the full user.
            String otherPartyId = String.valueOf(meeting.getRecipientId() == App.getCurrentUserId()
                    ? meeting.getRequestorId() : meeting.getRecipientId());
            RetrofitApi.getInstance().getApiInterface().getUser(App.getCurrentContainerId(), Long.parseLong(otherPartyId)).enqueue(new Callback<BaseThingModel>() {
                @Override
                public void onResponse(Call<BaseThingModel> call, Response<BaseThingModel> response) {
                    if (!response.isSuccessful()) {
                        return;
                    }
                    // The create screen is opened in reschedule mode with the meeting id, and the
                    // buttons return once it has been added.
                    args.putSerializable("user", response.body().data);
                    args.putBoolean("reschedule", true);
                    args.putString("meeting_id", String.valueOf(meeting.getMeetingId()));
                    getMainFragmentActivity().addFragment(f, args, CreateMeetingFragment.class.getName(), "Right", "Right");
                    progress.setVisibility(View.GONE);
                    buttonsContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(Call<BaseThingModel> call, Throwable t) {
                    // On a network failure, the buttons come back and nothing is opened.
                    Log.e(MeetingListFragment.class.getSimpleName(), String.valueOf(t.getMessage()));
                    progress.setVisibility(View.GONE);
                    buttonsContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
