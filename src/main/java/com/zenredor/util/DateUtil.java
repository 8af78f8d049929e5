/*
 * Compares a program item's start and end with the current clock, converting seconds to
 * milliseconds. The start is inclusive and the end exclusive, so with start 100 and end 200, the
 * second 200 already counts as past.
 */
package com.zenredor.util;

import com.zenredor.util.retrofit.models.EventProgramItem;

/** Where a session stands against the clock (its dates are epoch seconds). */
public class DateUtil {

    public static boolean isHappeningNow(EventProgramItem item) {
        long now = System.currentTimeMillis();
        return item.getDateStart() * 1000L <= now && now < item.getDateEnd() * 1000L;
    }

    public static boolean isInFuture(EventProgramItem item) {
        return item.getDateStart() * 1000L > System.currentTimeMillis();
    }

    public static boolean isInPast(EventProgramItem item) {
        return item.getDateEnd() * 1000L <= System.currentTimeMillis();
    }
}
