/*
 * A program session as Gson reads it from the platform, exposed through getters. Int flags are
 * read as booleans, and the boxed numbers are null when the platform omits them. It is Parcelable
 * by turning the whole object into one JSON string with a default Gson and parsing that string
 * back, so a session passes between screens with its nested tags, speakers and sponsors kept.
 */
package com.zenredor.util.retrofit.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.zenredor.util.model.SessionSponsor;

import java.util.List;

/** One session of the event's program. Dates are epoch seconds; ids are strings. */
public class EventProgramItem implements Parcelable {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("session_name")
    private String sessionName;
    @SerializedName("description")
    private String description;
    @SerializedName("session_location")
    private String sessionLocation;
    @SerializedName("session_track_name")
    private String sessionTrackName;
    @SerializedName("session_track_color")
    private String sessionTrackColor;
    @SerializedName("timezone")
    private String timezone;
    @SerializedName("website_url")
    private String websiteUrl;
    @SerializedName("downloadable_content_url")
    private String downloadableContentUrl;
    @SerializedName("livestream_video_url")
    private String livestreamVideoUrl;
    @SerializedName("recording_video_url")
    private String recordingVideoUrl;
    @SerializedName("floorplan_location_id")
    private String floorplanLocationId;
    @SerializedName("date_start")
    private long dateStart;
    @SerializedName("date_end")
    private long dateEnd;
    /**
     * Boxed, so an absent or null key stays null rather than 0; unboxing it without a check throws
     * NullPointerException.
     */
    @SerializedName("max_participants")
    private Integer maxParticipants;
    @SerializedName("participants_count")
    private Integer participantsCount;
    /**
     * Sent as 0 or 1; isAttending treats only 1 as true.
     */
    @SerializedName("is_attending")
    private int isAttending;
    @SerializedName("wave_session")
    private int waveSession;
    @SerializedName("recommended")
    private int recommended;
    /**
     * Null when the session has no value, like the other boxed numbers.
     */
    @SerializedName("feedback")
    private Integer feedback;
    /**
     * These lists are null, not empty, when the key is missing, since they have no initializer.
     */
    @SerializedName("tags")
    private List<EventProgramItemTag> tags;
    @SerializedName("speakers")
    private List<User> speakers;
    @SerializedName("session_sponsors")
    private List<SessionSponsor> sessionSponsors;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSessionName() {
        return sessionName;
    }

    public String getDescription() {
        return description;
    }

    public String getSessionLocation() {
        return sessionLocation;
    }

    public String getSessionTrackName() {
        return sessionTrackName;
    }

    public String getSessionTrackColor() {
        return sessionTrackColor;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public String getDownloadableContentUrl() {
        return downloadableContentUrl;
    }

    public String getLivestreamVideoUrl() {
        return livestreamVideoUrl;
    }

    public String getRecordingVideoUrl() {
        return recordingVideoUrl;
    }

    public String getFloorplanLocationId() {
        return floorplanLocationId;
    }

    public long getDateStart() {
        return dateStart;
    }

    public long getDateEnd() {
        return dateEnd;
    }

    public Integer getMaxParticipants() {
        return maxParticipants;
    }

    public Integer getParticipantsCount() {
        return participantsCount;
    }

    /**
     * Takes an int and boxes it, so after any call getParticipantsCount is never null.
     */
    public void setParticipantsCount(int participantsCount) {
        this.participantsCount = participantsCount;
    }

    public boolean isAttending() {
        return isAttending == 1;
    }

    /**
     * Stores the raw flag; pass 1 for attending, since any other value reads back as false.
     */
    public void setIsAttending(int isAttending) {
        this.isAttending = isAttending;
    }

    public boolean isWaveSession() {
        return waveSession == 1;
    }

    public boolean isRecommended() {
        return recommended == 1;
    }

    public Integer getFeedback() {
        return feedback;
    }

    public List<EventProgramItemTag> getTags() {
        return tags;
    }

    public List<User> getSpeakers() {
        return speakers;
    }

    public List<SessionSponsor> getSessionSponsors() {
        return sessionSponsors;
    }

    // Parcelled as its JSON, the form it came in.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A fresh Gson with default settings writes every field, nested lists included, under its
        // @SerializedName key. createFromParcel reads the same string with the same settings, so
        // both sides must stay in step.
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    public static final Creator<EventProgramItem> CREATOR = new Creator<EventProgramItem>() {
        @Override
        public EventProgramItem createFromParcel(Parcel in) {
            // Reads the one string that writeToParcel wrote; its shape depends only on the field
            // annotations.
            return new Gson().fromJson(in.readString(), EventProgramItem.class);
        }

        @Override
        public EventProgramItem[] newArray(int size) {
            // Required by Parcelable for typed arrays.
            return new EventProgramItem[size];
        }
    };
}
