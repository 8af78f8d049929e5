package com.zenredor.util.retrofit.postmodels;

import com.google.gson.annotations.SerializedName;

/** My answer to a meeting: "accepted" or "declined". */
public class PostMeetingAccept {

    @SerializedName("status")
    private final String status;

    public PostMeetingAccept(String status) {
        this.status = status;
    }
}
