package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.SerializedName;

/** A reason that can go with a meeting's rating; it belongs to one score (0, 1 or 2). */
public class ExtendedFeedbackItem {

    @SerializedName("extended_feedback_id")
    private Integer extended_feedback_id;
    @SerializedName("feedback_score")
    private int feedback_score;
    @SerializedName("label")
    private String label;
    @SerializedName("active")
    private boolean active;

    public Integer getExtended_feedback_id() {
        return extended_feedback_id;
    }

    public int getFeedback_score() {
        return feedback_score;
    }

    public String getLabel() {
        return label;
    }

    public boolean isActive() {
        return active;
    }
}
