/*
 * Holds one tour card as Gson fills it from JSON under the annotated names. Only the title,
 * description and image URL have getters.
 */
package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.SerializedName;

/** One card of the app tour. */
public class TutorialCards {

    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("image_url")
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
