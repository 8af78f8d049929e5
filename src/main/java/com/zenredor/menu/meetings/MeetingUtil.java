package com.zenredor.menu.meetings;

import android.app.Activity;

/** Meeting helpers: whether the user may request another meeting. */
public class MeetingUtil {

    private static final MeetingUtil instance = new MeetingUtil();

    public interface OnMeetingLimit {
        void onMeetingLimitNotHit();

        void onMeetingLimitHit();
    }

    public static MeetingUtil getInstance() {
        return instance;
    }

    public void checkMeetingLimit(Activity activity, long userId, String meetingId, OnMeetingLimit callback) {
        // TODO(meetings): ask the platform for the user's meeting limit
        callback.onMeetingLimitNotHit();
    }
}
