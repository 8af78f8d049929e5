/*
 * Posts or deletes the user's yes/no answer to a card in the current container and reports each
 * result as exactly one EventBus event. A success posts SwipeSuccessfulEvent or SwipeRemovedEvent
 * carrying the card id; a non-2xx answer or a network failure posts an untagged
 * ApiCallFailedEvent. The two removal methods differ only in which stored answer, "no" or "yes",
 * they ask the server to delete.
 */
package com.zenredor.networking;

import com.zenredor.App;
import com.zenredor.eventbus.ApiCallFailedEvent;
import com.zenredor.eventbus.swipe.SwipeRemovedEvent;
import com.zenredor.eventbus.swipe.SwipeSuccessfulEvent;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.Answer;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.MessageReturn;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** My answers to cards: give one, or take one back; the outcome comes as an event. */
public class SwipesEndpoint {

    /** Answers the card in the current event: interested ("yes") or not ("no"). */
    public static void swipe(final long thingId, final boolean interested) {
        RetrofitApi.getInstance().getApiInterface().postAnswer(App.getCurrentContainerId(), interested ? "yes" : "no", thingId)
                .enqueue(new Callback<BaseModel<Answer>>() {
                    @Override
                    public void onResponse(Call<BaseModel<Answer>> call, Response<BaseModel<Answer>> response) {
                        // Judged on status only; the event echoes the card id and choice from the
                        // request, not from the response body.
                        EventBus.getDefault().post(response.isSuccessful() ? new SwipeSuccessfulEvent(thingId, interested)
                                : new ApiCallFailedEvent());
                    }

                    @Override
                    public void onFailure(Call<BaseModel<Answer>> call, Throwable t) {
                        EventBus.getDefault().post(new ApiCallFailedEvent());
                    }
                });
    }

    public static void removeSkipSwipe(long thingId) {
        // A skip is stored as "no", so that is the answer to delete.
        removeSwipe(thingId, "no");
    }

    public static void removeInterestedSwipe(long thingId) {
        removeSwipe(thingId, "yes");
    }

    /**
     * choice must match the stored answer, "yes" or "no", as the two callers pass it.
     */
    private static void removeSwipe(final long thingId, String choice) {
        RetrofitApi.getInstance().getApiInterface().deleteAnswer(App.getCurrentContainerId(), choice, thingId)
                .enqueue(new Callback<BaseModel<MessageReturn>>() {
                    @Override
                    public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                        // The removal event carries only the card id, not which answer was
                        // removed.
                        EventBus.getDefault().post(response.isSuccessful() ? new SwipeRemovedEvent(thingId)
                                : new ApiCallFailedEvent());
                    }

                    @Override
                    public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
                        EventBus.getDefault().post(new ApiCallFailedEvent());
                    }
                });
    }
}
