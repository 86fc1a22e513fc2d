package com.minolor.forecastweather;

import android.content.Context;

import com.minolor.location.MyLocation;
import com.minolor.utilities.PreferencesStore;
import com.minolor.forecastweather.skinning.themes.ThemeData;
import com.minolor.weather.model.WeatherData;
import com.minolor.weather.util.ForecastType;
import com.minolor.weatherinterface.WeatherInterface;

import java.util.Locale;

public final class AppState {

    public static int defaultTextColor;
    public static int shadowColor;
    public static int highlightColor;
    public static int accentColor;
    public static boolean initialized = false;
    private static WeatherInterface settings = null;
    public static int refreshCount = 0;
    public static boolean updating = false;
    public static MyLocation locationList = null;
    public static boolean enabled = true;
    public static PreferencesStore prefs = null;
    public static ThemeData theme = null;
    public static boolean forecastsLoaded = false;
    public static boolean widgetsRefreshing = false;
    public static String languageCode = "";
    public static WeatherCache widgetConfig = null;
    public static int wifiStatus = -5;
    public static Context appContext = null;
    public static boolean locationChanged = false;
    public static ForecastStyle forecastStyle = ForecastStyle.forecast_default;
    public static ForecastType forecastType = ForecastType.CurrentForecast;
    public static long lastUpdateTime = 0;
    public static long nextUpdateTime = -1;
    public static long lastNotifyTime = 0;
    public static long lastLocationTime = 0;

    static String cachedDateTimeFormat = null;
    static String cachedDateFormat = null;

    public static int getWifiStatus() {
        if (prefs != null)
            wifiStatus = prefs.getInt2("wifi_status", -5);
        return wifiStatus;
    }

    public static WeatherInterface getSettings(String appName) {
        if (settings == null)
            settings = new WeatherInterface(appName);
        return settings;
    }

    public static void setWifiStatus(int status) {
        wifiStatus = status;

        if (prefs != null) {
            prefs.putInt("wifi_status", wifiStatus);
        }
    }

    public static void setLocationIndex(int appWidgetId, int index) {
        try {
            prefs.putIntForKey(appWidgetId, "locationIndex", index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initWeatherLanguage(Context context) {
        try {
            String s = prefs.getString2("weatherLanguage", "");
            if (s.equals("")) {
                Locale locale = context.getResources().getConfiguration().locale;
                prefs.putString("weatherLanguage", locale.getLanguage().toLowerCase());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static WeatherData getForecasts(int appWidgetId) {
        WeatherData result = null;
        if ((locationList != null) && (MyLocation.locations != null)) {
            result = MyLocation.locations.getLocation(appWidgetId).weatherData;
        }
        return result;
    }

    public static String getDateTimeFormat() {
        if (cachedDateTimeFormat == null) {
            cachedDateTimeFormat = prefs.getString2("nextEventDateFormat", "MM/dd");
            cachedDateTimeFormat += " " + (prefs.getBoolean2("display24HourTime", false) ? "H:mm" : "h:mm a");
        }
        return cachedDateTimeFormat;
    }

    /**
     * Returns the saved location index for the widget. Valid range is 0 to n-1, where n is the
     * number of locations; a saved index outside that range, or a failure to read it, gives 0.
     */
    public static int getLocationIndex(int appWidgetId) {
        int locationIndex = 0;
        try {
            int savedIndex = prefs.getIntForKey(appWidgetId, "locationIndex");

            if (savedIndex <= (MyLocation.locations.size() - 1))
                locationIndex = savedIndex;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return locationIndex;
    }

    public static String getDateFormat() {

        String result = "dd/MM";
        if (prefs != null) {
            if (cachedDateFormat == null)
                cachedDateFormat = prefs.getString2("nextEventDateFormat", "MM/dd");

            result = cachedDateFormat;
        }
        return result;
    }
}
