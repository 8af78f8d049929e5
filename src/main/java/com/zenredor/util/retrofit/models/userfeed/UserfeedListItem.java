/*
 * Holds one row of a home feed card as Gson reads it. Which fields are filled depends on the row's
 * kind, given by content_type or the is_session flag. Int flags become booleans by comparing with
 * 1, and missing numbers read as 0.
 */
package com.zenredor.util.retrofit.models.userfeed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A row of a home feed card: a person ("thing_network"/"thing_native"), a session or a meeting. */
public class UserfeedListItem implements Serializable {

    @SerializedName("content_type")
    private String contentType;
    /**
     * Only 1 counts, so 0, a missing key or any other number makes isSession false.
     * is_awaiting_response works the same way.
     */
    @SerializedName("is_session")
    private int isSession;
    @SerializedName("id")
    private String id;
    /**
     * A primitive long, so a row without thing_id holds 0 rather than null.
     */
    @SerializedName("thing_id")
    private long thingId;
    @SerializedName("name")
    private String name;
    @SerializedName("headline")
    private String headline;
    @SerializedName("picture_url")
    private String pictureUrl;
    @SerializedName("title")
    private String title;
    /**
     * These are seconds, not milliseconds, so multiply by 1000 before building a java.util.Date:
     * 60 becomes 60000.
     */
    @SerializedName("date_start")
    private long dateStart;
    @SerializedName("date_end")
    private long dateEnd;
    @SerializedName("timezone")
    private String timezone;
    @SerializedName("color")
    private String color;
    /**
     * Strings, unlike the numeric thing_id, and null when the key is absent from the row.
     */
    @SerializedName("requestor_id")
    private String requestorId;
    @SerializedName("recipient_id")
    private String recipientId;
    @SerializedName("is_awaiting_response")
    private int isAwaitingResponse;

    public String getContentType() {
        return contentType;
    }

    public boolean isSession() {
        return isSession == 1;
    }

    public String getId() {
        return id;
    }

    /** 0 when unknown. */
    public long getThingId() {
        return thingId;
    }

    public String getName() {
        return name;
    }

    public String getHeadline() {
        return headline;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getTitle() {
        return title;
    }

    /** Epoch seconds. */
    public long getDateStart() {
        return dateStart;
    }

    /** Epoch seconds. */
    public long getDateEnd() {
        return dateEnd;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getColor() {
        return color;
    }

    public String getRequestorId() {
        return requestorId;
    }

    public String getRecipientId() {
        return recipientId;
    }

    /** The meeting waits for my answer. */
    public boolean isMeetingAwaitingResponse() {
        return isAwaitingResponse == 1;
    }
}
