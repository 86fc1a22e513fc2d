/*
 * Posts and removes one ongoing status-bar notification. Both methods use the fixed
 * NOTIFICATION_ID, so each showNotification replaces the previous notification and
 * cancelNotification removes whichever one is showing.
 */
package com.minolor.utilities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The app's ongoing forecast notification in the status bar.
 */
public final class NotificationHelper {
    static final int NOTIFICATION_ID = 1;

    private NotificationHelper() {
    }

    /** Shows (or replaces) the notification; a tap opens target. */
    @SuppressWarnings("deprecation")
    public static void showNotification(Context context, Class<?> target, int smallIcon, String title, String text) {
        Intent intent = new Intent(context, target);
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent is reused
        // and its extras are replaced, instead of a new one being made.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // setOngoing keeps the user from swiping the notification away, so cancelNotification is
        // the way to remove it.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pending)
                .setOngoing(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
    }

    public static void cancelNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
