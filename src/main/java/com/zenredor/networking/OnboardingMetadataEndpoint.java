/*
 * Wraps the onboarding's server calls. Each one is queued asynchronously, uses the current
 * container id (except the contact sharing calls) and reports back only through EventBus posts,
 * never through a return value. The shared EventCallback sends a successful answer that has a body
 * to onSuccess and every other outcome to onFailed. Some calls override onFailed to post their
 * usual event instead of ApiCallFailedEvent. Two calls also write into App.data: the question list
 * is cached there, and the offered values are replaced per question id, so subscribers read that
 * data from App.data rather than from the event.
 */
package com.zenredor.networking;

import com.zenredor.App;
import com.zenredor.eventbus.ApiCallFailedEvent;
import com.zenredor.eventbus.onboarding.ContactSharingInfoReceivedEvent;
import com.zenredor.eventbus.onboarding.ContactSharingInfoSavedEvent;
import com.zenredor.eventbus.onboarding.MetadataLoadedEvent;
import com.zenredor.eventbus.onboarding.MetadataValuesLoadedEvent;
import com.zenredor.eventbus.onboarding.UserMetadataSavedEvent;
import com.zenredor.eventbus.onboarding.UserMetadataValuesLoadedEvent;
import com.zenredor.metadata.OnboardingMetadata;
import com.zenredor.metadata.OnboardingMetadataValue;
import com.zenredor.util.retrofit.ApiEndpoints;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.ContactSharingInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The onboarding's calls: the event's metadata questions, their offered values, the user's answers
 * and contact sharing level. Results arrive as EventBus events on the main thread; a failed call
 * posts ApiCallFailedEvent.
 */
public class OnboardingMetadataEndpoint {

    /** Hands a successful body on; any other answer or failure posts ApiCallFailedEvent. */
    private abstract static class EventCallback<T> implements Callback<T> {
        /**
         * Called only with a non-null body; each call decides what to post.
         */
        abstract void onSuccess(T body);

        /**
         * Default failure handling; overridden where the screen must move on even without data.
         */
        void onFailed() {
            EventBus.getDefault().post(new ApiCallFailedEvent());
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // A 2xx answer with an empty body also lands in onFailed, so a call whose server
            // replies without a body posts a failure.
            if (response.isSuccessful() && response.body() != null)
                onSuccess(response.body());
            else
                onFailed();
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            onFailed();
        }
    }

    /**
     * Looked up on every call, so each request uses whatever interface RetrofitApi holds at that
     * moment.
     */
    private static ApiEndpoints api() {
        return RetrofitApi.getInstance().getApiInterface();
    }

    /** Caches the questions of the current event; MetadataLoadedEvent follows, also when the call fails. */
    public static void getOnboardingMetadata() {
        api().getOnboardingMetadata(App.getCurrentContainerId()).enqueue(new EventCallback<BaseArrayModel<OnboardingMetadata>>() {
            @Override
            void onSuccess(BaseArrayModel<OnboardingMetadata> body) {
                // A body without data keeps the previous cache but still posts the event.
                if (body.data != null)
                    App.data.setCachedOnboardingMetadata(body.data);
                EventBus.getDefault().post(new MetadataLoadedEvent());
            }

            @Override
            void onFailed() {
                EventBus.getDefault().post(new MetadataLoadedEvent());
            }
        });
    }

    public static void getMetadataValues(final int metadataId) {
        api().getMetadataValues(App.getCurrentContainerId(), metadataId).enqueue(new EventCallback<BaseArrayModel<OnboardingMetadataValue>>() {
            @Override
            void onSuccess(BaseArrayModel<OnboardingMetadataValue> body) {
                // Clears first so that a reload replaces the values instead of appending
                // duplicates; on a failed call the default onFailed runs and the stored values
                // stay as they were.
                App.data.getMetadataValues(metadataId).clear();
                if (body.data != null)
                    App.data.getMetadataValues(metadataId).addAll(body.data);
                EventBus.getDefault().post(new MetadataValuesLoadedEvent());
            }
        });
    }

    /** The user's answer; a failed call gives a null list. */
    public static void getUserMetadataValues(int metadataId) {
        api().getUserMetadataValues(App.getCurrentContainerId(), metadataId).enqueue(new EventCallback<BaseArrayModel<String>>() {
            @Override
            void onSuccess(BaseArrayModel<String> body) {
                // body.data may itself be null, so subscribers can see null both on failure and on
                // an empty answer.
                EventBus.getDefault().post(new UserMetadataValuesLoadedEvent(body.data));
            }

            @Override
            void onFailed() {
                EventBus.getDefault().post(new UserMetadataValuesLoadedEvent(null));
            }
        });
    }

    public static void setUserMetadataValues(int metadataId, List<String> values, boolean isSingleChoice) {
        // The request body carries the chosen values and whether the question allows only one
        // choice.
        Map<String, Object> body = new HashMap<>();
        body.put("values", values);
        body.put("is_single_choice", isSingleChoice);
        api().putUserMetadataValues(App.getCurrentContainerId(), metadataId, body).enqueue(new EventCallback<BaseArrayModel<String>>() {
            @Override
            void onSuccess(BaseArrayModel<String> body) {
                EventBus.getDefault().post(new UserMetadataSavedEvent());
            }
        });
    }

    public static void deleteUserMetadataValues(int metadataId) {
        api().deleteUserMetadataValues(App.getCurrentContainerId(), metadataId).enqueue(new EventCallback<BaseModel>() {
            @Override
            void onSuccess(BaseModel body) {
                // Deleting posts the same event as saving, so a subscriber handles both as the
                // answer having been stored.
                EventBus.getDefault().post(new UserMetadataSavedEvent());
            }
        });
    }

    public static void getContactSharingInfo() {
        api().getContactSharingInfo().enqueue(new EventCallback<BaseModel<ContactSharingInfo>>() {
            @Override
            void onSuccess(BaseModel<ContactSharingInfo> body) {
                // The data is passed on as received and may be null.
                EventBus.getDefault().post(new ContactSharingInfoReceivedEvent(body.data));
            }
        });
    }

    public static void setContactSharingInfo(ContactSharingInfo.CONTACT_SHARING sharing) {
        ContactSharingInfo info = new ContactSharingInfo();
        // The server receives the enum constant's toString() text.
        info.setContact_sharing(sharing.toString());
        api().putContactSharingInfo(info).enqueue(new EventCallback<BaseModel<ContactSharingInfo>>() {
            @Override
            void onSuccess(BaseModel<ContactSharingInfo> body) {
                EventBus.getDefault().post(new ContactSharingInfoSavedEvent());
            }
        });
    }
}
