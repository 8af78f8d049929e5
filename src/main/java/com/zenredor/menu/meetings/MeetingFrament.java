/*
 * Shows one meeting between the user and one other person, and lets the user answer, cancel or
 * move it. The meeting id and the other person's id come from the arguments. loadMeeting fetches
 * every meeting with that person and keeps the matching one; refreshUI then fills the view and
 * decides which buttons show. An answer calls the server and then either closes the screen or
 * reloads. A move fetches the other person first and then opens CreateMeetingFragment. The change
 * event on the bus also triggers a reload while a meeting is shown.
 */
package com.zenredor.menu.meetings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.eventbus.MeetingChangedOrCreatedEvent;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.menu.MenuFragment;
import com.zenredor.util.FontContainer;
import com.zenredor.util.NewDateUtils;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.BaseThingModel;
import com.zenredor.util.retrofit.models.Meeting;
import com.zenredor.util.retrofit.models.MessageReturn;
import com.zenredor.util.retrofit.postmodels.PostMeetingAccept;

import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One meeting: its people, time, place and status, what I can do with it (accept, decline or cancel,
 * move) and, once it has ended, its rating. Opened with ARGS_MEETING (a Meeting), or with
 * ARGS_MEETING_ID and ARGS_MEETING_THING_ID (the other person); ARGS_OPEN_RATING_IMMEDIATELY
 * opens the rating dialog as soon as the meeting is loaded.
 */
public class MeetingFrament extends BaseFragmentNew {

    @Bind(R.id.meeting_title) TextView title;
    @Bind(R.id.meeting_people) TextView people;
    @Bind(R.id.meeting_time) TextView time;
    @Bind(R.id.meeting_location) TextView location;
    @Bind(R.id.meeting_status) TextView status;
    @Bind(R.id.meeting_buttons) View buttons;
    @Bind(R.id.meeting_accept) Button accept;
    @Bind(R.id.meeting_decline) Button decline;
    @Bind(R.id.meeting_reschedule) Button reschedule;
    @Bind(R.id.progress) ProgressBar progress;

