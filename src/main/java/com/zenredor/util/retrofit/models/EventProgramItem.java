package com.zenredor.util.retrofit.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A session of the event's program (epoch seconds, in its zone). */
public class EventProgramItem implements Parcelable, Serializable {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String sessionName;
    @SerializedName("location")
    private String sessionLocation;
    @SerializedName("track_name")
    private String sessionTrackName;
    @SerializedName("date_start")
    private long dateStart;
    @SerializedName("date_end")
    private long dateEnd;
    @SerializedName("timezone")
    private String timezone;

    public String getId() {
        return id;
    }

    public String getSessionName() {
        return sessionName;
    }

    public String getSessionLocation() {
        return sessionLocation;
    }

    public String getSessionTrackName() {
        return sessionTrackName;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(sessionName);
        out.writeString(sessionLocation);
        out.writeString(sessionTrackName);
        out.writeLong(dateStart);
        out.writeLong(dateEnd);
        out.writeString(timezone);
    }

    public static final Creator<EventProgramItem> CREATOR = new Creator<EventProgramItem>() {
        @Override
        public EventProgramItem createFromParcel(Parcel in) {
            EventProgramItem item = new EventProgramItem();
            item.id = in.readString();
            item.sessionName = in.readString();
            item.sessionLocation = in.readString();
            item.sessionTrackName = in.readString();
            item.dateStart = in.readLong();
            item.dateEnd = in.readLong();
            item.timezone = in.readString();
            return item;
        }

        @Override
        public EventProgramItem[] newArray(int size) {
            return new EventProgramItem[size];
        }
    };
}
