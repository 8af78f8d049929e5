/*
 * Holds one linked card as Gson reads it from the platform's JSON, and offers only getters. It is
 * Serializable so that a Relationship, which holds an ArrayList of these, can be serialized whole.
 */
package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A card that another card links to (a representative, the company represented). */
public class Relation implements Serializable {

    @SerializedName("to_thing_id")
    private int toThingId;
    @SerializedName("name")
    private String name;
    @SerializedName("picture_url")
    private String pictureUrl;
    @SerializedName("headline")
    private String headline;

    public int getToThingId() {
        return toThingId;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getHeadline() {
        return headline;
    }
}
