package com.zenredor.util.retrofit.postmodels;

import com.google.gson.annotations.SerializedName;

/** The registration that a social login joins to the user. */
public class PostRegistrationId {

    @SerializedName("registration_id")
    private final String registrationId;

    public PostRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }
}
