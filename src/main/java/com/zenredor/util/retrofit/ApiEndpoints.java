package com.zenredor.util.retrofit;

import com.zenredor.metadata.OnboardingMetadata;
import com.zenredor.metadata.OnboardingMetadataValue;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.ContactSharingInfo;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.GdprConsentInfo;
import com.zenredor.util.retrofit.models.TutorialCards;
import com.zenredor.util.retrofit.models.UserLogged;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import rx.Observable;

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

    @GET("containers/{container_id}/metadata")
    Call<BaseArrayModel<OnboardingMetadata>> getOnboardingMetadata(@Path("container_id") int containerId);

    @GET("containers/{container_id}/metadata/{metadata_id}/values")
    Call<BaseArrayModel<OnboardingMetadataValue>> getMetadataValues(@Path("container_id") int containerId, @Path("metadata_id") int metadataId);

    @GET("containers/{container_id}/metadata/{metadata_id}/user_values")
    Call<BaseArrayModel<String>> getUserMetadataValues(@Path("container_id") int containerId, @Path("metadata_id") int metadataId);

    @PUT("containers/{container_id}/metadata/{metadata_id}/user_values")
    Call<BaseArrayModel<String>> putUserMetadataValues(@Path("container_id") int containerId, @Path("metadata_id") int metadataId, @Body Map<String, Object> values);

    @DELETE("containers/{container_id}/metadata/{metadata_id}/user_values")
    Call<BaseModel> deleteUserMetadataValues(@Path("container_id") int containerId, @Path("metadata_id") int metadataId);

    @GET("me/contact_sharing")
    Call<BaseModel<ContactSharingInfo>> getContactSharingInfo();

    @PUT("me/contact_sharing")
    Call<BaseModel<ContactSharingInfo>> putContactSharingInfo(@Body ContactSharingInfo contactSharingInfo);

    @GET("me/consent")
    Call<BaseModel<GdprConsentInfo>> getConsentInfo();

    @PUT("me/consent")
    Call<BaseModel> putConsent(@Body GdprConsentInfo consentInfo);

    @GET("tutorial_cards")
    Observable<BaseArrayModel<TutorialCards>> getTutorialCards();

    // [swipe-more]

    // [menu]

    // [login]
}
