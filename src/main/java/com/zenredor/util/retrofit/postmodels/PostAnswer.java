package com.zenredor.util.retrofit.postmodels;

import com.google.gson.annotations.SerializedName;

/** An answer ("yes" or "no") about another user in an event, kept to be sent later. */
public class PostAnswer {

    @SerializedName("container_id")
    private final long containerId;
    @SerializedName("answer")
    private final String answer;
    @SerializedName("thing_id")
    private final long thingId;

    public PostAnswer(long containerId, String answer, long thingId) {
        this.containerId = containerId;
        this.answer = answer;
        this.thingId = thingId;
    }
}
