package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.SerializedName;

/** A person taking part in an item of my schedule. */
public class ScheduleAttendee {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("company_name")
    private String companyName;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCompanyName() {
        return companyName;
    }
}
