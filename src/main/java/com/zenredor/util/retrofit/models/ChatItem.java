/*
 * A conversation row as Gson fills it from the chat list, with each snake_case key bound to a
 * field through @SerializedName. It is Serializable, so a row can travel in an Intent or Bundle,
 * and the setters let callers change a row in place once it is built.
 */
package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One conversation in the list: the other person, the last message and the unread count. */
public class ChatItem implements Serializable {

    /**
     * The other person's id; it is zero when the key is absent, because Gson leaves a missing
     * primitive at its default.
     */
    @SerializedName("thing_id")
    private long thingId;
    @SerializedName("name")
    private String name;
    /**
     * Null when the platform sends no picture.
     */
    @SerializedName("picture_url")
    private String pictureUrl;
    @SerializedName("last_message")
    private String lastMessage;
    @SerializedName("last_message_date")
    private long lastMessageDate;
    @SerializedName("last_message_is_read")
    private int lastMessageIsRead;
    /**
     * Holds the count as sent; within this class only setNewMessagesCount changes it.
     */
    @SerializedName("new_messages_count")
    private int newMessagesCount;

    public long getThingId() {
        return thingId;
    }

    public void setThingId(long thingId) {
        this.thingId = thingId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    /** Epoch seconds; 0 when there is no message yet. */
    public long getLastMessageDate() {
        return lastMessageDate;
    }

    public void setLastMessageDate(long lastMessageDate) {
        this.lastMessageDate = lastMessageDate;
    }

    public void setLastMessageIsRead(int lastMessageIsRead) {
        this.lastMessageIsRead = lastMessageIsRead;
    }

    public int getNewMessagesCount() {
        return newMessagesCount;
    }

    public void setNewMessagesCount(int newMessagesCount) {
        this.newMessagesCount = newMessagesCount;
    }
}
