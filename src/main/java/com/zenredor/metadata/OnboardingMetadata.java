package com.zenredor.metadata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A profile question of the event, asked in the onboarding flow. */
public class OnboardingMetadata implements Serializable {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    /** The answer is typed, not chosen. */
    @SerializedName("is_freeform")
    private boolean isFreeForm;
    @SerializedName("is_single_choice")
    private boolean isSingleChoice;
    /** Typed values may be added beside the offered ones. */
    @SerializedName("is_freeform_allowed")
    private boolean isFreeFormAllowed;
    @SerializedName("is_active")
    private boolean isActive;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isFreeForm() {
        return isFreeForm;
    }

    public boolean isSingleChoice() {
        return isSingleChoice;
    }

    public boolean isFreeFormAllowed() {
        return isFreeFormAllowed;
    }

    public boolean isActive() {
        return isActive;
    }
}
