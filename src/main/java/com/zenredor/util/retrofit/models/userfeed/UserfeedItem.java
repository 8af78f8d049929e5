package com.zenredor.util.retrofit.models.userfeed;

import com.google.gson.annotations.SerializedName;

/** A card of the home feed (the [menu] issue completes it); the schedule's opener reads its title. */
public class UserfeedItem {

    @SerializedName("title")
    private String title;

    public String getTitle() {
        return title;
    }
}
