/*
 * A card's web and social links as Gson reads them; each is null when its key is absent, and being
 * Serializable lets the object travel in a Bundle.
 */
package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A card's links. */
public class ExtraInfo implements Serializable {

    @SerializedName("website")
    private String website;
    @SerializedName("linkedin")
    private String linkedin;
    @SerializedName("twitter")
    private String twitter;
    @SerializedName("facebook")
    private String facebook;

    public String getWebsite() {
        return website;
    }

    public String getLinkedin() {
        return linkedin;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getFacebook() {
        return facebook;
    }
}
