package com.zenredor.util.retrofit;

import com.zenredor.metadata.OnboardingMetadata;
import com.zenredor.metadata.OnboardingMetadataValue;
import com.google.gson.JsonObject;
import com.zenredor.util.model.GenericModel;
import com.zenredor.util.retrofit.models.AvailableFilter;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.ContactSharingInfo;
import com.zenredor.util.model.GenericModel;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.EventProgramItem;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.GdprConsentInfo;
import com.zenredor.util.retrofit.models.TutorialCards;
import com.zenredor.util.retrofit.models.Answer;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.BaseThingModel;
import com.zenredor.util.retrofit.models.Connection;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.Meeting;
import com.zenredor.util.retrofit.models.MessageReturn;
import com.zenredor.util.retrofit.models.ThingContactInfo;
import com.zenredor.util.retrofit.models.UserLogged;

import com.zenredor.util.retrofit.models.Answer;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseThingModel;
import com.zenredor.util.retrofit.models.ChatItem;
import com.zenredor.util.retrofit.models.ChatMessage;
import com.zenredor.util.retrofit.models.Connection;
import com.zenredor.util.retrofit.models.Meeting;
import com.zenredor.util.retrofit.models.MessageReturn;
import com.zenredor.util.retrofit.postmodels.PostChatMessage;
import com.zenredor.util.retrofit.postmodels.PostMeetingAccept;

