package com.zenredor.util.model;

import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.UserLogged;
import com.zenredor.util.retrofit.models.ChatItem;
import com.zenredor.util.retrofit.models.ChatMessage;
import com.zenredor.util.retrofit.models.HostedBuyerInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app-wide store behind {@code App.data}: the logged-in user, the current event and its
 * translations, and what the screens cache. App saves it with saveDataAsync().
 */
public class AppData {

    private UserLogged user;
    private Container container;
    private Translation translation = new Translation();

    public UserLogged getUser() {
        return user;
    }

    public void setUser(UserLogged user) {
        this.user = user;
    }

    public Container getContainer() {
        return container;
    }

    public void setContainer(Container container) {
        this.container = container;
    }

    public Translation getTranslation() {
        return translation;
    }

    public void setTranslation(Translation translation) {
        this.translation = translation;
    }

    // [chat]

    private List<ChatItem> chatItems = new ArrayList<>();
    private Map<Long, ChatMessageList> chatMessages = new HashMap<>();
    private HostedBuyerInfo hostedBuyerInfo;

    /** The conversation list as last loaded. */
    public List<ChatItem> getChatItems() {
        return chatItems;
    }

    /** The messages with the user, oldest first; an empty list until they are loaded. */
    public List<ChatMessage> getChatMessages(long thingId) {
        ChatMessageList messages = chatMessages.get(thingId);
        if (messages == null) {
            messages = new ChatMessageList();
            chatMessages.put(thingId, messages);
        }
        return messages;
    }

    public HostedBuyerInfo getHostedBuyerInfo() {
        return hostedBuyerInfo;
    }
}
