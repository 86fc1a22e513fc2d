/*
 * Schedules the alarm that broadcasts to WeatherUpdateReceiver after the user's refresh period.
 * startAlarm first checks whether that alarm's PendingIntent already exists. An existing alarm is
 * left alone unless force is set. When forced, stopAlarm removes both the alarm and its
 * PendingIntent before a new one is built. The period comes from the "refreshPeriod" preference in
 * minutes, and 0 schedules nothing.
 */
package com.minolor.forecastweather.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.WidgetUtils;
import com.minolor.forecastweather.helpers.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class WeatherAlarmScheduler
{
    /**
     * Cancels the weather alarm. Request code 100 is also used by the hour alarm, but the receiver
     * class differs, so the two PendingIntents stay separate.
     */
    public static void stopAlarm(Context context)
    {
        DebugLog.writeLog("[wal] Stopping weather update alarm...");
        try
        {
            Intent intentToBeRun = new Intent(context, WeatherUpdateReceiver.class);
            intentToBeRun.putExtra(WeatherUpdateReceiver.updateAlarmAction, WeatherUpdateReceiver.updateAlarmAction);
            PendingIntent senderAlarm = PendingIntent.getBroadcast(context, 100, intentToBeRun, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(senderAlarm);
            // the PendingIntent goes too, so the probe in startAlarm no longer finds it
            senderAlarm.cancel();
        }
        catch (Exception ex)
        {
            DebugLog.logException(ex);
        }
    }

    public static void startAlarm(Context context, boolean force)
    {
        // The probe looks for the alarm's own PendingIntent: request code 100 and the same extra.
        Intent probe = new Intent(context, WeatherUpdateReceiver.class);
        probe.putExtra(WeatherUpdateReceiver.updateAlarmAction, WeatherUpdateReceiver.updateAlarmAction);
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so a non-null result
        // means one is still registered.
        boolean alarmUp = (PendingIntent.getBroadcast(context, 100, probe,
                PendingIntent.FLAG_NO_CREATE) != null);

        // an existing alarm is only replaced when forced
        if (alarmUp)
        {
            DebugLog.writeLog("[wal] Alarm is running...");
            if (force)
            {
                DebugLog.writeLog("[wal] Cancelling current alarm...");
                WeatherAlarmScheduler.stopAlarm(context);
            }
            else
            {
                return;
            }
        }

        DebugLog.writeLog("[wal] Starting weather update alarm...");
        try
        {
            // Runs before AppState.AppPreferences is read below, so the preference lookups have an
            // object to read from.
            WidgetUtils.initWidgetStaticFields(context);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intentToBeRun = new Intent(context, WeatherUpdateReceiver.class);
            intentToBeRun.putExtra(WeatherUpdateReceiver.updateAlarmAction, WeatherUpdateReceiver.updateAlarmAction);
            PendingIntent pendingIntentToBeRun = PendingIntent.getBroadcast(context, 100, intentToBeRun, PendingIntent.FLAG_UPDATE_CURRENT);

            Calendar updateCal;
            updateCal = Calendar.getInstance();
            updateCal.setTimeInMillis(System.currentTimeMillis());

            String refreshPeriod = AppState.AppPreferences.getString("refreshPeriod", "180");

            // A value that is not a number makes parseInt throw. The catch below logs it and
            // schedules no alarm.
            int periodInMinutes = Integer.parseInt(refreshPeriod);

            // a period of 0 disables automatic updates
            if (periodInMinutes != 0)
            {
                // For example, at 10:15 with the default "180" the alarm is set for 13:15.
                updateCal.add(Calendar.MINUTE, periodInMinutes);

                DebugLog.writeLog("[wal] Next alarm at " + (new SimpleDateFormat("HH:mm")).format(updateCal.getTime()));

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                {
                    DebugLog.writeLog("[wal] scheduling one-time alarm");
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, updateCal.getTimeInMillis(), pendingIntentToBeRun);
                }
                else
                {
                    DebugLog.writeLog("[wal] scheduling repeating alarm");
                    // The interval is in milliseconds: 180 minutes gives 60 * 1000 * 180 =
                    // 10,800,000 ms.
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, updateCal.getTimeInMillis(), 60 * 1000 * periodInMinutes, pendingIntentToBeRun);
                }

                // The notification is shown only when a nonzero period was scheduled, because this
                // block is skipped for 0.
                if (AppState.AppPreferences.getBoolean("displayWeatherForecastNotification", false))
                {
                    WeatherUpdateReceiver.showWeatherNotification(context);
                }
            }
        }
        catch (Exception ex)
        {
            DebugLog.logException(ex);
        }
    }
}
