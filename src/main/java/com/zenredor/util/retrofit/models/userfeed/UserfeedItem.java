package com.zenredor.util.retrofit.models.userfeed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** A card of the home feed: its title and icon, the action it opens, and its rows. */
public class UserfeedItem implements Serializable {

    @SerializedName("title")
    private String title;
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;
    @SerializedName("primary_action")
    private String primaryAction;
    @SerializedName("native_list_url")
    private String nativeListUrl;
    @SerializedName("url")
    private String url;
    @SerializedName("scan_id")
    private String scanId;
    @SerializedName("is_pending_meeting")
    private int isPendingMeeting;
    @SerializedName("color")
    private String color;
    @SerializedName("items")
    private List<UserfeedListItem> items;

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getPrimaryAction() {
        return primaryAction;
    }

    public String getNativeListUrl() {
        return nativeListUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getScanId() {
        return scanId;
    }

    /** The card lists meetings that still wait for an answer. */
    public boolean isPendingMeeting() {
        return isPendingMeeting == 1;
    }

    /** "#rrggbb", or null. */
    public String getColor() {
        return color;
    }

    public List<UserfeedListItem> getItems() {
        return items;
    }
}
