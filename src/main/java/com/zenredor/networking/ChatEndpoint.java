/*
 * Fetches one conversation's messages through a single shared instance and puts them into the list
 * App.data keeps for that id. An unsuccessful answer, a missing body or missing data is reported
 * the same way as a network failure: ApiCallFailedEvent tagged TAG_GET_CHAT_MESSAGES is posted and
 * the stored messages are left untouched.
 */
package com.zenredor.networking;

import com.zenredor.App;
import com.zenredor.eventbus.ApiCallFailedEvent;
import com.zenredor.eventbus.ChatMessagesLoadedEvent;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.ChatMessage;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads a conversation's messages into App.data; tells of it with ChatMessagesLoadedEvent, or
 * ApiCallFailedEvent when the call fails (both on the main thread, after the call returns).
 */
public class ChatEndpoint {

    /**
     * Public so that subscribers can tell this call's failures apart from other ApiCallFailedEvent
     * posts.
     */
    public static final String TAG_GET_CHAT_MESSAGES = "TAG_GET_CHAT_MESSAGES";
    private static final ChatEndpoint instance = new ChatEndpoint();

    public static ChatEndpoint getInstance() {
        return instance;
    }

    public void getChatMessages(final long thingId) {
        RetrofitApi.getInstance().getApiInterface().getChatMessages(thingId).enqueue(new Callback<BaseArrayModel<ChatMessage>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<ChatMessage>> call, Response<BaseArrayModel<ChatMessage>> response) {
                if (!response.isSuccessful() || response.body() == null || response.body().data == null) {
                    EventBus.getDefault().post(new ApiCallFailedEvent(TAG_GET_CHAT_MESSAGES));
                    return;
                }
                // The list App.data returns is emptied and refilled in place rather than replaced,
                // so anyone holding that list sees the new messages. The event is posted only
                // after the list is filled.
                List<ChatMessage> messages = App.data.getChatMessages(thingId);
                messages.clear();
                messages.addAll(response.body().data);
                EventBus.getDefault().post(new ChatMessagesLoadedEvent());
            }

            @Override
            public void onFailure(Call<BaseArrayModel<ChatMessage>> call, Throwable t) {
                EventBus.getDefault().post(new ApiCallFailedEvent(TAG_GET_CHAT_MESSAGES));
            }
        });
    }
}
