/*
 * When run, queues a change of the activity's background switcher image on a Handler of the
 * running thread, printing and swallowing any exception the change throws.
 */
package com.minolor.weatherinterface;

import android.os.Handler;

final class ImageResourceUpdater implements Runnable {

    int imageResId;
    final WeatherForecastActivity activity;

    public ImageResourceUpdater(WeatherForecastActivity activity, int imageResId) {
        this.activity = activity;
        this.imageResId = imageResId;
    }

    @Override
    public final void run() {
        // The no-argument Handler binds to the current thread's Looper, so run must be called on a
        // thread that has one.
        Handler handler = new Handler();
        Runnable updaterRunnable = new Runnable() {
            @Override
            public final void run() {
                try {
                    activity.backgroundSwitcher.setImageResource(imageResId);
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        };
        handler.post(updaterRunnable);
    }

}
