package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.SerializedName;

/** The answer to a profile picture upload: where the picture now is. */
public class ImageUpload {

    @SerializedName("picture_url")
    private String pictureUrl;

    public String getPictureUrl() {
        return pictureUrl;
    }
}
