package com.zenredor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Formats epoch seconds in a given zone (the device's when none is given). */
public class NewDateUtils {

    private static final NewDateUtils instance = new NewDateUtils();

    public static NewDateUtils getInstance() {
        return instance;
    }

    /** "14:30". */
    public String formatTime(long seconds, String timezone) {
        return format("HH:mm", seconds, timezone);
    }

    /** "Tue, 14 May" as the meeting lists head a meeting's day. */
    public String formatHomefeedMeetingListDate(long seconds, String timezone) {
        return format("EEE, d MMM", seconds, timezone);
    }

    private static String format(String pattern, long seconds, String timezone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(timezone == null || timezone.isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(timezone));
        return format.format(new Date(seconds * 1000L));
    }

    /** "Mon 4 Jan, 09:30". */
    public String formatChatMeetingTime(long seconds, String timezone) {
        return format("EEE d MMM, HH:mm", seconds, timezone);
    }

    public String formatEventListTime(long seconds, String timezone) {
        return formatTime(seconds, timezone);
    }

    // [meetings]

    /** "Tuesday, 14 May": the date over a day's items in my schedule, and its filter's values. */
    public String formatMeetingListDate(long seconds, String timezone) {
        return format("EEEE, d MMMM", seconds, timezone);
    }
}
