package com.minolor.utilities;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.AlarmClock;
import android.provider.CalendarContract;

/**
 * Opens the device's alarm clock or calendar app. The callers are receivers, so each activity is
 * started in a new task.
 */
public final class ActionLauncher {
    private ActionLauncher() {
    }

    public static void launchAlarmClock(Context context) {
        // Shows the alarm list; this needs an app that handles ACTION_SHOW_ALARMS.
        start(context, new Intent(AlarmClock.ACTION_SHOW_ALARMS));
    }

    /** The calendar app at the current time. */
    public static void launchCalendar(Context context) {
        // Appends "time/<millis>" to CalendarContract.CONTENT_URI so the calendar opens at that
        // moment.
        Uri uri = ContentUris.withAppendedId(CalendarContract.CONTENT_URI.buildUpon().appendPath("time").build(),
                System.currentTimeMillis());
        start(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    private static void start(Context context, Intent intent) {
        // Required when starting an activity from a non-activity context such as a receiver.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // If no app handles the intent, the exception is only logged and nothing opens.
            context.startActivity(intent);
        } catch (Exception e) {
            // no app handles it
            e.printStackTrace();
        }
    }
}
