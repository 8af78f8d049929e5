/*
 * Sends ratings for program sessions and meetings, and loads the reasons offered when rating a
 * meeting, posting each outcome on EventBus. The three public rating shortcuts only fix the
 * feedback number. sendRating then splits by kind: it sends a session rating itself and hands a
 * meeting rating to sendMeetingRating with no reasons. A non-2xx answer goes to
 * EventProgramEndpoint.showError, while a network failure posts ApiCallFailedEvent tagged with the
 * call's name.
 */
package com.zenredor.networking;

import com.zenredor.eventbus.ApiCallFailedEvent;
import com.zenredor.eventbus.RatingSavedEvent;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.EventProgramItem;

import android.text.TextUtils;

import com.zenredor.eventbus.MeetingChangedOrCreatedEvent;
import com.zenredor.eventbus.feedback.ExtendedFeedbackItemsLoadedEvent;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.ExtendedFeedbackItem;
import com.zenredor.util.retrofit.models.Meeting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Ratings of attended sessions and meetings: 0 didn't happen, 1 dislike, 2 like. */
public class RatingsEndpoint {

    public static void sendRatingLiked(String id, boolean isMeeting) {
        sendRating(id, isMeeting, 2);
    }

    public static void sendRatingDisliked(String id, boolean isMeeting) {
        sendRating(id, isMeeting, 1);
    }

    public static void sendRatingMeetingDidntHappen(String id, boolean isMeeting) {
        sendRating(id, isMeeting, 0);
    }

    /** Stores the rating; posts RatingSavedEvent once the server has it. */
    private static void sendRating(String id, boolean isMeeting, int feedback) {
        if (isMeeting) {
            // A quick meeting rating carries an empty reasons list, so the server still gets the
            // extended_feedback_ids key, just with no ids.
            sendMeetingRating(id, feedback, new ArrayList<Integer>());
            return;
        }
        // The session body is the single entry feedback, e.g. {"feedback": 2} for a like.
        RetrofitApi.getInstance().getApiInterface().rateSession(id, Collections.singletonMap("feedback", feedback)).enqueue(new Callback<BaseModel<EventProgramItem>>() {
            @Override
            public void onResponse(Call<BaseModel<EventProgramItem>> call, Response<BaseModel<EventProgramItem>> response) {
                // Success is judged on the status alone; the returned item is not read.
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new RatingSavedEvent());
                } else {
                    EventProgramEndpoint.showError(response);
                }
            }

            @Override
            public void onFailure(Call<BaseModel<EventProgramItem>> call, Throwable t) {
                EventBus.getDefault().post(new ApiCallFailedEvent("TAG_SEND_RATING"));
            }
        });
    }

    // [meetings]

    /** Stores a meeting's rating with the reasons chosen; posts RatingSavedEvent and MeetingChangedOrCreatedEvent. */
    public static void sendMeetingRating(String meetingId, int feedback, List<Integer> extendedFeedbackIds) {
        Map<String, Object> rating = new HashMap<>();
        rating.put("feedback", feedback);
        // The list is sent as given; a null list would go out as a null value under this key.
        rating.put("extended_feedback_ids", extendedFeedbackIds);
        RetrofitApi.getInstance().getApiInterface().rateMeeting(meetingId, rating).enqueue(new Callback<BaseModel<Meeting>>() {
            @Override
            public void onResponse(Call<BaseModel<Meeting>> call, Response<BaseModel<Meeting>> response) {
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new RatingSavedEvent());
                    // A meeting rating posts two events: RatingSavedEvent as for sessions, plus
                    // MeetingChangedOrCreatedEvent to tell that a meeting changed.
                    EventBus.getDefault().post(new MeetingChangedOrCreatedEvent());
                } else {
                    EventProgramEndpoint.showError(response);
                }
            }

            @Override
            public void onFailure(Call<BaseModel<Meeting>> call, Throwable t) {
                EventBus.getDefault().post(new ApiCallFailedEvent("TAG_SEND_RATING"));
            }
        });
    }

    /** Loads the reasons offered for the other party's types; posts ExtendedFeedbackItemsLoadedEvent. */
    public static void getExtendedFeedbackItems(Collection<String> otherPartyTypeIds) {
        // The type ids are joined in the collection's iteration order, e.g. ["3", "7"] gives
        // "3,7"; an empty collection gives an empty string.
        String typeIds = TextUtils.join(",", otherPartyTypeIds);
        RetrofitApi.getInstance().getApiInterface().getExtendedFeedbackItems(typeIds).enqueue(new Callback<BaseArrayModel<ExtendedFeedbackItem>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<ExtendedFeedbackItem>> call, Response<BaseArrayModel<ExtendedFeedbackItem>> response) {
                // Unlike the rating calls, any unusable answer here, including a non-2xx status,
                // posts the tagged ApiCallFailedEvent.
                if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                    EventBus.getDefault().post(new ExtendedFeedbackItemsLoadedEvent(response.body().data));
                } else {
                    EventBus.getDefault().post(new ApiCallFailedEvent("TAG_GET_EXTENDED_FEEDBACK_ITEMS"));
                }
            }

            @Override
            public void onFailure(Call<BaseArrayModel<ExtendedFeedbackItem>> call, Throwable t) {
                EventBus.getDefault().post(new ApiCallFailedEvent("TAG_GET_EXTENDED_FEEDBACK_ITEMS"));
            }
        });
    }
}
