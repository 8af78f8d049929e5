package com.zenredor.util.model;

import com.zenredor.metadata.OnboardingMetadata;
import com.zenredor.metadata.OnboardingMetadataValue;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.TutorialCards;
import com.zenredor.util.retrofit.models.HostedBuyerInfo;
import com.zenredor.util.retrofit.models.ThingContactInfo;
import com.zenredor.util.retrofit.models.User;
import com.zenredor.util.retrofit.models.UserLogged;
import com.zenredor.util.retrofit.models.ChatItem;
import com.zenredor.util.retrofit.models.ChatMessage;
import com.zenredor.util.retrofit.models.HostedBuyerInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    // [onboarding] the metadata questions and their offered values, the tutorial's cards and flags

    private List<OnboardingMetadata> cachedOnboardingMetadata = new ArrayList<>();
    private Map<Integer, List<OnboardingMetadataValue>> metadataValues = new HashMap<>();
    private List<TutorialCards> tutorialCards = new ArrayList<>();
    private boolean hasSeenTutorialCards;
    private boolean gdprCheckDone;

    public List<OnboardingMetadata> getCachedOnboardingMetadata() {
        return cachedOnboardingMetadata;
    }

    public void setCachedOnboardingMetadata(List<OnboardingMetadata> cachedOnboardingMetadata) {
        this.cachedOnboardingMetadata = cachedOnboardingMetadata;
    }

    /** The offered values of the question, as last loaded; an empty list before that. */
    public List<OnboardingMetadataValue> getMetadataValues(int metadataId) {
        if (!metadataValues.containsKey(metadataId)) {
            metadataValues.put(metadataId, new ArrayList<>());
        }
        return metadataValues.get(metadataId);
    }

    public void setTutorialCards(List<TutorialCards> tutorialCards) {
        this.tutorialCards = tutorialCards;
    }

    public boolean isHasSeenTutorialCards() {
        return hasSeenTutorialCards;
    }

    public void setHasSeenTutorialCards(boolean hasSeenTutorialCards) {
        this.hasSeenTutorialCards = hasSeenTutorialCards;
    }

    public boolean isGdprCheckDone() {
        return gdprCheckDone;
    }

    public void setGdprCheckDone(boolean gdprCheckDone) {
        this.gdprCheckDone = gdprCheckDone;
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

    // [profiles] the cards opened, the deck's cards, the contact details seen, the hosted-buyer phase

    private Map<Long, User> openedUsers = new HashMap<>();
    private List<User> userMatches = new ArrayList<>();
    private Map<Long, ThingContactInfo> thingContactInfos = new HashMap<>();
    private Community swipeActiveCommunity;
    private boolean linkedTokenExpired;

    public void addOpenedUserToCache(User user) {
        openedUsers.put(user.getId(), user);
    }

    public User getCachedUser(int id) {
        return openedUsers.get((long) id);
    }

    public List<User> getUserMatches() {
        return userMatches;
    }

    public ThingContactInfo getThingContactInfo(Long thingId) {
        return thingContactInfos.get(thingId);
    }

    public void setThingContactInfo(ThingContactInfo info) {
        thingContactInfos.put(info.getThingId(), info);
    }

    public HostedBuyerInfo getHostedBuyerInfo() {
        return hostedBuyerInfo;
    }

    public Community getSwipeActiveCommunity() {
        return swipeActiveCommunity;
    }

    public boolean isLinkedTokenExpired() {
        return linkedTokenExpired;
    }
}
