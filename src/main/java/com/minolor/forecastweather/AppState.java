/*
 * Process-wide static state shared by the widgets and activities: colors, status flags,
 * timestamps, counters, the preferences store, the theme and a keyed object cache. Most accessors
 * read or write AppPreferences, so it must be set first, as LauncherActivity does, before
 * getDateTimeFormat, updateLocale or initWeatherLanguage run. The connection status is mirrored
 * between wifiStatus and the "wifi_status" preference, with -5 as the shared fallback. The two
 * date formats are built lazily on first request and reset to null by updateLocale, so later calls
 * rebuild them from the current preferences.
 */
package com.minolor.forecastweather;

import android.content.Context;

import com.minolor.location.MyLocation;
import com.minolor.utilities.LocaleHelper;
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
    /**
     * Created on the first getSettings call and returned from then on.
     */
    private static WeatherInterface settings = null;
    public static int refreshCount = 0;
    public static boolean updating = false;
    public static MyLocation currentLocation = null;
    public static boolean enabled = true;
    public static PreferencesStore AppPreferences = null;
    public static ThemeData theme = null;
    public static boolean forecastsLoaded = false;
    public static boolean widgetsRefreshing = false;
    public static String languageCode = "";
    public static WidgetRenderer widgetRenderer = null;
    /**
     * Starts at the same -5 that getConnectionStatus uses as its preference fallback.
     */
    public static int wifiStatus = -5;
    public static Context appContext = null;
    public static boolean locationChanged = false;
    public static ForecastStyle forecastStyle = ForecastStyle.forecast_default;
    public static ForecastType forecastType = ForecastType.CurrentForecast;
    public static long lastUpdateTime = 0;
    public static long nextUpdateTime = -1;
    public static long lastNotifyTime = 0;
    public static long lastLocationTime = 0;
    public static boolean loggingEnabled = false;
    public static boolean debugMode = false;
    public static int weatherAsyncTasks = 0;
    public static int weatherAlertsAsyncTasks = 0;
    public static boolean locationNeedsUpdate = false;
    public static boolean forceUpdate = false;
    public static long nextEventId = -1;
    public static long nextEventBeginTime = 0;
    public static long nextEventEndTime = 0;
    public static boolean screenOff = false;
    public static boolean isTablet = false;
    public static int rows = 0;
    public static int columns = 0;
    public static boolean manualRequest = false;
    public static boolean waitingForWeatherUpdate = false;
    public static boolean isRinging = false;
    public static long lastWeatherRequest = 0;
    /**
     * Only getCachedObject and putCachedObject touch this map, and neither removes entries, so a
     * value stays until the same key is put again.
     */
    private static final java.util.HashMap<String, Object> cachedObjects = new java.util.HashMap<String, Object>();

    /**
     * A null value in either cached format means "rebuild from preferences on the next request".
     */
    static String cachedDateTimeFormat = null;
    static String cachedDateFormat = null;

    /**
     * Reloads from preferences when they exist, so a status saved elsewhere through the
     * "wifi_status" key is picked up; without preferences the last in-memory value is returned.
     */
    public static int getConnectionStatus() {
        if (AppPreferences != null)
            wifiStatus = AppPreferences.getInt2("wifi_status", -5);
        return wifiStatus;
    }

    /**
     * appName only matters on the first call; every later call returns that same instance whatever
     * name it passes.
     */
    public static WeatherInterface getSettings(String appName) {
        if (settings == null)
            settings = new WeatherInterface(appName);
        return settings;
    }

    /**
     * Writes memory and preference together so a later getConnectionStatus reads back the same
     * value.
     */
    public static void setConnectionStatus(int status) {
        wifiStatus = status;

        if (AppPreferences != null) {
            AppPreferences.putInt("wifi_status", wifiStatus);
        }
    }

    /**
     * The index is stored per widget id; a failure such as AppPreferences being null is printed
     * and ignored.
     */
    public static void setLocationIndex(int appWidgetId, int index) {
        try {
            AppPreferences.putIntForKey(appWidgetId, "locationIndex", index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Object getCachedObject(String key) {
        return cachedObjects.get(key);
    }

    public static void putCachedObject(String key, Object value) {
        cachedObjects.put(key, value);
    }

    /** After a device locale change: drops the cached formats and sets the weather language again. */
    public static void updateLocale(Context context) {
        cachedDateTimeFormat = null;
        cachedDateFormat = null;
        // Runs before weatherLanguage is read on the next line, so an empty preference is first
        // filled from the device locale and LocaleHelper receives a real code.
        initWeatherLanguage(context);
        LocaleHelper.setLanguage(context, AppPreferences.getString2("weatherLanguage", ""));
    }

    /**
     * Only writes when the stored language is empty, so a language already chosen is kept; a
     * device locale of en_US stores "en".
     */
    public static void initWeatherLanguage(Context context) {
        try {
            String s = AppPreferences.getString2("weatherLanguage", "");
            if (s.equals("")) {
                Locale locale = context.getResources().getConfiguration().locale;
                AppPreferences.putString("weatherLanguage", locale.getLanguage().toLowerCase());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null unless both currentLocation and the location list exist; the location itself is
     * chosen by locationIndex, not by currentLocation.
     */
    public static WeatherData getForecasts(int locationIndex) {
        WeatherData result = null;
        if ((currentLocation != null) && (MyLocation.locations != null)) {
            result = MyLocation.locations.getLocation(locationIndex).weatherData;
        }
        return result;
    }

    /**
     * The date pattern plus a time pattern, for example "EEE d h:mm a" by default, or "EEE d H:mm"
     * when display24HourTime is true; the result stays cached until updateLocale.
     */
    public static String getDateTimeFormat() {
        if (cachedDateTimeFormat == null) {
            cachedDateTimeFormat = AppPreferences.getString2("nextEventDateFormat", "EEE d");
            cachedDateTimeFormat += " " + (AppPreferences.getBoolean2("display24HourTime", false) ? "H:mm" : "h:mm a");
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
            int savedIndex = AppPreferences.getIntForKey(appWidgetId, "locationIndex");

            // With 3 locations a saved 2 is kept and a saved 5 gives 0; a null location list
            // throws and also gives 0.
            if (savedIndex <= (MyLocation.locations.size() - 1))
                locationIndex = savedIndex;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return locationIndex;
    }

    /**
     * Without preferences this returns "dd/MM" and caches nothing; otherwise it caches the same
     * "nextEventDateFormat" value that getDateTimeFormat starts from.
     */
    public static String getDateFormat() {

        String result = "dd/MM";
        if (AppPreferences != null) {
            if (cachedDateFormat == null)
                cachedDateFormat = AppPreferences.getString2("nextEventDateFormat", "EEE d");

            result = cachedDateFormat;
        }
        return result;
    }
}
