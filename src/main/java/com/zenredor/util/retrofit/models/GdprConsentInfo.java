package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.SerializedName;

/** The user's answer to the data consent: sent as given, and read back with whether it was ever seen. */
public class GdprConsentInfo {

    @SerializedName("consent")
    private Boolean consent;
    @SerializedName("has_seen_consent")
    private Boolean hasSeenConsent;

    public GdprConsentInfo(boolean consent) {
        this.consent = consent;
    }

    public boolean hasSeenConsent() {
        return hasSeenConsent != null && hasSeenConsent;
    }
}
