package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.SerializedName;

/** A session's tag: a key (e.g. "Level") and its value. */
public class EventProgramItemTag {

    @SerializedName("tag_key")
    private String tagKey;
    @SerializedName("tag")
    private String tag;

    public String getTagKey() {
        return tagKey;
    }

    public String getTag() {
        return tag;
    }
}
