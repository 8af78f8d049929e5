package com.zenredor.util.retrofit;

import com.zenredor.util.model.GenericModel;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.EventProgramItem;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.UserLogged;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Path;

/** The event platform's REST API, relative to RetrofitApi.API_BASEURL. */
public interface ApiEndpoints {

    // [build] the start: the logged-in user, the current event, the texts

    @GET("me")
    Call<BaseModel<UserLogged>> getMeCall();

    @GET("containers/{container_id}/joined")
    Call<BaseModel<Container>> getContainerJoined(@Path("container_id") int containerId);

    @GET("translations")
    Call<BaseModel<Map<String, String>>> getTranslations();

    // [floorplan]

    // [program]

    @GET("containers/{container_id}/sessions")
    Call<BaseArrayModel<EventProgramItem>> getEventProgram(@Path("container_id") int containerId);

    @GET("sessions/{session_id}")
    Call<BaseModel<EventProgramItem>> getSessionDetails(@Path("session_id") String sessionId);

    /** Adds the session to my schedule; source is "program" or "recommendation". */
    @POST("sessions/{session_id}/attend")
    Call<BaseModel<EventProgramItem>> attendSession(@Path("session_id") String sessionId, @Query("source") String source);

    @DELETE("sessions/{session_id}/attend")
    Call<BaseModel<EventProgramItem>> unattendSession(@Path("session_id") String sessionId);

    @POST("sessions/{session_id}/skip")
    Call<BaseModel<EventProgramItem>> skipSession(@Path("session_id") String sessionId);

    @GET("sessions/{session_id}/sponsor")
    Call<BaseModel<GenericModel>> getSessionSponsor(@Path("session_id") String sessionId);

    /** feedback: 0 didn't happen, 1 dislike, 2 like. */
    @POST("sessions/{session_id}/rating")
    Call<BaseModel<EventProgramItem>> rateSession(@Path("session_id") String sessionId, @Body Map<String, Integer> feedback);

    // [meetings]

    // [profiles]

    // [lists]

    // [chat]

    // [onboarding]

    // [swipe-more]

    // [menu]

    // [login]
}
