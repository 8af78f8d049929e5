package com.zenredor.util.model;

import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.HostedBuyerInfo;
import com.zenredor.util.retrofit.models.ThingContactInfo;
import com.zenredor.util.retrofit.models.User;
import com.zenredor.util.retrofit.models.UserLogged;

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

    // [profiles] the cards opened, the deck's cards, the contact details seen, the hosted-buyer phase

    private Map<Long, User> openedUsers = new HashMap<>();
    private List<User> userMatches = new ArrayList<>();
    private Map<Long, ThingContactInfo> thingContactInfos = new HashMap<>();
    private HostedBuyerInfo hostedBuyerInfo;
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
