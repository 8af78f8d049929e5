package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A meeting between two people of the event. Dates are epoch seconds. */
public class Meeting {

    @SerializedName("meeting_id")
    private long meetingId;
    @SerializedName("status")
    private String status;
    @SerializedName("date_end")
    private long dateEnd;
    @SerializedName("requestor_id")
    private long requestorId;
    @SerializedName("recipient_id")
    private long recipientId;
    @SerializedName("requestor")
    private String requestor;
    @SerializedName("recipient")
    private String recipient;
    /** Per user id: 0 didn't happen, 1 dislike, 2 like. */
    @SerializedName("feedback")
    private Map<String, Integer> feedback = new HashMap<>();
    @SerializedName("extended_feedback_ids")
    private Map<String, List<Integer>> extendedFeedbackIds = new HashMap<>();
    @SerializedName("extended_feedback_strings")
    private Map<String, List<String>> extendedFeedbackStrings = new HashMap<>();

    public long getMeetingId() {
        return meetingId;
    }

    public boolean isScheduled() {
        return "accepted".equals(status);
    }

    public long getDateEnd() {
        return dateEnd;
    }

    public long getRecipientId() {
        return recipientId;
    }

    public String getRequestor() {
        return requestor;
    }

    public String getRecipient() {
        return recipient;
    }

    public Integer getFeedback(String userId) {
        Integer value = feedback == null ? null : feedback.get(userId);
        return value == null ? -1 : value;
    }

    public List<Integer> getExtendedFeedbackIds(String userId) {
        List<Integer> ids = extendedFeedbackIds == null ? null : extendedFeedbackIds.get(userId);
        return ids == null ? new ArrayList<Integer>() : ids;
    }

    public List<String> getExtendedFeedbackStrings(String userId) {
        List<String> strings = extendedFeedbackStrings == null ? null : extendedFeedbackStrings.get(userId);
        return strings == null ? new ArrayList<String>() : strings;
    }
}
