package com.zenredor.util.retrofit.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** An item of my schedule (a meeting or a session). */
public class ScheduleItem implements Parcelable {

    @SerializedName("title")
    private String title;
    @SerializedName("location")
    private String location;

    public String getTitle() {
        return title;
    }

    public String getLocation() {
        return location;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(location);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScheduleItem> CREATOR = new Creator<ScheduleItem>() {
        @Override
        public ScheduleItem createFromParcel(Parcel in) {
            ScheduleItem item = new ScheduleItem();
            item.title = in.readString();
            item.location = in.readString();
            return item;
        }

        @Override
        public ScheduleItem[] newArray(int size) {
            return new ScheduleItem[size];
        }
    };
}
