package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.SerializedName;

/** My answer to a card as the platform stored it. */
public class Answer {

    @SerializedName("thing_id")
    private long thingId;
    @SerializedName("choice")
    private String choice;
}
