package com.zenredor.util.retrofit;

import com.google.gson.JsonObject;
import com.zenredor.util.model.GenericModel;
import com.zenredor.util.retrofit.models.AvailableFilter;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.UserLogged;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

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

    /** A list's page by the url the server gave (a tile's or the feed's); page from 1. */
    @GET
    Call<BaseArrayModel<GenericModel>> getGenericUrl(@Url String url, @Query("page") int page);

    /** The filter and sort keys of a list type. */
    @GET("things/filters")
    Call<BaseArrayModel<AvailableFilter>> getListFilters(@Query("type_id") String typeId);

    /** The filter keys of a list type with their values and how many items have each. */
    @GET("things/facets")
    Call<BaseArrayModel<AvailableFilter>> getListFacets(@Query("type_id") String typeId);

    /** A filtered, sorted search: search, group_id_order, sort, page, params, filters. */
    @POST("things/search")
    Call<BaseArrayModel<JsonObject>> searchThings(@Body Map<String, Object> body);

    /** The people of the user's lists: interested, interested_in_you, skipped, scanned, scanned_you. */
    @GET("people/{type}")
    Call<BaseArrayModel<GenericModel>> getPeopleList(@Path("type") String type);

    // [chat]

    // [onboarding]

    // [swipe-more]

    // [menu]

    // [login]
}
