/*
 * Timer task that, when its timeout fires, cancels the owning AlertCheckTask with interruption and
 * marks it as timed out.
 */
package com.minolor.weather.alerts;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

final class AlertTimeoutTask extends TimerTask {
    private Handler handler = new Handler(Looper.getMainLooper());
    final AlertCheckTask owner;
    AlertTimeoutTask(AlertCheckTask caller) { this.owner = caller; }

    @Override
    public final void run() {
        owner.task.cancel(true);
        owner.timedOut = true;
    }


}
