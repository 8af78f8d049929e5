package com.zenredor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Formats the platform's dates (epoch seconds) in a given zone. */
public class NewDateUtils {

    private static final NewDateUtils instance = new NewDateUtils();

    public static NewDateUtils getInstance() {
        return instance;
    }

    /** The time of day, e.g. "09:30"; a null zone means the device's. */
    public String formatTime(long seconds, String timezone) {
        return format("HH:mm", seconds, timezone);
    }

    /** The time as the program's rows show it, one per line with the end. */
    public String formatEventListTime(long seconds, String timezone) {
        return formatTime(seconds, timezone);
    }

    private static String format(String pattern, long seconds, String timezone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(timezone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timezone));
        return format.format(new Date(seconds * 1000L));
    }
}
