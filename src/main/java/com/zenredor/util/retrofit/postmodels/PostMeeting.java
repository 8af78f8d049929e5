/*
 * An immutable request body for a meeting's time and place, filled once through the constructor
 * and written by Gson.
 */
package com.zenredor.util.retrofit.postmodels;

import com.google.gson.annotations.SerializedName;

/** A meeting request, or a meeting's new time and place: dates in epoch seconds. */
public class PostMeeting {

    /**
     * A boxed Long, so it can be null, and Gson by default leaves a null out of the body. The
     * dates are primitives and are always written, 0 included.
     */
    @SerializedName("recipient_id")
    private final Long recipientId;
    @SerializedName("date_start")
    private final long dateStart;
    @SerializedName("date_end")
    private final long dateEnd;
    @SerializedName("location")
    private final String location;
    @SerializedName("timezone")
    private final String timezone;

    public PostMeeting(Long recipientId, long dateStart, long dateEnd, String location, String timezone) {
        this.recipientId = recipientId;
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
        this.location = location;
        this.timezone = timezone;
    }
}
