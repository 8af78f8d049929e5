/*
 * Holds one schedule entry as Gson reads it from the platform's JSON, and works out its kind and
 * state from the raw values. Type strings are compared case-insensitively against the constants,
 * and an int flag counts as set only when it equals 1. The item passes between Android components
 * as a Parcelable whose whole content is one JSON string, written by writeToParcel and parsed back
 * by CREATOR.
 */
package com.zenredor.util.retrofit.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An item of my schedule: a meeting (or workshop) with other people, a session I attend or that is
 * recommended to me, or a team meeting or blocked slot. Dates are epoch seconds.
 */
public class ScheduleItem implements Parcelable {

    /**
     * These are compared with equalsIgnoreCase, so a type of "MEETING" or "Meeting" matches. They
     * are static, so Gson neither writes nor reads them when the item goes through the Parcel.
     */
    public static final String TYPE_MEETING = "meeting";
    public static final String TYPE_WORKSHOP = "workshop";
    public static final String TYPE_SESSION = "session";
    public static final String TYPE_TEAM_MEETING = "team_meeting";
    public static final String TYPE_TEAM_BLOCKED = "team_blocked";
    public static final String TYPE_BLOCKED = "blocked";

    @SerializedName("id")
    private String id;
    @SerializedName("type")
    private String type;
    @SerializedName("status")
    private String status;
    @SerializedName("title")
    private String title;
    @SerializedName("location")
    private String location;
    @SerializedName("location_type")
    private String locationType;
    @SerializedName("color")
    private String color;
    @SerializedName("date_start")
    private long dateStart;
    @SerializedName("date_end")
    private long dateEnd;
    @SerializedName("timezone")
    private String timezone;
    /**
     * Starts empty, so JSON without "attendees" still gives a list. A JSON null sets it to null,
     * and getAttendees covers that case.
     */
    @SerializedName("attendees")
    private List<ScheduleAttendee> attendees = new ArrayList<>();
    @SerializedName("other_party_id")
    private String otherPartyId;
    /** Per user id: 0 didn't happen, 1 dislike, 2 like. */
    @SerializedName("feedback")
    private Map<String, Integer> feedback = new HashMap<>();
    @SerializedName("is_requestor")
    private boolean requestor;
    @SerializedName("needs_reschedule")
    private boolean needsReschedule;
    @SerializedName("is_multi_user")
    private boolean multiUserMeeting;
    /**
     * Sent as an int, and only 1 means attending, so 0, 2 or any other value reads as false. The
     * recommended and waveSession fields follow the same rule.
     */
    @SerializedName("is_attending")
    private int attending;
    @SerializedName("recommended")
    private int recommended;
    @SerializedName("wave_session")
    private int waveSession;
    @SerializedName("seen")
    private boolean seen;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getLocation() {
        return location;
    }

    public String getLocationType() {
        return locationType;
    }

    public String getColor() {
        return color;
    }

    public long getDateStart() {
        return dateStart;
    }

    public long getDateEnd() {
        return dateEnd;
    }

    public String getTimezone() {
        return timezone;
    }

    public List<ScheduleAttendee> getAttendees() {
        // When the field is null, this returns a new empty list, so callers can iterate without a
        // check. That list is not stored, so adding to it leaves the item unchanged.
        return attendees == null ? new ArrayList<ScheduleAttendee>() : attendees;
    }

    public String getOtherPartyId() {
        return otherPartyId;
    }

    /** -1 when the user has not rated it. */
    public int getFeedback(String userId) {
        // For example, with feedback {"7": 2}, getFeedback("7") gives 2. getFeedback("8") finds no
        // entry and gives -1, and so does a null map.
        Integer value = feedback == null ? null : feedback.get(userId);
        return value == null ? -1 : value;
    }

    public boolean isRequestor() {
        return requestor;
    }

    public boolean isNeedsReschedule() {
        return needsReschedule;
    }

    public boolean isMultiUserMeeting() {
        return multiUserMeeting;
    }

    public boolean isMeeting() {
        // A workshop counts as a meeting here, so type "workshop" makes both isMeeting and
        // isWorkshop true. A null type makes every type check false.
        return TYPE_MEETING.equalsIgnoreCase(type) || TYPE_WORKSHOP.equalsIgnoreCase(type);
    }

    public boolean isWorkshop() {
        return TYPE_WORKSHOP.equalsIgnoreCase(type);
    }

    public boolean isSession() {
        return TYPE_SESSION.equalsIgnoreCase(type);
    }

    public boolean isTeamMeeting() {
        return TYPE_TEAM_MEETING.equalsIgnoreCase(type);
    }

    public boolean isAttending() {
        return attending == 1;
    }

    public boolean isRecommended() {
        return recommended == 1;
    }

    public void setRecommended(int recommended) {
        this.recommended = recommended;
    }

    public boolean isWaveSession() {
        return waveSession == 1;
    }

    public boolean isSeen() {
        return seen;
    }

    public boolean hasEnded() {
        // dateEnd is in seconds, so it is scaled to milliseconds before comparing with the clock:
        // 60 becomes 60000. An item without date_end keeps 0 and reads as ended.
        return dateEnd * 1000L < System.currentTimeMillis();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole item, attendees and feedback included, as one JSON string, so
        // ScheduleAttendee needs no Parcelable of its own. createFromParcel must read exactly that
        // one string back.
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScheduleItem> CREATOR = new Creator<ScheduleItem>() {
        @Override
        public ScheduleItem createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), ScheduleItem.class);
        }

        @Override
        public ScheduleItem[] newArray(int size) {
            return new ScheduleItem[size];
        }
    };
}
