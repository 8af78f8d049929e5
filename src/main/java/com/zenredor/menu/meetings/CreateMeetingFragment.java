/*
 * Lets the user pick one of seven days, one of twenty half-hour start times and a place, then
 * creates or moves a meeting on the server. All times come from startOf in one zone (the event's,
 * or else the device's), so the spinner labels match the times sent. On success it posts the
 * change event, sends MeetingFrament's broadcast and closes the form. On any failure the send
 * button is enabled again.
 */
package com.zenredor.menu.meetings;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.eventbus.MeetingChangedOrCreatedEvent;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.util.FontContainer;
import com.zenredor.util.NewDateUtils;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.Meeting;
import com.zenredor.util.retrofit.models.User;
import com.zenredor.util.retrofit.postmodels.PostMeeting;
import com.zenredor.util.widgets.ErrorUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The meeting request form for the "user" argument: a day, a start time (half an hour each) and a
 * place, in the event's zone. With "reschedule", it moves the meeting "meeting_id" instead.
 */
public class CreateMeetingFragment extends BaseFragmentNew {

    /**
     * The choices are days counted from today, a first start at 08:00, twenty starts half an hour
     * apart, and meetings that always last thirty minutes.
     */
    static final int DAYS = 7;
    static final int FIRST_SLOT_MINUTES = 8 * 60;
    static final int SLOTS = 20;
    static final int MEETING_MINUTES = 30;

    @Bind(R.id.create_meeting_title) TextView title;
    @Bind(R.id.create_meeting_day) Spinner day;
    @Bind(R.id.create_meeting_time) Spinner time;
    @Bind(R.id.create_meeting_location) EditText location;
    @Bind(R.id.create_meeting_send) Button send;
    @Bind(R.id.progress) ProgressBar progress;

    private User user;
    private boolean reschedule;
    private String meetingId;
    private TimeZone zone;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_create_meeting;
    }

    @Override
    public void setFragment() {
    }

    @Override
    public void initResources(View view) {
        super.initResources(view);
        ButterKnife.bind(this, view);
        Bundle args = getArguments();
        // Arguments with a "user" entry are required; both are used without null checks.
        user = (User) args.getSerializable("user");
        reschedule = args.getBoolean("reschedule", false);
        // the openers give the id as a number, the chat's banner as a string
        Object id = args.get("meeting_id");
        // The number 42 and the string "42" both become "42"; an absent id stays null.
        meetingId = id == null ? null : String.valueOf(id);
        // One zone serves both the labels and the times sent: the event container's zone when it
        // has one, otherwise the device's.
        String timezone = App.data.getContainer() != null && App.data.getContainer().getTimezone() != null
                ? App.data.getContainer().getTimezone() : TimeZone.getDefault().getID();
        zone = TimeZone.getTimeZone(timezone);

        title.setText((reschedule ? App.data.getTranslation().meetingsRescheduleButton : App.data.getTranslation().matchMutualRequestButton) + ": " + user.getName());
        send.setText(reschedule ? App.data.getTranslation().meetingsRescheduleButton : App.data.getTranslation().meetingsNewMeetingRequestButton);
        location.setText(user.getDefaultMeetingLocation());
        FontContainer.setFont(App.latoBold, title, send);

        List<String> days = new ArrayList<>();
        for (int i = 0; i < DAYS; i++) {
            // Label index i is day offset i, and the spinner position is passed back to startOf as
            // that offset when sending.
            days.add(NewDateUtils.getInstance().formatMeetingListDate(startOf(i, 0), timezone));
        }
        List<String> slots = new ArrayList<>();
        for (int i = 0; i < SLOTS; i++) {
            // The time labels are computed for today only; the chosen clock time is then applied
            // to whichever day is picked.
            slots.add(NewDateUtils.getInstance().formatTime(startOf(0, i), timezone));
        }
        day.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, days));
        time.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, slots));
    }

    /** Epoch seconds of the slot on the day (0: today), in the event's zone. */
    private long startOf(int dayIndex, int slot) {
        Calendar calendar = Calendar.getInstance(zone);
        calendar.add(Calendar.DAY_OF_MONTH, dayIndex);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        // Calendar is lenient by default, so a minute value above 59 rolls over into hours. Slot 3
        // gives 480 + 90 = 570 minutes, which is 09:30; the last slot, 19, gives 1050 minutes,
        // which is 17:30.
        calendar.set(Calendar.MINUTE, FIRST_SLOT_MINUTES + slot * MEETING_MINUTES);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Milliseconds divided by 1000 give epoch seconds.
        return calendar.getTimeInMillis() / 1000L;
    }

    @OnClick(R.id.create_meeting_send)
    public void onSendClick() {
        long start = startOf(day.getSelectedItemPosition(), time.getSelectedItemPosition());
        // The end is start plus 1800 seconds. A move sends no user id and puts to the meeting id;
        // a new request posts with the other user's id.
        PostMeeting meeting = new PostMeeting(reschedule ? null : user.getId(), start, start + MEETING_MINUTES * 60,
                location.getText().toString(), zone.getID());
        Call<BaseModel<Meeting>> call = reschedule
                ? RetrofitApi.getInstance().getApiInterface().putMeeting(meetingId, meeting)
                : RetrofitApi.getInstance().getApiInterface().postMeeting(meeting);
        // The button stays disabled while the call runs, so repeated taps do not send the request
        // twice.
        send.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
        call.enqueue(new Callback<BaseModel<Meeting>>() {
            @Override
            public void onResponse(Call<BaseModel<Meeting>> call, Response<BaseModel<Meeting>> response) {
                send.setEnabled(true);
                progress.setVisibility(View.GONE);
                if (!response.isSuccessful()) {
                    ErrorUtils.showAndLogError(getView(), MeetingUtil.errorMessage(response), CreateMeetingFragment.class.getSimpleName());
                    return;
                }
                // First the bus event reaches subscribers such as an open meeting screen, then the
                // local broadcast goes out, then the form closes if it is still attached to an
                // activity.
                EventBus.getDefault().post(new MeetingChangedOrCreatedEvent());
                MeetingFrament.meetingChanged();
                if (getMainFragmentActivity() != null) {
                    getMainFragmentActivity().popBackStack();
                }
            }

            @Override
            public void onFailure(Call<BaseModel<Meeting>> call, Throwable t) {
                send.setEnabled(true);
                progress.setVisibility(View.GONE);
                // A network failure is only logged; the form stays open for another try.
                Log.e(CreateMeetingFragment.class.getSimpleName(), String.valueOf(t.getMessage()));
            }
        });
    }

    @OnClick(R.id.create_meeting_back)
    public void onBackClick() {
        getMainFragmentActivity().popBackStack();
    }
}
