package com.zenredor.networking;

import com.zenredor.eventbus.ApiCallFailedEvent;
import com.zenredor.eventbus.RatingSavedEvent;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.EventProgramItem;

import java.util.Collections;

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
            // TODO(meetings): a meeting's rating
            return;
        }
        RetrofitApi.getInstance().getApiInterface().rateSession(id, Collections.singletonMap("feedback", feedback)).enqueue(new Callback<BaseModel<EventProgramItem>>() {
            @Override
            public void onResponse(Call<BaseModel<EventProgramItem>> call, Response<BaseModel<EventProgramItem>> response) {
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
}
