/*
 * Copies a Container's id, name and user count into a serializable community, and adds a swipe
 * flag that callers set afterwards.
 */
package com.zenredor.util.model;

import com.zenredor.util.retrofit.models.Container;

import java.io.Serializable;

/** A community that the swipe deck can show: one of mine, and whether I swipe in it. */
public class Community implements Serializable {

    private int id;
    private String name;
    private int userCount;
    private int userCountToUnlock;
    private boolean swipeEnabled;

    /**
     * The constructor leaves userCountToUnlock at 0 and swipeEnabled at false; only
     * setSwipeEnabled changes either afterwards.
     */
    public Community(Container container) {
        this.id = container.getId();
        this.name = container.getName();
        this.userCount = container.getUserCount();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getUserCount() {
        return userCount;
    }

    public int getUserCountToUnlock() {
        return userCountToUnlock;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }
}
