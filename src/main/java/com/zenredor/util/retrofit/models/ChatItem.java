package com.zenredor.util.retrofit.models;

import java.io.Serializable;

/** A conversation with one person, as the chat list shows it. */
public class ChatItem implements Serializable {

    private String lastMessage;
    private long lastMessageDate;
    private int lastMessageIsRead;
    private int newMessagesCount;
    private String name;
    private long thingId;
    private String pictureUrl;

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setLastMessageDate(long lastMessageDate) {
        this.lastMessageDate = lastMessageDate;
    }

    public void setLastMessageIsRead(int lastMessageIsRead) {
        this.lastMessageIsRead = lastMessageIsRead;
    }

    public void setNewMessagesCount(int newMessagesCount) {
        this.newMessagesCount = newMessagesCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThingId(long thingId) {
        this.thingId = thingId;
    }

    public long getThingId() {
        return thingId;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }
}
