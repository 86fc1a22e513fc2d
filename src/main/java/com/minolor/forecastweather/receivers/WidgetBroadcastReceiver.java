/*
 * Handles clicks on the widget's parts, each sent as a broadcast with its own action string.
 * onReceive first makes sure the shared AppState preferences are loaded. It then picks one branch
 * by action: open preferences or a forecast screen, launch a default or user-chosen app, open a
 * calendar event, switch location or forecast style, or request a weather update. The location and
 * style branches change static AppState fields and then ask the widget to redraw through
 * WidgetUtils.broadcastUpdate. Several actions are accepted on purpose but do nothing.
 */
package com.minolor.forecastweather.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.Settings;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.BatteryInfoActivity;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.ForecastStyle;
import com.minolor.forecastweather.WidgetUtils;
import com.minolor.forecastweather.helpers.DebugLog;
import com.minolor.forecastweather.preferences.PreferencesActivity;
import com.minolor.utilities.ActionLauncher;
import com.minolor.utilities.NetworkUtils;
import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.util.ForecastType;
import com.minolor.weatherinterface.WeatherForecastActivity;

public class WidgetBroadcastReceiver extends BroadcastReceiver
{
    static public int count = 0;

    private String[] pendingNames = null;

    /**
     * Opens the preferences screen in a new task, replacing any existing task. NEW_TASK is needed
     * because a receiver's context is not an Activity. Any failure is printed, not rethrown.
     */
    @SuppressWarnings("WeakerAccess")
    private void startPreferences(Context context)
    {
        try
        {
            Intent intent = new Intent(context, PreferencesActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Passes the widget's location index and the forecast type's code as extras. It also stores
     * the type in AppState.forecastType for code that reads the shared state. Only
     * Resources.NotFoundException is caught, so other startActivity failures propagate to
     * onReceive.
     */
    private void startForecastActivity(Context context, int widgetId, ForecastType forecastType)
    {
        try
        {
            Intent intent = new Intent(context, WeatherForecastActivity.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            intent.putExtra("location_index", AppState.getLocationIndex(widgetId));
            intent.putExtra("forecast_type", forecastType.code);

            AppState.forecastType = forecastType;

            context.startActivity(intent);
        }
        catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Starts a launcher activity named by package and class, which come from the user's
     * click-action preferences.
     */
    private void launchComponent(Context context, String packageName, String className)
    {
        Intent componentActivity = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER);

        ComponentName componentName = new ComponentName(packageName, className);
        try
        {
            // If the preferences hold no component, both names default to "", and the launch fails
            // into the catch below.
            componentActivity.setComponent(componentName);
            componentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(componentActivity);
        }
        catch (Exception ex)
        {
            // only report the failure when a component was actually configured
            if (!className.equals(""))
            {
                DebugLog.showToast(context,
                        String.format(context.getResources().getString(R.string.msg_error_launching_application), className));
                DebugLog.logException(ex);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        DebugLog.writeLog("WidgetBroadcastReceiver.onReceive, " + intent.getAction());

        // Static fields can be null when the process starts just to deliver this broadcast, so
        // they are filled in before any branch reads AppPreferences.
        if (AppState.AppPreferences == null)
        {
            WidgetUtils.initWidgetStaticFields(context);
        }

        if (intent != null && intent.getAction() != null)
        {

            if (intent.getAction().equals("com.minolor.forecastweather.CONFIGURE"))
            {
                startPreferences(context);
            }


            else if (intent.getAction().equals("com.minolor.forecastweather.HOURS_CLICKED"))
            {
                // Defaults to true, so until the user picks an app the system alarm clock opens.
                if (AppState.AppPreferences.getBoolean("useDefaultAlarmApplication", true))
                {
                    ActionLauncher.launchAlarmClock(context);
                }
                else
                {
                    // The package and class keys are read as a pair. If either is empty or stale,
                    // launchComponent handles the failure.
                    launchComponent(context,
                            AppState.AppPreferences.getString("hourClickPackageName", ""),
                            AppState.AppPreferences.getString("hourClickClassName", ""));
                }
            }


            else if (intent.getAction().equals("com.minolor.forecastweather.DATE_CLICKED"))
            {
                if (AppState.AppPreferences.getBoolean("useDefaultDateAction", true))
                {
                    ActionLauncher.launchCalendar(context);
                }
                else
                {
                    launchComponent(context,
                            AppState.AppPreferences.getString("dateClickPackageName", ""),
                            AppState.AppPreferences.getString("dateClickClassName", ""));
                }
            }


            else if (intent.getAction().equals("com.minolor.forecastweather.MINUTES_CLICKED"))
            {
                // By default a minutes click opens preferences, the same as the settings hotspot.
                if (AppState.AppPreferences.getBoolean("useDefaultMinutesAction", true))
                {
                    startPreferences(context);
                }
                else
                {
                    launchComponent(context,
                            AppState.AppPreferences.getString("minutesClickPackageName", ""),
                            AppState.AppPreferences.getString("minutesClickClassName", ""));
                }
            }

            else if (intent.getAction().equals("com.minolor.forecastweather.BACKGROUND_CLICKED") ||
                     intent.getAction().equals("com.minolor.forecastweather.LOCATION_CLICKED"))
            {
                // background and location clicks are ignored
            }


            else if (intent.getAction().equals("com.minolor.forecastweather.NEXT_EVENT_CLICKED"))
            {
                // These values are read from AppState as stored there. The click itself carries no
                // event data.
                long eventId = AppState.nextEventId;
                long startMillis = AppState.nextEventBeginTime;
                long endMillis = AppState.nextEventEndTime;

                try
                {
                    // From API 14 the event URI comes from CalendarContract, and the begin and end
                    // times are passed so the right occurrence is shown. Older versions build the
                    // calendar provider URI by hand and pass no times.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    {
                        Uri uriEvent = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
                        Intent intentView = new Intent(Intent.ACTION_VIEW);
                        intentView.setData(uriEvent);
                        // NO_HISTORY and CLEAR_WHEN_TASK_RESET keep the event view from staying in
                        // the back stack after the user leaves it.
                        intentView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NO_HISTORY
                                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        intentView.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis);
                        intentView.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis);
                        context.startActivity(intentView);
                    }
                    else
                    {
                        Intent intentViewAPI7 = new Intent(Intent.ACTION_VIEW);
                        intentViewAPI7.setData(Uri.parse("content://com.android.calendar/events/"+String.valueOf(eventId)));
                        intentViewAPI7.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NO_HISTORY
                                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        context.startActivity(intentViewAPI7);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }


            else if (intent.getAction().equals("com.minolor.forecastweather.SETTINGS_HOTSPOT_CLICKED"))
            {
                startPreferences(context);
            }


            else if (intent.getAction().equals("com.minolor.forecastweather.LOCATION_CHANGE_HOTSPOT_CLICKED"))
            {
                // A missing extra gives widget id 0 and size 0.
                int widgetId = intent.getIntExtra("widget_id", 0);
                int widgetSize = intent.getIntExtra("widget_size", 0);

                DebugLog.writeLog("======setting location, widgetId = " + widgetId + ", [" + widgetSize + "]");
                // cycle to the next location, wrapping around after the last one
                int locationIndex = AppState.getLocationIndex(widgetId);
                // Cycles through the locations: with 3 locations, index 0 goes to 1, 1 goes to 2,
                // and 2 wraps to 0. With one location, count - 1 is 0, so the index stays 0.
                locationIndex = locationIndex < AppState.currentLocation.locations.getCount() - 1 ?
                        locationIndex + 1 : 0;

                // The index is stored per widget, so other widgets keep their own locations.
                AppState.setLocationIndex(widgetId, locationIndex);
                // Asks the widget to redraw with the new location, using the same id and size
                // extras read above.
                WidgetUtils.broadcastUpdate(context, intent.getIntExtra("widget_id", 0), intent.getIntExtra("widget_size", 0));
            }

            else if (intent.getAction().equals("com.minolor.forecastweather.TEMPERATURE_CLICKED"))
            {
                try
                {
                    // Without a network connection the user gets a toast and no request is made.
                    if (!NetworkUtils.isNetworkConnected(context))
                    {
                        DebugLog.showToast(context,
                                context.getResources().getString(R.string.msg_unable_to_update_weather));
                    }
                    else if (AppState.weatherAsyncTasks == 0)
                    {
                        DebugLog.writeLog("---- requesting weather update..., setting manualRequest to true");
                        // Set before the request, so the flag is already true when the request's
                        // own code runs.
                        AppState.manualRequest = true;
                        WeatherUtilities.requestWeatherData(null, -1, "WidgetBroadcastReceiver", true);
                    }
                    else
                    {
                        DebugLog.writeLog("!!! pending weather tasks, not requesting weather");
                    }
                }
                catch (Resources.NotFoundException ex)
                {
                    ex.printStackTrace();
                }
            }

            else if (intent.getAction().equals("com.minolor.forecastweather.WEATHER_FORECAST"))
            {
                startForecastActivity(context, intent.getIntExtra("widget_id", 0), ForecastType.CurrentForecast);
            }


            else if (intent.getAction().equals("com.minolor.forecastweather.WIFI_INFO"))
            {
                // First tries the Settings app's Wi-Fi screen by explicit class. The two intents
                // that follow are alternatives handed to startActivityWithFallback.
                Intent wifiSettingsIntent = new Intent(Intent.ACTION_MAIN);
                wifiSettingsIntent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                wifiSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                DebugLog.startActivityWithFallback(context,
                        wifiSettingsIntent,
                        new Intent(Settings.ACTION_WIRELESS_SETTINGS),
                        new Intent(Settings.ACTION_WIFI_SETTINGS));
            }

            else if (intent.getAction().equals("com.minolor.forecastweather.MOBILE_DATA_INFO"))
            {
                // no action for mobile data clicks
            }

            else if (intent.getAction().equals("com.minolor.forecastweather.BATTERY_INFO"))
            {
                // NEW_TASK is required to start an activity from a receiver context.
                Intent batteryInfoIntent = new Intent(context, BatteryInfoActivity.class);
                batteryInfoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(batteryInfoIntent);
            }

            else if (intent.getAction().equals("com.minolor.forecastweather.TOGGLE_WIDGET_FORECAST_CLICKED"))
            {
                // Toggles between the two styles. Any style other than forecast_default switches
                // back to forecast_default.
                if (AppState.forecastStyle == ForecastStyle.forecast_default)
                    AppState.forecastStyle = ForecastStyle.forecast_alt_1;
                else
                    AppState.forecastStyle = ForecastStyle.forecast_default;

                DebugLog.writeLog("------------ widgetForecastType = " + AppState.forecastStyle);
                // Redraws the widget so the new style shows. The style lives in static AppState,
                // not per widget.
                WidgetUtils.broadcastUpdate(context, intent.getIntExtra("widget_id", 0), intent.getIntExtra("widget_size", 0));
            }

            else if (intent.getAction().equals("com.minolor.forecastweather.WIDGET_DAILY_FORECAST_CLICKED"))
            {
                // The daily, moon and hourly clicks differ from the WEATHER_FORECAST branch only
                // in the ForecastType they pass.
                startForecastActivity(context, intent.getIntExtra("widget_id", 0), ForecastType.FutureForecast);
            }

            else if (intent.getAction().equals("com.minolor.forecastweather.WIDGET_MOON_FORECAST_CLICKED"))
            {
                startForecastActivity(context, intent.getIntExtra("widget_id", 0), ForecastType.MoonForecast);
            }

            else if (intent.getAction().equals("com.minolor.forecastweather.WIDGET_HOURLY_FORECAST_CLICKED"))
            {
                startForecastActivity(context, intent.getIntExtra("widget_id", 0), ForecastType.HourlyForecast);
            }

            else if (intent.getAction().equals("com.minolor.forecastweather.SDCARD"))
            {
                // no action for SD card clicks
            }

            else if (intent.getAction().equals("com.minolor.forecastweather.INTERNAL_MEMORY"))
            {
                // no action for internal memory clicks
            }
        }
    }
}
