package com.zenredor.util.retrofit;

import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.UserLogged;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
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

    // [meetings]

    // [profiles]

    // [lists]

    // [chat]

    // [onboarding]

    // [swipe-more]

    // [menu]

    // [login]
}
