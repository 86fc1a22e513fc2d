/*
 * An AsyncTask whose background step only hops to the UI thread and schedules the background
 * switcher's image change 150 ms later; failures in the change are printed and swallowed.
 */
package com.minolor.weatherinterface;

import android.os.AsyncTask;
import android.os.Handler;

public final class ImageUpdateTask extends AsyncTask<Object, Object, Object> {

    int imageResId;
    final WeatherFutureForecastActivity activity;

    public ImageUpdateTask(WeatherFutureForecastActivity activity, int imageResId) {
        super();
        this.activity = activity;
        this.imageResId = imageResId;
    }

    @Override
    protected final Object doInBackground(Object params[]) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public final void run() {

                // It is created inside runOnUiThread, so it binds to the main Looper and the
                // delayed change runs on the UI thread.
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
                handler.postDelayed(updaterRunnable, 150L);
            }
        });

        // Nothing in this class reads the result.
        return "";
    }
}
