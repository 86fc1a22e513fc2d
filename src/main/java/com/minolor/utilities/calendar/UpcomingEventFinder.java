package com.minolor.utilities.calendar;

import android.content.Context;

/**
 * The next event for devices before API 11 (whose widgets show no calendar selection): the next
 * event of any calendar within a day.
 */
public final class UpcomingEventFinder {
    /**
     * 86,400,000 ms, the one-day window passed to findNextEvent.
     */
    private static final long DAY_MS = 24L * 60L * 60L * 1000L;

    private UpcomingEventFinder() {
    }

    public static CalendarEvent findUpcoming(Context context) {
        return CalendarEventFinder.findNextEvent(null, context, DAY_MS, false);
    }
}
