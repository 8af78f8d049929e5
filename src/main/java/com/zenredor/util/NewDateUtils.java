package com.zenredor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Dates and times as the screens show them; times are epoch seconds. */
public class NewDateUtils {

    private static final NewDateUtils instance = new NewDateUtils();

    public static NewDateUtils getInstance() {
        return instance;
    }

    /** "Mon 4 Jan, 09:30" in the time zone (the device's when null). */
    public String formatChatMeetingTime(long seconds, String timezone) {
        SimpleDateFormat format = new SimpleDateFormat("EEE d MMM, HH:mm", Locale.getDefault());
        format.setTimeZone(timezone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timezone));
        return format.format(new Date(seconds * 1000L));
    }
}
