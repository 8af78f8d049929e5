/*
 * Wraps the event program's server calls. Each call is queued on Retrofit, and its answer is
 * posted as an EventBus event. Only loadEventProgram goes through the shared instance; the other
 * calls are static. The program is stored in App.data and saved, schedule changes post the id of
 * the session added or removed, and failures post ApiCallFailedEvent with a tag for each call.
 * showError reads the server's JSON error body for a message to display; it is used when the
 * program load fails and when the server refuses a session past the limit.
 */
package com.zenredor.networking;

import com.google.gson.Gson;
import com.zenredor.App;
import com.zenredor.eventbus.ApiCallFailedEvent;
import com.zenredor.eventbus.EventProgramLoadedEvent;
import com.zenredor.eventbus.SessionAddedEvent;
import com.zenredor.eventbus.SessionLimitReachedEvent;
import com.zenredor.eventbus.SessionRemovedEvent;
import com.zenredor.eventbus.session.SessionSponsorLoadedEvent;
import com.zenredor.util.model.GenericModel;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.EventProgramItem;
import com.zenredor.util.retrofit.postmodels.PostHttpException;
import com.zenredor.util.widgets.ErrorUtils;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The event program's calls: the program, my schedule's sessions (add, remove, skip a
 * recommendation) and a session's sponsor. Answers arrive on the main thread and are posted as
 * events.
 */
public class EventProgramEndpoint {

    /**
     * The class name, used as the log tag for every error shown here.
     */
    public static final String TAG = EventProgramEndpoint.class.getName();
    /** The server refuses an add past the event's session limit with this status. */
    public static final int STATUS_SESSION_LIMIT = 409;

    private static final EventProgramEndpoint instance = new EventProgramEndpoint();

    public static EventProgramEndpoint getInstance() {
        return instance;
    }

