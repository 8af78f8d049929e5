/*
 * Holds the logged-in user as Gson reads it, including the access token and registration id. Most
 * values are read-only. The current container and the two counters have mutators, so they can
 * change in memory without a new server read. The meeting counter only goes down through
 * setActionNeededMeetingsMinusOne, and never below zero.
 */
package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The logged-in user, with the token that the platform gave it. */
public class UserLogged implements Serializable {

    @SerializedName("id")
    private long id;
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("registration_id")
    private String registrationId;
    @SerializedName("name")
    private String name;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("company_name")
    private String companyName;
    @SerializedName("email")
    private String email;
    @SerializedName("picture_url")
    private String pictureUrl;
    @SerializedName("current_container_id")
    private int currentContainerId;

    public long getId() {
        return id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public String getName() {
        return name;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getEmail() {
        return email;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public int getCurrentContainerId() {
        return currentContainerId;
    }

    /**
     * Changes only this object in memory; nothing here sends the new container to the platform.
     */
    public void setCurrentContainerId(int currentContainerId) {
        this.currentContainerId = currentContainerId;
    }

    // [chat]

    @SerializedName("unread_messages_count")
    private int unreadMessagesCount;
    @SerializedName("action_needed_meetings")
    private int actionNeededMeetings;

    public int getUnreadMessagesCount() {
        return unreadMessagesCount;
    }

    public void setUnreadMessagesCount(int unreadMessagesCount) {
        this.unreadMessagesCount = unreadMessagesCount;
    }

    /** One meeting fewer awaits my answer; gives the count left. */
    public int setActionNeededMeetingsMinusOne() {
        // Keeps the count from going negative: a count of 2 gives 1, and a count of 0 stays 0 and
        // returns 0. Repeated calls are therefore harmless once the count is spent.
        if (actionNeededMeetings > 0) {
            actionNeededMeetings--;
        }
        return actionNeededMeetings;
    }

    // [menu]

    public int getActionNeededMeetings() {
        return actionNeededMeetings;
    }

    // [swipe-more] my profile as I edit it, and the community I last swiped in

    @SerializedName("headline")
    private String headline;
    @SerializedName("job_title")
    private String jobTitle;
    @SerializedName("location")
    private String location;
    @SerializedName("summary")
    private String summary;
    /**
     * Starts as an empty list, so JSON without "positions" still yields a list. A JSON null would
     * replace it with null.
     */
    @SerializedName("positions")
    private java.util.List<Position> positions = new java.util.ArrayList<>();
    /**
     * A primitive int, so it is 0 when the JSON lacks the key.
     */
    @SerializedName("last_community_swiped_id")
    private int lastCommunitySwipedId;

    public String getHeadline() {
        return headline;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getLocation() {
        return location;
    }

    public String getSummary() {
        return summary;
    }

    public java.util.List<Position> getPositions() {
        return positions;
    }

    public int getLastCommunitySwipedId() {
        return lastCommunitySwipedId;
    }
}
