/*
 * One chat message as Gson reads it from the platform, plus a local loading flag. The setters let
 * code build a message locally before the platform has stored it.
 */
package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.SerializedName;

/** One message of a conversation. */
public class ChatMessage {

    @SerializedName("id")
    private long id;
    @SerializedName("message")
    private String message;
    @SerializedName("is_read")
    private int isRead;
    @SerializedName("sender_id")
    private long senderId;
    /** Epoch seconds; 0 for a message not yet stored by the platform. */
    @SerializedName("date")
    private long date;
    private boolean loading;

    public void setId(long id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public long getDate() {
        return date;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
