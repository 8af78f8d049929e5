package com.zenredor.util.model;

import com.google.gson.annotations.SerializedName;

/** A sponsor of a session: a thing (exhibitor) of the event. */
public class SessionSponsor {

    @SerializedName("name")
    private String name;
    @SerializedName("picture_url")
    private String pictureUrl;
    @SerializedName("thing_id")
    private long thingId;

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public long getThingId() {
        return thingId;
    }
}
