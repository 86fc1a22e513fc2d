/*
 * Handles the periodic weather alarm. When an update is allowed, it requests fresh weather through
 * a shared callback. For location 0 that callback caches the result, broadcasts a WEATHER_UPDATED
 * intent, shows the optional forecast notification and schedules the alert check. When an update
 * is not allowed, the notification is built from the stored data and a forced update is flagged
 * for later. The notification text combines the converted current temperature with a day or night
 * condition label, using the location's own time zone when the user asks for it.
 */
package com.minolor.forecastweather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.minolor.apputilities.WeatherNotifier;
import com.minolor.astronomy.DaylightUtils;
import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.WidgetUtils;
import com.minolor.forecastweather.helpers.AppSettings;
import com.minolor.forecastweather.helpers.DebugLog;
import com.minolor.location.MyLocation;
import com.minolor.weather.WeatherFormatter;
import com.minolor.weather.WeatherPrefs;
import com.minolor.weather.WeatherUpdateCallback;
import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.alerts.AlertScheduler;
import com.minolor.weather.model.WeatherData;
import com.minolor.weather.util.TimeZones;
import com.minolor.weather.util.UnitLookup;
import com.minolor.weatherinterface.WeatherForecastActivity;

import java.util.Calendar;
import java.util.Objects;

public class WeatherUpdateReceiver extends BroadcastReceiver {

    /**
     * Intent action string for the weather update alarm.
     */
    public static String updateAlarmAction = "com.minolor.tcw.UPDATE_WEATHER_ALARM";

    /**
     * A single static callback shared by every request this receiver makes; it keeps no state of
     * its own.
     */
    static WeatherUpdateCallback weatherUpdateListener = new WeatherUpdateCallback() {
        @Override
        public void onWeatherUpdate(Context context, boolean receivedData, int locationIndex) {

            DebugLog.writeLog("[upd] WeatherForecastActivity, got weather, receivedData = " + receivedData);

            // Failed requests and locations other than index 0 are ignored, so no broadcast,
            // notification or alert check follows them.
            if (receivedData) {
                if (locationIndex == 0) {

                    try {
                        // the weather result is location 0's data, just stored by the request
                        AppState.putCachedObject("weatherResult", MyLocation.locations.getLocation(0).weatherData);
                        // fails into the catch below when no weather result is cached
                        Objects.requireNonNull(AppState.getCachedObject("weatherResult"));

                        // The broadcast carries the location index, which is always 0 at this
                        // point.
                        final Intent updatedIntent = new Intent("com.minolor.tcw.WEATHER_UPDATED");

                        updatedIntent.putExtra(WeatherPrefs.locationIndexKey, locationIndex);
                        context.sendBroadcast(updatedIntent);

                        // show notification, if enabled
                        if (AppState.AppPreferences.getBoolean("displayWeatherForecastNotification", false)) {

                            showWeatherNotification(context);

                        }

                        // Runs only when the caching step and the broadcast succeeded, because an
                        // exception before this point jumps to the catch.
                        AlertScheduler.scheduleCheck(context, WeatherForecastActivity.class);
                    } catch (Exception ex) {
                        DebugLog.logException(ex);
                    }

                }
            }
        }

        @Override
        public boolean reloadsPages() {
            return true;
        }
    };

    /**
     * Returns the device's current time unless the device location is off and
     * "displayLocationTime" is on. In that case it converts the current instant into location 0's
     * time zone, given as a GMT offset. Any failure, including a missing current location, falls
     * back to device time.
     */
    private static Calendar getLocalTime() {

        Calendar now = Calendar.getInstance();

        try {
            boolean useLocationTime = false;

            if (!AppState.currentLocation.useMyLocation)
                useLocationTime = AppState.AppPreferences.getBoolean("displayLocationTime", false);

            if (useLocationTime) {
                try {
                    final String zone = TimeZones.toGmtOffsetString(AppState.currentLocation.locations.getLocation(0).timeZone);
                    return DaylightUtils.toZonedCalendar(now.getTime(), zone);
                } catch (Exception ex) {
                    DebugLog.logException(ex);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            now = Calendar.getInstance();
        }
        return now;
    }

    /**
     * Shows the forecast notification for location 0 from its stored data. It returns without
     * showing anything when there is no data or when any value needed for the text cannot be read
     * or converted.
     */
    public static void showWeatherNotification(final Context context) {
        final WeatherData weatherData;
        try {
            weatherData = AppState.currentLocation.locations.getLocation(0).weatherData;
            if (weatherData == null)
                return;
        } catch (Exception ex) {
            return;
        }

        final boolean tempIsCelsius = UnitLookup.isCelsius();

        int currentTemperature;
        String condition;

        try {
            // The current conditions supply the temperature, converted according to the Celsius
            // setting, as well as the sunrise and sunset that decide between the day and night
            // labels.
            currentTemperature = WeatherUtilities.convertTemperature(weatherData.getCurrentConditions().temperature, tempIsCelsius);
            Calendar locTime = getLocalTime();
            // Night is judged at the local time chosen above, so with location time enabled, a
            // place in another zone gets its own day or night label.
            boolean isNightTime = DaylightUtils.isNightBetween(locTime, weatherData.getCurrentConditions().sunrise, weatherData.getCurrentConditions().sunset);
            condition = WeatherFormatter.getConditionLabel(context, weatherData.getCurrentConditions().condition, isNightTime);
        } catch (Exception ex) {
            return;
        }

        WeatherNotifier.showForecastNotification(context, currentTemperature, AppState.currentLocation.locations.getLocation(0).name, condition);
    }

    @Override

    public void onReceive(final Context context, final Intent intent) {

        DebugLog.writeLog("[wal] onHandleIntent called...");

        WidgetUtils.initWidgetStaticFields(context);

        DebugLog.writeLog("[wal] Checking for weather update");

        // When the settings do not allow an update, for instance with no internet access as logged
        // below, the stored data still feeds the notification.
        if (!AppSettings.isUpdateAllowed(context)) {

            DebugLog.writeLog("[wal] No internet access...");

            // show notification, if enabled
            if (AppState.AppPreferences.getBoolean("displayWeatherForecastNotification", false)) {

                showWeatherNotification(context);

            }

            // queue a refresh for later
            AppState.forceUpdate = true;

        } else {

            // The -1 is passed as it stands; weatherUpdateListener reacts only to results for
            // index 0.
            WeatherUtilities.requestWeatherData(weatherUpdateListener, -1, "checkForWeatherUpdate", false);

        }

        // reschedule the next weather alarm on API 23+
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            DebugLog.writeLog("[wal] Rescheduling weather alarm");
            // Rescheduled after both branches so updates keep coming even while offline; the alarm
            // that fired is replaced (force), its PendingIntent still being there.
            WeatherAlarmScheduler.startAlarm(context, true);
        }

    }

}
