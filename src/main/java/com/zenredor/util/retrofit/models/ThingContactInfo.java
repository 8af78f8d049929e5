package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A card's phone and e-mail, as far as its owner's contact sharing lets me see them. */
public class ThingContactInfo implements Serializable {

    @SerializedName("thing_id")
    private long thingId;
    @SerializedName("contact_sharing")
    private String contactSharing;
    @SerializedName("phone_number")
    private String phoneNumber;
    @SerializedName("email")
    private String email;

    public long getThingId() {
        return thingId;
    }

    public String getContactSharing() {
        return contactSharing;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }
}
