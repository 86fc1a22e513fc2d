/*
 * Beeps on the hour when the phone's ringer is in normal mode and the current hour lies in the
 * user's chosen window. It then schedules the next hour alarm on newer Android versions. The
 * window's start and end hours are parsed from stored "H:M" strings, and the beep plays on its own
 * thread so onReceive can return.
 */
package com.minolor.forecastweather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.WidgetUtils;
import com.minolor.forecastweather.helpers.DebugLog;

import java.util.Calendar;

public class HourAlarmReceiver extends BroadcastReceiver {

    /**
     * Intent action string for the hourly alarm broadcast.
     */
    public static String hourAlarmAction = "com.minolor.tcw.HOUR_ALARM";

    /**
     * Takes the text before the first colon as the hour, so "23:0" gives 23. If that text is not a
     * number, as with an empty string, the hour is 0.
     */
    private int parseHour(final String hourString) {

        int hour = 0;

        String[] parts = hourString.split(":");

        try {
            hour = Integer.parseInt(parts[0]);
        } catch (NumberFormatException nfEx) {
        }

        return hour;
    }


    @Override
    public void onReceive(final Context context, Intent intent) {

        DebugLog.writeLog("*** onHandleIntent called...");

        final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        boolean vibrating = false;

        // Vibrate and silent both suppress the beep; normal mode, and any other value, leaves the
        // sound on.
        switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_VIBRATE:
                vibrating = true;
                break;
            case AudioManager.RINGER_MODE_SILENT:
                vibrating = true;
                break;
        }

        boolean soundOn = true;

        if (vibrating) {
            soundOn = false;
        }

        if (soundOn) {
            WidgetUtils.initWidgetStaticFields(context);

            // The defaults of 7 and 23 apply when no times are stored. Minutes are ignored, so
            // "7:30" starts the window at 7:00.
            int startHour = parseHour(AppState.AppPreferences.getString("hourSoundStartTime", "7:0"));
            int endHour = parseHour(AppState.AppPreferences.getString("hourSoundEndTime", "23:0"));

            Calendar cal = Calendar.getInstance();
            // An hour from 0 to 23 in the device's time zone.
            int hour = cal.get(Calendar.HOUR_OF_DAY);

            DebugLog.writeLog("Hour alarm: " + startHour + " >= " + hour + " <= " + endHour);

            // Inclusive range, so 7 to 23 beeps from 7:00 through 23:59; equal start and end means
            // every hour. A start after the end wraps midnight: 22 to 6 beeps from 22:00 through 6:59.
            if (startHour == endHour || (hour >= startHour && hour <= endHour)
                    || (startHour > endHour && (hour >= startHour || hour <= endHour))) {

                new Thread() {
                    @Override
                    public void run() {
                        DebugLog.playBeep(context);
                    }
                }.start();

            }
        }

        // reschedule the next hour alarm on API 23+
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            DebugLog.writeLog("[wal] Rescheduling hour alarm");
            HourAlarmScheduler.startAlarm(context);
        }

    }

}
