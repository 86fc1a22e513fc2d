/*
 * Tracks whether the screen is on in the shared AppState flag and reacts to each change. Screen
 * off stops location listening. Screen on restarts the tick, redraws the widgets, resumes location
 * listening and checks for a weather update, and unlocking redraws the widgets again. With refresh
 * on unlock enabled, a screen-on may also force a weather refresh, at most once per 60 seconds for
 * each receiver instance.
 */
package com.minolor.forecastweather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.WidgetUtils;
import com.minolor.forecastweather.helpers.DebugLog;

import java.util.Date;

public class ScreenReceiver extends BroadcastReceiver {

    /**
     * Time of the last forced refresh. Because it starts at zero, the first check measures from
     * the epoch and passes the 60-second test.
     */
    private long lastWeatherRequestMillis = 0L;

    private int secondsSinceLastWeatherRequest() {
        long now = new Date().getTime();
        // Converts milliseconds to whole seconds, rounded down; for example, 61500 ms gives 61.
        return (int) ((now - lastWeatherRequestMillis) / 1000);
    }

    private void setScreenState(final boolean screenOn) {
        if (screenOn) {
            AppState.screenOff = false;
        } else {
            AppState.screenOff = true;
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        DebugLog.writeLog("[scn] ---- screenReceiver.onReceive " + intent.getAction());

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

            setScreenState(false);

            // The current location may not exist yet, so it is null-checked here and again on
            // screen on.
            if (AppState.currentLocation != null)
                AppState.currentLocation.stopListening();

        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

            WidgetUtils.startTicking(context);
            setScreenState(true);

            WidgetUtils.updateAllWidgets(context);
            if (AppState.currentLocation != null)
                AppState.currentLocation.startListening();

            if (AppState.AppPreferences.getBoolean("refreshWeatherOnUnlock", false)) {
                DebugLog.writeLog("[scn] Checking for weather update");
                // The force flag is set only once forecasts exist. For example, a screen-on 30
                // seconds after a forced refresh skips the flag but still runs the check below.
                if (AppState.getForecasts(0) != null) {
                    DebugLog.writeLog("[scn] lastWeatherRequestTime = " + secondsSinceLastWeatherRequest());
                    if (secondsSinceLastWeatherRequest() > 60) {
                        lastWeatherRequestMillis = new Date().getTime();
                        AppState.forceUpdate = true;
                    }
                }
                WidgetUtils.checkForWeatherUpdate(context);
            }

            // Runs on every screen-on, whether or not refresh on unlock is enabled.
            WidgetUtils.checkForWeatherUpdate(context);

        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {

            setScreenState(true);
            WidgetUtils.updateAllWidgets(context);

        }
    }

}
