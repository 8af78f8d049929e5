/*
 * A meeting as the platform sends it, with helpers that turn its epoch-second times into
 * milliseconds and read its status words case-insensitively. Per-user feedback sits in maps keyed
 * by the user id as a string. The lookups fall back to -1 or a fresh empty list, so callers never
 * get null. Parcelling covers only the scalar fields.
 */
package com.zenredor.util.retrofit.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

/** A meeting between two people: who asked whom, when (epoch seconds, in its zone), where, status. */
public class Meeting implements Parcelable {

    @SerializedName("id")
    private long id;
    @SerializedName("requestor_id")
    private long requestorId;
    @SerializedName("recipient_id")
    private long recipientId;
    @SerializedName("date_start")
    private long dateStart;
    @SerializedName("date_end")
    private long dateEnd;
    @SerializedName("timezone")
    private String timezone;
    @SerializedName("location")
    private String location;
    @SerializedName("status")
    private String status;
    @SerializedName("need_reschedule")
    private boolean needReschedule;
    @SerializedName("requestor")
    private String requestor;
    @SerializedName("recipient")
    private String recipient;
    /** Per user id: 0 didn't happen, 1 dislike, 2 like. */
    @SerializedName("feedback")
    private Map<String, Integer> feedback = new HashMap<>();
    /**
     * Keyed by user id as a string. Gson sets a map to null when the JSON has null for it, which
     * is why each getter checks the map itself for null.
     */
    @SerializedName("extended_feedback_ids")
    private Map<String, List<Integer>> extendedFeedbackIds = new HashMap<>();
    @SerializedName("extended_feedback_strings")
    private Map<String, List<String>> extendedFeedbackStrings = new HashMap<>();
    /** Per user id: the user's type ids, which choose the reasons offered when rating them. */
    @SerializedName("type_ids")
    private Map<String, List<String>> typeIds = new HashMap<>();

    public long getId() {
        return id;
    }

    public long getRequestorId() {
        return requestorId;
    }

    public long getRecipientId() {
        return recipientId;
    }

    public long getDateStart() {
        return dateStart;
    }

    public long getDateEnd() {
        return dateEnd;
    }

    /**
     * Multiplies by 1000L in long arithmetic; 1700000000 seconds becomes 1700000000000 ms.
     */
    public long getDateEndMillis() {
        return dateEnd * 1000L;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getLocation() {
        return location;
    }

    public String getStatus() {
        return status;
    }

    public long getMeetingId() {
        return id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getDateStartMillis() {
        return dateStart * 1000L;
    }

    public boolean hasEnded() {
        // Ended only once the end is strictly in the past: with dateEnd 100, the meeting counts as
        // ended after 100000 ms of epoch time, not at that instant.
        return dateEnd * 1000L < System.currentTimeMillis();
    }

    public boolean isNeedReschedule() {
        return needReschedule;
    }

    public boolean isPending() {
        return "pending".equalsIgnoreCase(status);
    }

    public boolean isDeclined() {
        return "declined".equalsIgnoreCase(status);
    }

    /**
     * Scheduled means status "accepted", in any letter case.
     */
    public boolean isScheduled() {
        return "accepted".equalsIgnoreCase(status);
    }

    public String getRequestor() {
        return requestor;
    }

    public String getRecipient() {
        return recipient;
    }

    public Integer getFeedback(String userId) {
        Integer value = feedback == null ? null : feedback.get(userId);
        // A user with no entry gets -1, outside the stored 0 to 2 range, so it can't be taken for
        // a stored score.
        return value == null ? -1 : value;
    }

    public List<Integer> getExtendedFeedbackIds(String userId) {
        List<Integer> ids = extendedFeedbackIds == null ? null : extendedFeedbackIds.get(userId);
        // When present, the stored list itself is returned, so changes to it change the meeting;
        // otherwise a new empty list is returned, which is not stored.
        return ids == null ? new ArrayList<Integer>() : ids;
    }

    public List<String> getExtendedFeedbackStrings(String userId) {
        List<String> strings = extendedFeedbackStrings == null ? null : extendedFeedbackStrings.get(userId);
        return strings == null ? new ArrayList<String>() : strings;
    }

    /** The type ids of the party who is not the user. */
    public Collection<String> getOtherPartyTypeIds(String userId) {
        // Example: requestorId 7, recipientId 9 and userId "7" give other "9". Any userId that is
        // not the requestor, even an unknown one, selects the requestor.
        String other = String.valueOf(String.valueOf(requestorId).equals(userId) ? recipientId : requestorId);
        List<String> ids = typeIds == null ? null : typeIds.get(other);
        return ids == null ? new ArrayList<String>() : ids;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order of writes here must match the reads in createFromParcel exactly, field by
        // field.
        out.writeLong(id);
        out.writeLong(requestorId);
        out.writeLong(recipientId);
        out.writeLong(dateStart);
        out.writeLong(dateEnd);
        out.writeString(timezone);
        out.writeString(location);
        out.writeString(status);
        // The flag goes as an int, 1 or 0, and reads back as true only for 1.
        out.writeInt(needReschedule ? 1 : 0);
        out.writeString(requestor);
        out.writeString(recipient);
    }

    public static final Creator<Meeting> CREATOR = new Creator<Meeting>() {
        @Override
        public Meeting createFromParcel(Parcel in) {
            // The implicit no-argument constructor runs the map initializers, so the rebuilt
            // meeting's lookups return -1 and empty lists.
            Meeting m = new Meeting();
            m.id = in.readLong();
            m.requestorId = in.readLong();
            m.recipientId = in.readLong();
            m.dateStart = in.readLong();
            m.dateEnd = in.readLong();
            m.timezone = in.readString();
            m.location = in.readString();
            m.status = in.readString();
            m.needReschedule = in.readInt() == 1;
            m.requestor = in.readString();
            m.recipient = in.readString();
            return m;
        }

        @Override
        public Meeting[] newArray(int size) {
            // Required by Parcelable for typed arrays.
            return new Meeting[size];
        }
    };
}
