package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A labelled value on a card; a website value opens in the app. */
public class Rtm implements Serializable {

    @SerializedName("label")
    private String label;
    @SerializedName("value")
    private String value;
    @SerializedName("is_website")
    private boolean isWebsite;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public boolean isWebsite() {
        return isWebsite;
    }
}
