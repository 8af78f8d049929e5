package com.zenredor.menu.meetings;

import android.app.Activity;

import com.google.gson.Gson;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.MessageReturn;
import com.zenredor.util.retrofit.postmodels.PostHttpException;
import com.zenredor.util.widgets.ErrorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Meeting helpers: whether the user may request another meeting. */
public class MeetingUtil {

    private static final MeetingUtil instance = new MeetingUtil();

    public interface OnMeetingLimit {
        void onMeetingLimitNotHit();

        void onMeetingLimitHit();
    }

    public static MeetingUtil getInstance() {
        return instance;
    }

    /**
     * Asks the platform whether a meeting with the user may be requested (a moved meeting, by its
     * id, does not count again). Past the limit the server's message is shown.
     */
    public void checkMeetingLimit(final Activity activity, long userId, String meetingId, final OnMeetingLimit callback) {
        RetrofitApi.getInstance().getApiInterface().getMeetingLimit(userId, meetingId).enqueue(new Callback<BaseModel<MessageReturn>>() {
            @Override
            public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                if (response.isSuccessful()) {
                    callback.onMeetingLimitNotHit();
                } else {
                    ErrorUtils.showAndLogError(null, errorMessage(response), MeetingUtil.class.getSimpleName());
                    callback.onMeetingLimitHit();
                }
            }

            @Override
            public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
                ErrorUtils.showAndLogError(null, String.valueOf(t.getMessage()), MeetingUtil.class.getSimpleName());
            }
        });
    }

    /** The message of the server's error body, else the status line's text. */
    public static String errorMessage(Response<?> response) {
        try {
            PostHttpException error = new Gson().fromJson(response.errorBody().string(), PostHttpException.class);
            if (error != null && error.getMessage() != null) {
                return error.getMessage();
            }
        } catch (Exception e) {
            // the status line's text stays
        }
        return response.message();
    }
}