    /**
     * Built on the view in initResources and handed the meeting at each refresh.
     */
    private RatingButtonsContainer ratingButtons;
    /**
     * Kept as a string so it can be compared with the loaded ids and sent in request paths.
     */
    private String meetingId;
    /**
     * Id of the other person, used to load the meetings with them and to fetch them for a move.
     */
    private long thingId;
    /**
     * Cleared after the dialog first opens, so later reloads do not open it again.
     */
    private boolean openRating;
    /**
     * Null until the first load finds a match; refreshUI and the button handlers use it without a
     * null check.
     */
    private Meeting meeting;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_meeting;
    }

    @Override
    public void setFragment() {
    }

    @Override
    public void initResources(View view) {
        super.initResources(view);
        ButterKnife.bind(this, view);
        ratingButtons = new RatingButtonsContainer(view);
        FontContainer.setFont(App.latoBold, title, people, accept, decline, reschedule);
        FontContainer.setFont(App.latoRegular, time, location, status);
        title.setText(App.data.getTranslation().meetings);
        accept.setText(App.data.getTranslation().meetingsAcceptButton);
        reschedule.setText(App.data.getTranslation().meetingsRescheduleButton);

        // Missing arguments act as an empty bundle: no meeting id, other person 0, no rating.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        Meeting given = args.getParcelable("ARGS_MEETING");
        if (given != null) {
            meetingId = String.valueOf(given.getMeetingId());
            thingId = given.getRequestorId() == App.getCurrentUserId() ? given.getRecipientId() : given.getRequestorId();
        } else {
            meetingId = args.getString("ARGS_MEETING_ID");
            // This id arrives as a string; a missing entry parses as 0.
            thingId = Long.parseLong(args.getString("ARGS_MEETING_THING_ID", "0"));
        }
        openRating = args.getBoolean("ARGS_OPEN_RATING_IMMEDIATELY", false);
        loadMeeting();
    }

    /** Finds the meeting among those with the other person. */
    private void loadMeeting() {
        progress.setVisibility(View.VISIBLE);
        RetrofitApi.getInstance().getApiInterface().getMeetingWithUser(thingId).enqueue(new Callback<BaseArrayModel<Meeting>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<Meeting>> call, Response<BaseArrayModel<Meeting>> response) {
                progress.setVisibility(View.GONE);
                if (!response.isSuccessful() || response.body() == null || response.body().data == null) {
                    return;
                }
                // Ids are compared as strings. The loop does not stop at a match, so with
                // duplicates the last one wins. With no match, any meeting loaded earlier is kept.
                for (Meeting m : response.body().data) {
                    if (String.valueOf(m.getMeetingId()).equals(meetingId)) {
                        meeting = m;
                    }
                }
                // If there is no match, or the view is gone, nothing is drawn.
                if (meeting == null || getView() == null) {
                    return;
                }
                refreshUI();
                if (openRating) {
                    openRating = false;
                    ratingButtons.openExtendedFeedbackDialog();
                }
            }

            @Override
            public void onFailure(Call<BaseArrayModel<Meeting>> call, Throwable t) {
                progress.setVisibility(View.GONE);
                Log.e(MeetingFrament.class.getSimpleName(), String.valueOf(t.getMessage()));
            }
        });
    }

    private boolean isRequestor() {
        return meeting.getRequestorId() == App.getCurrentUserId();
    }

    private void refreshUI() {
        // The device zone when the user prefers local times, otherwise the meeting's own zone.
        String timezone = App.shouldShowMeetingTimeInLocalTimezone() ? TimeZone.getDefault().getID() : meeting.getTimezone();
        people.setText(meeting.getRequestor() + " & " + meeting.getRecipient());
        time.setText(NewDateUtils.getInstance().formatChatMeetingTime(meeting.getDateStart(), timezone) + " - "
                + NewDateUtils.getInstance().formatTime(meeting.getDateEnd(), timezone));
        location.setText(meeting.getLocation());
        // A pending meeting reads as awaiting a reply for the asker and as pending for the one
        // asked. A scheduled meeting reads as past or confirmed, depending on whether it has
        // ended. Any other status shows its raw value.
        if (meeting.isPending()) {
            status.setText(isRequestor() ? App.data.getTranslation().awaitingResponseText : App.data.getTranslation().meetingsPending);
        } else if (meeting.isScheduled()) {
            status.setText(meeting.hasEnded() ? App.data.getTranslation().meetingPast : App.data.getTranslation().meetingConfirmed);
        } else {
            status.setText(meeting.getStatus());
        }
        // Buttons show only for a meeting that has not ended and is still pending or scheduled.
        // Accept shows only to the one asked, on a pending meeting that does not need a move.
        // Decline is labelled as cancel for the asker.
        boolean open = !meeting.hasEnded() && (meeting.isPending() || meeting.isScheduled());
        buttons.setVisibility(open ? View.VISIBLE : View.GONE);
        accept.setVisibility(meeting.isPending() && !isRequestor() && !meeting.isNeedReschedule() ? View.VISIBLE : View.GONE);
        decline.setText(isRequestor() ? App.data.getTranslation().utilCancel : App.data.getTranslation().meetingsDeclineButton);
        ratingButtons.setMeeting(meeting);
    }

    @OnClick(R.id.meeting_accept)
    public void onAcceptClick() {
        answer("accepted");
    }

    @OnClick(R.id.meeting_decline)
    public void onDeclineClick() {
        answer("declined");
    }

    private void answer(final String answer) {
        // Captured before the call because a reload replaces the meeting. Only a pending meeting
        // answered by the one asked counts as a meeting that needed action.
        final boolean neededAction = meeting.isPending() && !isRequestor();
        progress.setVisibility(View.VISIBLE);
        RetrofitApi.getInstance().getApiInterface().acceptOrDeclineMeeting(meetingId, App.getCurrentUserIdString(), new PostMeetingAccept(answer))
                .enqueue(new Callback<BaseModel<MessageReturn>>() {
                    @Override
                    public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                        progress.setVisibility(View.GONE);
                        if (!response.isSuccessful()) {
                            MainFragmentActivity.getInstance().showAndLogError(App.data.getTranslation().meetingActionUnavailableError);
                            return;
                        }
                        if (neededAction) {
                            // The count drops by one, and the schedule dot stays on while any such
                            // meetings remain. From 1 the count goes to 0 and the dot is hidden.
                            MenuFragment.toggleMeetingIndicator(App.getInstance().getUser_2().setActionNeededMeetingsMinusOne() > 0);
                        }
                        meetingChanged();
                        // A declined meeting leaves the screen; an accepted one is loaded again to
                        // show its new state.
                        if ("declined".equals(answer)) {
                            getMainFragmentActivity().popBackStack();
                        } else {
                            loadMeeting();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
                        progress.setVisibility(View.GONE);
                        Log.e(MeetingFrament.class.getSimpleName(), String.valueOf(t.getMessage()));
                    }
                });
    }

    @OnClick(R.id.meeting_reschedule)
    public void onRescheduleClick() {
        // The form needs the whole other user, so that user is fetched first. Nothing opens if the
        // call fails or the screen has left its activity.
        RetrofitApi.getInstance().getApiInterface().getUser(App.getCurrentContainerId(), thingId).enqueue(new Callback<BaseThingModel>() {
            @Override
            public void onResponse(Call<BaseThingModel> call, Response<BaseThingModel> response) {
                if (!response.isSuccessful() || getMainFragmentActivity() == null) {
                    return;
                }
                Bundle args = new Bundle();
                args.putSerializable("user", response.body().data);
                args.putBoolean("reschedule", true);
                // Stored as an int; the form reads the entry as a plain object and turns it back
                // into a string.
                args.putInt("meeting_id", Integer.parseInt(meetingId));
                getMainFragmentActivity().addFragment(new CreateMeetingFragment(), args, CreateMeetingFragment.class.getName(), "Right", "Right");
            }

            @Override
            public void onFailure(Call<BaseThingModel> call, Throwable t) {
                Log.e(MeetingFrament.class.getSimpleName(), String.valueOf(t.getMessage()));
            }
        });
    }

    @OnClick(R.id.meeting_back)
    public void onBackClick() {
        getMainFragmentActivity().popBackStack();
    }

    /** A rating was stored, or the meeting was moved: show it anew. */
    @Subscribe
    public void onMeetingChanged(MeetingChangedOrCreatedEvent event) {
        // Ignored before the first successful load and after the view is gone.
        if (meeting != null && getView() != null) {
            loadMeeting();
        }
    }

    /** Tells my schedule and the screens showing meetings that this one changed. */
    static void meetingChanged() {
        // Sent only within the app, as a bare action with no extras.
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(new Intent("LOCALBROADCAST_REFRESH_MEETINGS"));
    }
}
