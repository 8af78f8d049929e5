package com.zenredor.util.retrofit.postmodels;

import com.google.gson.annotations.SerializedName;

/** Skipping the social login: the registration that the user came in with. */
public class PostSkip {

    @SerializedName("registration_id")
    private final String registrationId;

    public PostSkip(String registrationId) {
        this.registrationId = registrationId;
    }
}
