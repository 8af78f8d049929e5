package com.zenredor.util.model;

import com.zenredor.util.retrofit.models.Container;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The user's communities (the joined containers) and which of them the swipe deck shows. */
public class UserCommunities {

    private final List<Container> containers;
    private final Set<Integer> swipeEnabledIds;

    UserCommunities(List<Container> containers, Set<Integer> swipeEnabledIds) {
        this.containers = containers;
        this.swipeEnabledIds = swipeEnabledIds;
    }

    public int size() {
        return containers.size();
    }

    public void disableAllSwipables() {
        swipeEnabledIds.clear();
    }

    public void enableSwipeById(int id, boolean enabled) {
        if (enabled) swipeEnabledIds.add(id);
        else swipeEnabledIds.remove(id);
    }

    /** The names of the communities the deck shows. */
    public List<String> getSwipeEnabledCommunitiesNames() {
        List<String> names = new ArrayList<>();
        for (Container container : containers) {
            if (swipeEnabledIds.contains(container.getId())) names.add(container.getName());
        }
        return names;
    }

    /** Takes the joined communities as the server gave them; the deck shows the current one. */
    public void setCommunities(List<Container> joined, int currentId) {
        List<Container> copy = new ArrayList<>(joined);
        containers.clear();
        containers.addAll(copy);
        swipeEnabledIds.clear();
        swipeEnabledIds.add(currentId);
    }

    public List<Integer> getAllCommunitiesIds() {
        List<Integer> ids = new ArrayList<>();
        for (Container container : containers) {
            ids.add(container.getId());
        }
        return ids;
    }
}