import com.zenredor.util.retrofit.models.ExtendedFeedbackItem;
import com.zenredor.util.retrofit.models.ScheduleItem;
import com.zenredor.util.retrofit.postmodels.PostMeeting;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Path;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;
import com.zenredor.util.retrofit.models.NotificationsArrayModel;
import com.zenredor.util.retrofit.models.userfeed.UserfeedItem;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;
// [login]
import com.zenredor.util.retrofit.models.BaseThingCardModel;
import com.zenredor.util.retrofit.postmodels.PostRegistrationId;
import com.zenredor.util.retrofit.postmodels.PostSkip;
import retrofit2.http.Header;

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

    // [meetings] my schedule, requesting and moving a meeting, the meeting limit, meeting ratings

    /** Meetings and my sessions; timezone: the device's zone id. */
    @GET("containers/{container_id}/schedule")
    Call<BaseArrayModel<ScheduleItem>> getSchedule(@Path("container_id") String containerId, @Query("timezone") String timezone);

    @POST("meetings")
    Call<BaseModel<Meeting>> postMeeting(@Body PostMeeting meeting);

    /** A new time and place for the meeting. */
    @PUT("meetings/{meeting_id}")
    Call<BaseModel<Meeting>> putMeeting(@Path("meeting_id") String meetingId, @Body PostMeeting meeting);

    /** Whether I may request a meeting with the user (meeting_id: the meeting moved, if any). */
    @GET("meetings/limit")
    Call<BaseModel<MessageReturn>> getMeetingLimit(@Query("thing_id") long thingId, @Query("meeting_id") String meetingId);

    /** The reasons offered with a meeting's rating, for the other party's type ids (comma-separated). */
    @GET("meetings/feedback_items")
    Call<BaseArrayModel<ExtendedFeedbackItem>> getExtendedFeedbackItems(@Query("type_ids") String typeIds);

    /** feedback: 0 didn't happen, 1 dislike, 2 like; extended_feedback_ids: the reasons chosen. */
    @POST("meetings/{meeting_id}/rating")
    Call<BaseModel<Meeting>> rateMeeting(@Path("meeting_id") String meetingId, @Body Map<String, Object> rating);

    // [profiles] a card, its contact details, my connection with it, our meetings, my answers

    @GET("containers/{container_id}/things/{thing_id}")
    Call<BaseThingModel> getUser(@Path("container_id") int containerId, @Path("thing_id") long thingId);

    @GET("containers/{container_id}/things/{thing_id}/contact")
    Call<BaseModel<ThingContactInfo>> getContactInfo(@Path("container_id") int containerId, @Path("thing_id") long thingId);

    @GET("connections/{thing_id}")
    Call<BaseModel<Connection>> getConnectionToUser(@Path("thing_id") long thingId);

    @DELETE("connections/{thing_id}")
    Call<BaseModel<MessageReturn>> postDeleteConnection(@Path("thing_id") long thingId);

    @GET("meetings/with/{thing_id}")
    Call<BaseArrayModel<Meeting>> getMeetingWithUser(@Path("thing_id") long thingId);

    @POST("containers/{container_id}/answers")
    Call<BaseModel<Answer>> postAnswer(@Path("container_id") long containerId, @Query("choice") String choice, @Query("thing_id") long thingId);

    /** An answer given outside the deck, to someone the deck did not recommend. */
    @POST("containers/{container_id}/answers/manual")
    Call<BaseModel<Answer>> postAnswerManual(@Path("container_id") int containerId, @Query("choice") String choice, @Query("thing_id") long thingId);

    @DELETE("containers/{container_id}/answers/{choice}/{thing_id}")
    Call<BaseModel<MessageReturn>> deleteAnswer(@Path("container_id") int containerId, @Path("choice") String choice, @Path("thing_id") long thingId);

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

    @GET("chats")
    Observable<BaseArrayModel<ChatItem>> getChatList(@Query("page") Integer page);

    @GET("chats/search")
    Observable<BaseArrayModel<ChatItem>> getChatSearchList(@Query("q") String query, @Query("page") int page);

    @GET("chats/{thing_id}/messages")
    Call<BaseArrayModel<ChatMessage>> getChatMessages(@Path("thing_id") long thingId);

    @POST("chats/{thing_id}/messages")
    Call<BaseModel<MessageReturn>> postChatMessagesCall(@Path("thing_id") long thingId, @Body PostChatMessage message);

    @PUT("meetings/{meeting_id}/attendees/{user_id}")
    Call<BaseModel<MessageReturn>> acceptOrDeclineMeeting(@Path("meeting_id") String meetingId, @Path("user_id") String userId, @Body PostMeetingAccept status);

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

    // [swipe-more] the deck of a community, communities (mine, to discover, join, leave, mutual
    // connections), my scan id and badge scans, my profile and picture, my reasons, my account

    @GET("containers/{container_id}/matches")
    Call<com.zenredor.util.retrofit.models.BaseThingCardModel> getMatches2(@Path("container_id") int containerId);

    /** Puts the people I skipped in the community back into its deck. */
    @POST("containers/{container_id}/matches/reset")
    Call<BaseModel<MessageReturn>> postResetMatches(@Path("container_id") int containerId);

    @GET("communities/joined")
    Call<BaseArrayModel<Container>> getContainersJoined();

    @GET("communities/discover")
    Call<BaseArrayModel<Container>> getContainersDiscover();

    @PUT("containers/{container_id}/membership")
    Call<BaseModel<Container>> putContainerJoin(@Path("container_id") int containerId);

    /** Joins a private or password community with its code. */
    @PUT("containers/{container_id}/membership")
    Call<BaseModel<Container>> putContainerJoinWithCode(@Path("container_id") int containerId, @Query("code") String code);

    @DELETE("containers/{container_id}/membership")
    Call<BaseModel<Container>> deleteContainerLeave(@Path("container_id") int containerId);

    @GET("containers/{container_id}/mutual_connections")
    Call<BaseArrayModel<com.zenredor.util.retrofit.models.User>> getMutalConnections(@Path("container_id") int containerId);

    @GET("containers/{container_id}/members")
    Call<BaseArrayModel<com.zenredor.util.retrofit.models.User>> getContainerMembers(@Path("container_id") int containerId);

    @GET("containers/{container_id}/scan_id")
    Call<BaseModel<String>> getQRCodeScanId(@Path("container_id") int containerId);

    /** A badge scanned in the community: the scanned person's scan id. */
    @POST("containers/{container_id}/scans")
    Call<BaseModel<com.zenredor.util.retrofit.models.User>> postScan(@Path("container_id") int containerId, @Query("code") String code);

    @retrofit2.http.PATCH("me")
    Call<BaseModel<UserLogged>> patchMe(@Body com.zenredor.util.retrofit.postmodels.PostMe me);

    @retrofit2.http.Multipart
    @POST("me/picture")
    Observable<BaseModel<com.zenredor.util.retrofit.models.ImageUpload>> userPostImage(@retrofit2.http.Part okhttp3.MultipartBody.Part picture);

    @GET("me/reasons/interested_in")
    Call<BaseArrayModel<com.zenredor.util.retrofit.models.Interests>> getUserInterests();

    @GET("me/reasons/looking_to_meet")
    Call<BaseArrayModel<com.zenredor.util.retrofit.models.Matches>> getUserMatches();

    /** Adds a reason of the type (interested_in, looking_to_meet) with the name in the body. */
    @POST("me/reasons/{type}")
    Call<BaseModel<com.zenredor.util.retrofit.models.Reason>> postReason(@Path("type") String type, @Body Map<String, String> reason);

    @DELETE("me/reasons/{type}/{reason_id}")
    Call<BaseModel<MessageReturn>> deleteReason(@Path("type") String type, @Path("reason_id") int reasonId);

    /** Deletes my account. */
    @POST("me/delete")
    Call<BaseModel<MessageReturn>> postDeleteuser();


    // [menu]

    /** The user's notifications, newest first. */
    @GET("notifications")
    Call<BaseModel<NotificationsArrayModel>> getNotifications();

    /** The home feed of the event: its cards, each with its rows. */
    @GET("containers/{containerId}/homefeed")
    Call<BaseArrayModel<UserfeedItem>> getHomeFeed(@Path("containerId") int containerId);

    // [login]

    /** The temporary user of a registration link: registration id, name, company, event, token. */
    @GET("registrations/{registration_id}/temp_user")
    Call<BaseModel<UserLogged>> getTempUser(@Path("registration_id") String registrationId);

    /** Logs in without a social account; the token is the temporary user's (null when logged in). */
    @POST("login/skip")
    Call<BaseModel<UserLogged>> postSkip(@Header("X-Authorization") String token, @Body PostSkip postSkip);

    @POST("login/facebook")
    Call<BaseModel<UserLogged>> postLoginFacebookWithRegId(@Header("X-Facebook-Token") String fbToken, @Body PostRegistrationId registrationId);

    /** The token is the one LinkedIn's sign-in gave; no registration id when a user is logged in. */
    @POST("login/linkedin")
    Call<BaseModel<UserLogged>> postLoginLinkedIn(@Header("X-LinkedIn-Token") String linkedInToken, @Body PostRegistrationId registrationId);

}
