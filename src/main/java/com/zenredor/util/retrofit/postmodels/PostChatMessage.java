/*
 * The request body for sending a chat message. Gson writes the two final fields under sender_id
 * and message.
 */
package com.zenredor.util.retrofit.postmodels;

import com.google.gson.annotations.SerializedName;

/** The body of a new chat message. */
public class PostChatMessage {

    @SerializedName("sender_id")
    private final long senderId;
    @SerializedName("message")
    private final String message;

    public PostChatMessage(long senderId, String message) {
        this.senderId = senderId;
        this.message = message;
    }
}
