package com.zenredor.menu.meetings;

import android.app.Activity;

/** Checks the meeting limit before a meeting request. */
public class MeetingUtil {

    private static final MeetingUtil instance = new MeetingUtil();

    public interface OnMeetingLimit {
        void onMeetingLimitHit();

        void onMeetingLimitNotHit();
    }

    public static MeetingUtil getInstance() {
        return instance;
    }

    public void checkMeetingLimit(Activity activity, long thingId, String meetingId, OnMeetingLimit listener) {
        // TODO(meetings): ask the server for the meeting limit
        listener.onMeetingLimitNotHit();
    }
}
