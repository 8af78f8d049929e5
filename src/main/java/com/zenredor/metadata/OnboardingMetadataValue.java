/*
 * Holds a metadata value's id, active flag and text, filled either by Gson from the server's
 * fields or by the constructor.
 */
package com.zenredor.metadata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One value offered for, or given to, a metadata question. Two values are equal when their texts are. */
public class OnboardingMetadataValue implements Serializable {

    @SerializedName("id")
    private int id;
    @SerializedName("is_active")
    private int isActive;
    @SerializedName("value")
    private String value;

    public OnboardingMetadataValue(int id, int isActive, String value) {
        this.id = id;
        this.isActive = isActive;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * id and isActive play no part here, so (1, 1, "Remote") equals (5, 0, "Remote"), and a set
     * keeps only one of them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OnboardingMetadataValue)) return false;
        String other = ((OnboardingMetadataValue) o).value;
        return value == null ? other == null : value.equals(other);
    }

    @Override
    public int hashCode() {
        // Hashes the same text that equals compares, with 0 for null, so equal values always get
        // equal hashes.
        return value == null ? 0 : value.hashCode();
    }
}
