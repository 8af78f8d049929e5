package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** An event or community on the platform. */
public class Container implements Serializable {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("picture_url")
    private String pictureUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    // [floorplan]
    // [profiles] the venue of the floor plan, and the event's format ("hybrid" shows the meeting tags)

    @SerializedName("floorplan_venue_id")
    private String floorplanVenueId;
    @SerializedName("event_format")
    private String eventFormat;

    // [program]

    public String getFloorplanVenueId() {
        return floorplanVenueId;
    }

    public String getEventFormat() {
        return eventFormat;
    }

    // [meetings] the event's zone: meeting requests choose their times in it

    @SerializedName("timezone")
    private String timezone;

    public String getTimezone() {
        return timezone;
    }

    // [menu] the home feed: whether the event's menu opens on it, and its banner

    @SerializedName("home_feed_enabled")
    private int homeFeedEnabled;
    @SerializedName("home_feed_banner_url")
    private String homeFeedBannerUrl;

    public boolean isHomeFeedEnabled() {
        return homeFeedEnabled == 1;
    }

    public String getHomeFeedBannerUrl() {
        return homeFeedBannerUrl;
    }

    // [swipe-more] the community page: description, type, membership, leader, tiles, sponsor logo

    @SerializedName("description")
    private String description;
    @SerializedName("type")
    private String type;
    @SerializedName("has_joined")
    private boolean hasJoined;
    @SerializedName("owner_id")
    private long ownerId;
    @SerializedName("owner")
    private User owner;
    @SerializedName("extensions")
    private java.util.List<Extension> extensions = new java.util.ArrayList<>();
    @SerializedName("sponsor_logo_url")
    private String sponsorLogoUrl;
    @SerializedName("user_count")
    private int userCount;

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public boolean getHasJoined() {
        return hasJoined;
    }

    public void setHasJoined(boolean hasJoined) {
        this.hasJoined = hasJoined;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public User getOwner() {
        return owner;
    }

    public java.util.List<Extension> getExtensions() {
        return extensions;
    }

    public String getSponsorLogoUrl() {
        return sponsorLogoUrl;
    }

    public int getUserCount() {
        return userCount;
    }
}
