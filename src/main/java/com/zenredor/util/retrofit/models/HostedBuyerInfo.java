package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The hosted-buyer programme's phase; before it opens and after it closes no one is answered. */
public class HostedBuyerInfo implements Serializable {

    @SerializedName("phase")
    private String phase;

    public boolean isPrePhase() {
        return "pre".equals(phase);
    }

    public boolean isClosedPhase() {
        return "closed".equals(phase);
    }

    public boolean isOpenPhase() {
        return "open".equals(phase);
    }
}
