package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.SerializedName;

/** The hosted-buyer programme of the event: meeting requests are open only in its open phase. */
public class HostedBuyerInfo {

    @SerializedName("open_phase")
    private boolean openPhase;

    public boolean isOpenPhase() {
        return openPhase;
    }
}
