/*
 * Schedules and cancels a broadcast to HourAlarmReceiver at the top of the next hour. startAlarm
 * always cancels any earlier alarm through stopAlarm before arming a new one. Both methods build
 * the same PendingIntent (receiver class and request code 100), so stopAlarm cancels exactly the
 * alarm that startAlarm set. Any failure is logged and not rethrown.
 */
package com.minolor.forecastweather.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.minolor.forecastweather.helpers.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Schedules and cancels the alarm that fires HourAlarmReceiver at the start of the next hour.
 */

public final class HourAlarmScheduler
{
    public static void startAlarm(Context context)
    {
        // Cancelling first keeps only one pending hour alarm, even when startAlarm is called
        // repeatedly.
        HourAlarmScheduler.stopAlarm(context);

        DebugLog.writeLog("*** Starting hour alarm...");
        try
        {
            AlarmManager alarmManager;
            Intent intentToBeRun;

            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            intentToBeRun = new Intent(context, HourAlarmReceiver.class);
            intentToBeRun.putExtra(HourAlarmReceiver.hourAlarmAction, HourAlarmReceiver.hourAlarmAction);

            // FLAG_UPDATE_CURRENT reuses the PendingIntent that matches this receiver and request
            // code 100, so stopAlarm can rebuild and cancel it.
            PendingIntent pendingIntentToBeRun = PendingIntent.getBroadcast(
                    context,
                    100,
                    intentToBeRun,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Calendar hourAlarmTime;
            hourAlarmTime = Calendar.getInstance();
            hourAlarmTime.setTimeInMillis(System.currentTimeMillis());
            // The alarm time is rounded down to the hour, then one hour is added: 14:37:52 becomes
            // 14:00:00 and then 15:00:00.
            hourAlarmTime.set(Calendar.MINUTE, 0);
            hourAlarmTime.set(Calendar.SECOND, 0);
            hourAlarmTime.set(Calendar.MILLISECOND, 0);
            hourAlarmTime.set(Calendar.HOUR, hourAlarmTime.get(Calendar.HOUR) + 1);

            DebugLog.writeLog("*** Next alarm at " + (new SimpleDateFormat("HH:mm")).format(hourAlarmTime.getTime()));

            // From API 23 the alarm fires once, even in idle mode, so each later hour needs
            // another startAlarm call. Older versions get an alarm that repeats every hour from
            // the first trigger.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
            {
                DebugLog.writeLog("[wal] scheduling one-time hour alarm");
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, hourAlarmTime.getTimeInMillis(), pendingIntentToBeRun);
            }
            else
            {
                DebugLog.writeLog("[wal] scheduling one time (< v22) hour alarm");
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, hourAlarmTime.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, pendingIntentToBeRun);
            }
        }
        catch (Exception ex)
        {
            DebugLog.logException(ex);
        }
    }

    /**
     * Rebuilds the matching PendingIntent and cancels its alarm. Calling it when no alarm is set
     * does nothing harmful.
     */
    public static void stopAlarm(Context context)
    {
        DebugLog.writeLog("*** Stopping hour alarm...");
        try
        {
            Intent intentToBeRun = new Intent(context, HourAlarmReceiver.class);
            intentToBeRun.putExtra(HourAlarmReceiver.hourAlarmAction, HourAlarmReceiver.hourAlarmAction);
            PendingIntent senderAlarm = PendingIntent.getBroadcast(context, 100, intentToBeRun, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(senderAlarm);
        }
        catch (Exception ex)
        {
            DebugLog.logException(ex);
        }
    }
}
