package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A person's or exhibitor's card in the event. */
public class User implements Serializable {

    @SerializedName("id")
    private Long id;
    @SerializedName("name")
    private String name;
    @SerializedName("picture_url")
    private String pictureUrl;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    // [chat]

    @SerializedName("headline")
    private String headline;
    @SerializedName("can_meet")
    private int canMeet;
    @SerializedName("did_answer_yes")
    private int didAnswerYes;

    public String getHeadline() {
        return headline;
    }

    /** 1 when the user takes meeting requests. */
    public int getCanMeet() {
        return canMeet;
    }

    /** 1 when the user said yes to me and awaits my answer. */
    public int getDidAnswerYes() {
        return didAnswerYes;
    }
}
