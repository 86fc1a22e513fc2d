/*
 * Restarts the widget clock tick and the weather update alarm after the device boots or when the
 * package is replaced or restarted. All three actions make the same two calls; any other action is
 * only logged.
 */
package com.minolor.forecastweather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minolor.forecastweather.WidgetUtils;
import com.minolor.forecastweather.helpers.DebugLog;

public class BootCompletedReceiver extends BroadcastReceiver {

    /**
     * Restart the update alarm when the Android device is rebooted.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {

        DebugLog.writeLog("---- onBootCompleted, action = " + intent.getAction());

        // The false argument here differs from the true that the update receiver passes when it
        // reschedules after an alarm fires.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            DebugLog.writeLog("[bcr] start ticking and weather updates");
            WidgetUtils.startTicking(context);
            WeatherAlarmScheduler.startAlarm(context, false);
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            // For package actions the intent data is a package: URI whose scheme-specific part is
            // the affected package name, which is logged next to this app's own name.
            DebugLog.writeLog("[bcr] replaced - " + intent.getData().getSchemeSpecificPart() + " - " + context.getPackageName());
            WidgetUtils.startTicking(context);
            WeatherAlarmScheduler.startAlarm(context, false);
        } else if (Intent.ACTION_PACKAGE_RESTARTED.equals(intent.getAction())) {
            DebugLog.writeLog("[bcr] restarted - " + intent.getData().getSchemeSpecificPart() + " - " + context.getPackageName());
            WidgetUtils.startTicking(context);
            WeatherAlarmScheduler.startAlarm(context, false);
        }

    }

}
