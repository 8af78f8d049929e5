package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A person's or exhibitor's card in the event. */
public class User implements Serializable {

    @SerializedName("id")
    private Long id;
    @SerializedName("name")
    private String name;
    @SerializedName("picture_url")
    private String pictureUrl;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    // [program]
    @SerializedName("headline")
    private String headline;
    @SerializedName("company_name")
    private String companyName;

    public String getHeadline() {
        return headline;
    }

    public String getCompanyName() {
        return companyName;
    }
}
