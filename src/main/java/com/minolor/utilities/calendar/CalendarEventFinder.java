/*
 * Queries the device's calendar instances for the next event. It first gathers the ids of the
 * selected calendars into an IN clause of placeholders, then adds time and all-day conditions. It
 * queries the occurrences within the window from now, sorted by begin time, and keeps only the
 * first row. The selection text and the args list are built in step, one "?" per argument, so
 * their order must match.
 */
package com.minolor.utilities.calendar;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.minolor.utilities.PreferencesStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the next event of the device's calendars.
 */
public final class CalendarEventFinder {
    private CalendarEventFinder() {
    }

    /**
     * The first event occurrence (by begin time) that has not ended yet and begins within windowMs
     * from now, taken only from the calendars selected in prefs (calendarKey, default selected;
     * all calendars when prefs is null). With excludeAllDay, all-day events are skipped. Null when
     * there is none or the calendar cannot be read.
     */
    public static CalendarEvent findNextEvent(PreferencesStore prefs, Context context, long windowMs, boolean excludeAllDay) {
        CalendarList calendars = CalendarHelper.loadCalendars(context);
        List<String> args = new ArrayList<String>();
        StringBuilder selection = new StringBuilder(CalendarContract.Instances.CALENDAR_ID + " IN (");
        for (int i = 0; i < calendars.size(); i++) {
            boolean use = true;
            if (prefs != null) {
                try {
                    // The id is parsed to an int to build the per-calendar key; an id that is not
                    // a number falls back to the key for calendar 0.
                    use = prefs.getBoolean2(CalendarHelper.calendarKey(Integer.parseInt(calendars.getId(i))), true);
                } catch (NumberFormatException e) {
                    use = prefs.getBoolean2(CalendarHelper.calendarKey(0), true);
                }
            }
            if (use) {
                // Example: three selected calendars give "IN (?,?,?)", with their ids as the first
                // three arguments.
                selection.append(args.isEmpty() ? "?" : ",?");
                args.add(calendars.getId(i));
            }
        }
        // With no calendar selected there is nothing to search, so null is returned without a
        // query.
        if (args.isEmpty())
            return null;
        selection.append(")");

        long now = System.currentTimeMillis();
        // END > now keeps an occurrence that is already under way. Example: with now 1000 and
        // windowMs 3600000, the conditions are END > 1000 and BEGIN <= 3601000.
        selection.append(" AND " + CalendarContract.Instances.END + ">?");
        args.add(String.valueOf(now));
        selection.append(" AND " + CalendarContract.Instances.BEGIN + "<=?");
        args.add(String.valueOf(now + windowMs));
        if (excludeAllDay) {
            selection.append(" AND " + CalendarContract.Instances.ALL_DAY + "=?");
            args.add("0");
        }

        Uri.Builder uri = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The instances URI takes the range's begin and end as path segments, and the provider
        // expands recurring events into occurrences within that range.
        ContentUris.appendId(uri, now);
        ContentUris.appendId(uri, now + windowMs);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri.build(),
                    new String[]{CalendarContract.Instances.EVENT_ID, CalendarContract.Instances.TITLE,
                            CalendarContract.Instances.BEGIN, CalendarContract.Instances.END,
                            CalendarContract.Instances.ALL_DAY},
                    selection.toString(), args.toArray(new String[args.size()]),
                    CalendarContract.Instances.BEGIN + " ASC");
            // Rows are sorted by BEGIN ascending, so the first row is the earliest occurrence. The
            // column indexes follow the order of the projection.
            if (cursor != null && cursor.moveToFirst())
                return new CalendarEvent(cursor.getLong(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3),
                        cursor.getInt(4) != 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including the return from inside the try.
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
}
