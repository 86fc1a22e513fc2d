package com.minolor.weather.alerts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.minolor.weather.util.AppRegistry;

import java.util.Timer;
import java.util.TimerTask;

/** Class containing methods to process required weather conditions alerts. */
public final class AlertScheduler {

    /** Starts an alert check for the first location after a short delay, unless another check is under way.
     */
    public static void scheduleCheck(final Context context, final Class activityClass)
    {
        // An unfinished alert check makes the scheduler skip this round.
        if (AppRegistry.getAppInterface().getAlertTaskCount() == 0)
        {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    // The timer runs the check on its own thread after three seconds, off the main
                    // thread, and then ends that thread.
                    final Timer t = new Timer();
                    t.schedule(new TimerTask() {
                        @Override
                        public final void run() {
                            new com.minolor.weather.alerts.AlertCheckTask(context, activityClass, 0).performCheck();
                            // Run directly, the task never reaches onPostExecute, so the count it raised is lowered here.
                            AppRegistry.getAppInterface().decrementAlertTasks();
                            t.cancel();
                        }
                    }, 3000L);
                }
            });
        }
        else
            AppRegistry.getAppInterface().log("Not checking weather alerts, pending tasks = " + AppRegistry.getAppInterface().getAlertTaskCount());
    }
}
