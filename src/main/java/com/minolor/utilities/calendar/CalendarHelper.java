package com.minolor.utilities.calendar;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

/**
 * The device's calendars and the setting key of each calendar's selection.
 */
public final class CalendarHelper {
    /**
     * Holds static helpers only; never instantiated.
     */
    private CalendarHelper() {
    }

    /** Setting key (boolean, default true) telling whether the calendar with this id is used for the next event. */
    public static String calendarKey(int calendarId) {
        // For example, id 3 gives "calendar_3". An unsaved key reads as true, so a newly found
        // calendar starts selected.
        return "calendar_" + calendarId;
    }

    /** The calendars of the calendar provider; an empty list when it cannot be read. */
    public static CalendarList loadCalendars(Context context) {
        CalendarList list = new CalendarList();
        Cursor cursor = null;
        try {
            // Sorted by id, so the list order stays the same from one load to the next.
            cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME},
                    null, null, CalendarContract.Calendars._ID + " ASC");
            // query may return null, which leaves the list empty.
            while (cursor != null && cursor.moveToNext())
                list.add(String.valueOf(cursor.getLong(0)), cursor.getString(1));
        } catch (Exception e) {
            // Any failure, such as missing calendar permission, keeps the calendars read so far.
            e.printStackTrace();
        } finally {
            // Closed in finally, so the cursor is released even when reading fails.
            if (cursor != null)
                cursor.close();
        }
        return list;
    }
}
