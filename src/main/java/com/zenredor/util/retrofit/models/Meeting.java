package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.SerializedName;

/** A meeting between two users: who asked, who was asked, when, where and its status. */
public class Meeting {

    @SerializedName("id")
    private long meetingId;
    @SerializedName("status")
    private String status;
    @SerializedName("date_start")
    private long dateStart;
    @SerializedName("date_end")
    private long dateEnd;
    @SerializedName("location")
    private String location;
    @SerializedName("timezone")
    private String timezone;
    @SerializedName("requestor_id")
    private long requestorId;
    @SerializedName("recipient_id")
    private long recipientId;
    @SerializedName("need_reschedule")
    private boolean needReschedule;

    public long getMeetingId() {
        return meetingId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isPending() {
        return "pending".equalsIgnoreCase(status);
    }

    public boolean isScheduled() {
        return "accepted".equalsIgnoreCase(status);
    }

    /** Epoch seconds. */
    public long getDateStart() {
        return dateStart;
    }

    public long getDateStartMillis() {
        return dateStart * 1000L;
    }

    public boolean hasEnded() {
        return dateEnd * 1000L < System.currentTimeMillis();
    }

    public String getLocation() {
        return location;
    }

    public String getTimezone() {
        return timezone;
    }

    public long getRequestorId() {
        return requestorId;
    }

    public long getRecipientId() {
        return recipientId;
    }

    public boolean isNeedReschedule() {
        return needReschedule;
    }
}
