/*
 * Wraps the "sessions" list of a card's JSON in its own object, matching the nesting the platform
 * sends.
 */
package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** The sessions a speaker's card lists. */
public class UserSessions implements Serializable {

    @SerializedName("sessions")
    private List<EventProgramItem> sessions;

    public List<EventProgramItem> getSessions() {
        return sessions;
    }
}