    /** Loads the program of the current event into App.data; posts EventProgramLoadedEvent. */
    public void loadEventProgram() {
        // The program is requested for the community that is current at the moment the call
        // starts.
        RetrofitApi.getInstance().getApiInterface().getEventProgram(App.getCurrentContainerId()).enqueue(new Callback<BaseArrayModel<EventProgramItem>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<EventProgramItem>> call, Response<BaseArrayModel<EventProgramItem>> response) {
                // On success the program is stored and saved before EventProgramLoadedEvent(true)
                // is posted, so subscribers read the new program. Any other answer shows the error
                // and posts false.
                if (response.isSuccessful() && response.body() != null) {
                    App.data.setEventProgram(response.body().data);
                    App.getInstance().saveDataAsync();
                    EventBus.getDefault().post(new EventProgramLoadedEvent(true));
                } else {
                    showError(response);
                    EventBus.getDefault().post(new EventProgramLoadedEvent(false));
                }
            }

            @Override
            public void onFailure(Call<BaseArrayModel<EventProgramItem>> call, Throwable t) {
                // String.valueOf turns a null message into the text "null" rather than passing
                // null on.
                ErrorUtils.showAndLogError(null, String.valueOf(t.getMessage()), TAG);
                EventBus.getDefault().post(new EventProgramLoadedEvent(false));
            }
        });
    }

    /**
     * Adds the session to my schedule. fromProgram: true from the program and the session's
     * screen, false when a recommendation is accepted.
     */
    public static void addToSchedule(final String sessionId, boolean fromProgram) {
        // The source string sent with the request follows fromProgram: "program" when it is true,
        // "recommendation" when it is false.
        RetrofitApi.getInstance().getApiInterface().attendSession(sessionId, fromProgram ? "program" : "recommendation").enqueue(new Callback<BaseModel<EventProgramItem>>() {
            @Override
            public void onResponse(Call<BaseModel<EventProgramItem>> call, Response<BaseModel<EventProgramItem>> response) {
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new SessionAddedEvent(sessionId));
                } else if (response.code() == STATUS_SESSION_LIMIT) {
                    showError(response);
                    EventBus.getDefault().post(new SessionLimitReachedEvent());
                } else {
                    EventBus.getDefault().post(new ApiCallFailedEvent("TAG_ADD_SESSION_REQUEST"));
                }
            }

            @Override
            public void onFailure(Call<BaseModel<EventProgramItem>> call, Throwable t) {
                EventBus.getDefault().post(new ApiCallFailedEvent("TAG_ADD_SESSION_REQUEST"));
            }
        });
    }

    public static void removeFromSchedule(final String sessionId) {
        RetrofitApi.getInstance().getApiInterface().unattendSession(sessionId).enqueue(new Callback<BaseModel<EventProgramItem>>() {
            @Override
            public void onResponse(Call<BaseModel<EventProgramItem>> call, Response<BaseModel<EventProgramItem>> response) {
                // A success posts the session id, so the subscriber knows which session was
                // removed; a failure posts the remove tag.
                EventBus.getDefault().post(response.isSuccessful() ? new SessionRemovedEvent(sessionId)
                        : new ApiCallFailedEvent("TAG_REMOVE_SESSION_REQUEST"));
            }

            @Override
            public void onFailure(Call<BaseModel<EventProgramItem>> call, Throwable t) {
                EventBus.getDefault().post(new ApiCallFailedEvent("TAG_REMOVE_SESSION_REQUEST"));
            }
        });
    }

    /** Tells the server the recommended session is not wanted; the caller drops its row. */
    public static void skipRecommendedSession(String sessionId) {
        RetrofitApi.getInstance().getApiInterface().skipSession(sessionId).enqueue(new Callback<BaseModel<EventProgramItem>>() {
            @Override
            public void onResponse(Call<BaseModel<EventProgramItem>> call, Response<BaseModel<EventProgramItem>> response) {
                // A success posts nothing; only a failure is reported, tagged
                // TAG_SKIP_SESSION_REQUEST.
                if (!response.isSuccessful()) {
                    EventBus.getDefault().post(new ApiCallFailedEvent("TAG_SKIP_SESSION_REQUEST"));
                }
            }

            @Override
            public void onFailure(Call<BaseModel<EventProgramItem>> call, Throwable t) {
                EventBus.getDefault().post(new ApiCallFailedEvent("TAG_SKIP_SESSION_REQUEST"));
            }
        });
    }

    /** Posts SessionSponsorLoadedEvent with the sponsor, or null when the session has none. */
    public static void getSessionSponsor(String sessionId) {
        RetrofitApi.getInstance().getApiInterface().getSessionSponsor(sessionId).enqueue(new Callback<BaseModel<GenericModel>>() {
            @Override
            public void onResponse(Call<BaseModel<GenericModel>> call, Response<BaseModel<GenericModel>> response) {
                // An unsuccessful answer or an empty body posts null, and so does a failed call
                // below. A subscriber therefore gets the same null whether there is no sponsor or
                // the call went wrong.
                EventBus.getDefault().post(new SessionSponsorLoadedEvent(response.isSuccessful() && response.body() != null ? response.body().data : null));
            }

            @Override
            public void onFailure(Call<BaseModel<GenericModel>> call, Throwable t) {
                EventBus.getDefault().post(new SessionSponsorLoadedEvent(null));
            }
        });
    }

    /** Shows the message of the server's error body. */
    static void showError(Response<?> response) {
        // The status line's text is the fallback. For example, a 409 whose body carries no message
        // shows response.message().
        String message = response.message();
        try {
            // errorBody().string() consumes the body, so it can be read only once. A null body, a
            // read error and malformed JSON all throw and end in the catch, which keeps the
            // fallback text.
            PostHttpException error = new Gson().fromJson(response.errorBody().string(), PostHttpException.class);
            if (error != null && error.getMessage() != null) {
                message = error.getMessage();
            }
        } catch (Exception e) {
            // the status line's text stays
        }
        ErrorUtils.showAndLogError(null, message, TAG);
    }
}
