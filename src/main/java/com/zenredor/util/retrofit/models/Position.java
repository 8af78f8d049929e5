package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A position in my career; its summary stands for my profile's summary. */
public class Position implements Serializable {

    @SerializedName("summary")
    private String summary;

    public String getSummary() {
        return summary;
    }
}
