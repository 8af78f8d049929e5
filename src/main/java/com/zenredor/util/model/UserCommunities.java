package com.zenredor.util.model;

import com.zenredor.util.retrofit.models.Container;

import java.util.ArrayList;
import java.util.List;

/** The communities I joined, and those I swipe in. */
public class UserCommunities {

    private final List<Community> communities = new ArrayList<>();

    /** Takes the joined communities as the server gave them; I swipe in the current one. */
    public void setCommunities(List<Container> joined, int currentId) {
        communities.clear();
        for (Container container : joined) {
            Community community = new Community(container);
            community.setSwipeEnabled(container.getId() == currentId);
            communities.add(community);
        }
    }

    public int size() {
        return communities.size();
    }

    public List<String> getSwipeEnabledCommunitiesNames() {
        List<String> names = new ArrayList<>();
        for (Community community : communities) {
            if (community.isSwipeEnabled()) {
                names.add(community.getName());
            }
        }
        return names;
    }

    public List<Integer> getAllCommunitiesIds() {
        List<Integer> ids = new ArrayList<>();
        for (Community community : communities) {
            ids.add(community.getId());
        }
        return ids;
    }

    public void disableAllSwipables() {
        for (Community community : communities) {
            community.setSwipeEnabled(false);
        }
    }

    public void enableSwipeById(int id, boolean enabled) {
        for (Community community : communities) {
            if (community.getId() == id) {
                community.setSwipeEnabled(enabled);
            }
        }
    }
}
