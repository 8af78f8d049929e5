package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

/** One notification of the user: its text, and the action that opens its target. */
public class Notification implements Serializable {

    @SerializedName("id")
    private long id;
    @SerializedName("text")
    private String text;
    @SerializedName("action")
    private String action;
    @SerializedName("action_params")
    private Map<String, String> actionParams;
    @SerializedName("picture_url")
    private String pictureUrl;
    @SerializedName("url")
    private String url;
    @SerializedName("date_created")
    private long dateCreated;

    public String getText() {
        return text;
    }

    public String getAction() {
        return action;
    }

    /** The action's parameter under the key (thing_id, thing_name, meeting_id, ...); null when absent. */
    public String getActionParam(String key) {
        return actionParams == null ? null : actionParams.get(key);
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getUrl() {
        return url;
    }

    /** Epoch seconds. */
    public long getDateCreated() {
        return dateCreated;
    }
}
