/*
 * Adapts the app's global state to the weather library's AppInterface so that library code can
 * read settings, icons and counters without touching app classes directly. Most settings are read
 * from and written to the shared AppState.AppPreferences store. Counts of running weather and
 * alert tasks are kept in static AppState fields that callers raise before a task and lower after
 * it. Broadcast action names are all built as "com.minolor." plus appTag plus a suffix. Only a few
 * getters check AppPreferences for null, so AppState must be set up before the others are called.
 */
package com.minolor.weatherinterface;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.helpers.AppSettings;
import com.minolor.forecastweather.helpers.DebugLog;
import com.minolor.forecastweather.util.DisplaySettings;
import com.minolor.weather.WeatherCondition;
import com.minolor.weather.WeatherProvider;
import com.minolor.weather.util.AppInterface;
import com.minolor.weather.util.UnitLookup;

import java.io.File;
import java.util.Locale;

public final class WeatherInterface implements AppInterface
{
    private final String appTag = "tcw";
    private final int requestCode = 101;
    /**
     * With appTag "tcw" this evaluates to "com.minolor.tcw.WEATHER_UPDATED"; the other action
     * fields follow the same pattern with their own suffix.
     */
    private final String actionWeatherUpdated = "com.minolor" + '.' + this.appTag + ".WEATHER_UPDATED";
    private final String actionLocationUpdated = "com.minolor" + '.' + this.appTag + ".LOCATION_UPDATED";
    private final String actionPtrSet = "com.minolor" + '.' + this.appTag + ".weather.ptr.set";
    private final String actionPageLoaded = "com.minolor" + '.' + this.appTag + ".weather.page.loaded";
    private final String actionTimeChanged = "com.minolor" + '.' + this.appTag + ".time.changed";
    private final String prefLastWeatherCondition = "last_wa_condition";
    
    /**
     * The argument is only written to the debug log, so it can identify which caller built the
     * instance; no state is set.
     */
    public WeatherInterface(final String src) {
        Log.d("transwclock", "WeatherInterface created from " + src);
    }
    
    @Override
    public void incrementWeatherTasks() {
        // Adds to a static counter in AppState, so every WeatherInterface instance shares the same
        // count.
        ++AppState.weatherAsyncTasks;
    }
    
    @Override
    public void decrementWeatherTasks() {
        // The guard keeps the shared counter at zero or above even if decrements outnumber
        // increments.
        if (AppState.weatherAsyncTasks > 0) {
            --AppState.weatherAsyncTasks;
        }
    }
    
    @Override
    public void incrementAlertTasks() {
        DebugLog.writeLog("+++ Incrementing weatherAlertsAsyncTasks counter to " + (AppState.weatherAlertsAsyncTasks + 1));
        ++AppState.weatherAlertsAsyncTasks;
    }
    
    @Override
    public void decrementAlertTasks() {
        // The logged value is computed before the guard, so a call at zero logs -1 while the
        // counter itself stays at 0.
        DebugLog.writeLog("--- Decrementing weatherAlertsAsyncTasks counter to " + (AppState.weatherAlertsAsyncTasks - 1));
        if (AppState.weatherAlertsAsyncTasks > 0) {
            --AppState.weatherAlertsAsyncTasks;
        }
    }
    
    @Override
    public int getAlertTaskCount() {
        // Returns the counter that the alert checks raise and lower.
        return AppState.weatherAlertsAsyncTasks;
    }
    
    @Override
    public void onFetchStarted() {
        try {
            // The tracker is created and then dropped; only an exception from its construction is
            // caught and printed.
            new AnalyticsTracker();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public boolean notifyOnLocationChanges() {
        // The same key also controls whether playLocationChangedSound plays anything.
        return AppState.AppPreferences.getBoolean("notifyOnLocationChanges", false);
    }
    
    @Override
    public boolean useNewForecastLayout() {
        return AppState.AppPreferences.getBoolean("newForecastLayout", true);
    }
    
    @Override
    public boolean isLocationSet() {
        return DisplaySettings.isLocationSet();
    }
    
    @Override
    public CharSequence getWidgetDateFormat() {
        // Falls back to the pattern "EEEE, MMMM dd" both when the store is null and when the key
        // is missing.
        return (AppState.AppPreferences != null) ? AppState.AppPreferences.getString("widget_date_format", "EEEE, MMMM dd") : "EEEE, MMMM dd";
    }
    
    @Override
    public boolean isAlertsEnabled() {
        // Reports false rather than throwing when the preference store has not been set up, but
        // true by default once it exists.
        return AppState.AppPreferences != null && AppState.AppPreferences.getBoolean("weatherAlerts", true);
    }
    
    @Override
    public WeatherCondition getLastAdverseCondition() {
        // The stored int is used directly as an index into values(); a stored number outside that
        // range throws ArrayIndexOutOfBoundsException, and UNAVAILABLE's labelIndex is the default
        // when nothing was saved.
        return WeatherCondition.values()[AppState.AppPreferences.getInt("last_wa_condition", WeatherCondition.UNAVAILABLE.labelIndex)];
    }
    
    @Override
    public int getWeatherIconRes(final WeatherCondition weatherCondition, final boolean night) {
        // Passes one less than the icon-set setting, so icon set 1 becomes index 0 in
        // WeatherIcons.
        return WeatherIcons.getWeatherIconResId(DisplaySettings.getIconSet() - 1, weatherCondition, night);
    }
    
    @Override
    public Context getContext() {
        return AppState.appContext;
    }
    
    @Override
    public void setLastAdverseCondition(final WeatherCondition weatherCondition) {
        // Stores labelIndex, which getLastAdverseCondition reads back as an index into values(), so
        // labelIndex and the ordinal must agree for the round trip to return the same constant.
        AppState.AppPreferences.putInt("last_wa_condition", weatherCondition.labelIndex);
    }
    
    @Override
    public void putSetting(final String key, final String value) {
        AppState.AppPreferences.putString(key, value);
    }
    
    @Override
    public void setLocationNeedsUpdate(final boolean locationNeedsUpdate) {
        AppState.locationNeedsUpdate = locationNeedsUpdate;
    }
    
    @Override
    public Drawable getWeatherDrawable(final WeatherCondition weatherCondition, final boolean night) {
        // Uses the same icon-set index as getWeatherIconRes, so the drawable and the id refer to
        // the same set.
        return WeatherIcons.getWeatherIcon(DisplaySettings.getIconSet() - 1, weatherCondition, night);
    }
    
    @Override
    public String getSetting(final String key, final String defaultValue) {
        return AppState.AppPreferences.getString(key, defaultValue);
    }

    @Override
    public boolean useGpsLocation() { return AppState.AppPreferences.getBoolean("useGpsLocation", false); }

    @Override
    public void setAtTop(final boolean atTop) {
        // The literal equals the value of actionPtrSet ("com.minolor.tcw.weather.ptr.set"); the
        // "enable" extra carries atTop to whichever receiver listens for it.
        final Intent intent = new Intent("com.minolor.tcw.weather.ptr.set");
        intent.putExtra("enable", atTop);
        AppState.appContext.sendBroadcast(intent);
    }

    // Drawable ids come in pairs per condition; the flag picks the second one and the theme index offsets the id.
    @Override
    public int getWeatherBackgroundRes(final WeatherCondition weatherCondition, final boolean night) {
        // The stored theme is a string; a value that is not a whole number makes Integer.parseInt
        // throw NumberFormatException.
        String str = AppState.AppPreferences.getString("weatherBackgroundTheme", "1");
        // Theme "1" gives offset 0 and theme "2" gives offset 1, so with theme "2" a daytime
        // CLOUDS_SUNNY returns 2130838245 + 1 = 2130838246, the same number the night case returns
        // with theme "1".
        int themeOffset = Integer.parseInt(str) - 1;
        int resId;

        switch (weatherCondition) {
            case CLOUDS_FAIR: /* fall through */
            case OTHER_BEAUTIFUL: /* fall through */
            case CLOUDS_CLEAR:
                // In each pair the night value is the day value plus one, and the theme offset is
                // added to whichever is chosen.
                resId = night ? (2130838218 + themeOffset) : (2130838217 + themeOffset);
                break;
            case CLOUDS_SUNNY:
                resId = night ? (2130838246 + themeOffset) : (2130838245 + themeOffset);
                break;
            case CLOUDS_MOSTLY_SUNNY:
                resId = night ? (2130838234 + themeOffset) : (2130838233 + themeOffset);
                break;
            case CLOUDS_PARTLY_CLOUDY:
                // CLOUDS_PARTLY_CLOUDY resolves to the same pair as CLOUDS_MOSTLY_SUNNY.
                resId = night ? (2130838234 + themeOffset) : (2130838233 + themeOffset);
                break;
            case CLOUDS_MOSTLY_CLOUDY: /* fall through */
            case CLOUDS_PARTLY_SUNNY:
                resId = night ? (2130838232 + themeOffset) : (2130838231 + themeOffset);
                break;
            case STORM_CHANCE_OF_STORM: /* fall through */
            case THUNDERSTORM_CHANCE_OF_THUNDERSTORM: /* fall through */
            case EXTREME_TROPICAL_STORM:
                resId = night ? (2130838216 + themeOffset) : (2130838215 + themeOffset);
                break;
            case RAIN_LIGHT_RAIN: /* fall through */
            case RAIN_DRIZZLE:
                resId = night ? (2130838228 + themeOffset) : (2130838227 + themeOffset);
                break;
            case RAIN_RAIN: /* fall through */
            case RAIN_HEAVY_SHOWERS: /* fall through */
            case RAIN_SCATTERED_SHOWERS: /* fall through */
            case RAIN_SHOWERS:
                resId = night ? (2130838236 + themeOffset) : (2130838235 + themeOffset);
                break;
            case ICE_SLEET:
                resId = night ? (2130838240 + themeOffset) : (2130838239 + themeOffset);
                break;
            case ICE_HAIL: /* fall through */
            case SNOW_FREEZING_DRIZZLE: /* fall through */
            case ICE_ICY: /* fall through */
            case SNOW_RAIN_AND_SNOW:
                resId = night ? (2130838226 + themeOffset) : (2130838225 + themeOffset);
                break;
            case SNOW_LIGHT_SNOW: /* fall through */
            case SNOW_HEAVY_SNOW: /* fall through */
            case SNOW_SNOW: /* fall through */
            case SNOW_SNOW_SHOWERS:
                resId = night ? (2130838244 + themeOffset) : (2130838243 + themeOffset);
                break;
            case SNOW_CHANCE_OF_SNOW:
                resId = night ? (2130838214 + themeOffset) : (2130838213 + themeOffset);
                break;
            case RAIN_CHANCE_OF_RAIN: /* fall through */
            case RAIN_SHOWERS_CLEAR:
                resId = night ? (2130838212 + themeOffset) : (2130838211 + themeOffset);
                break;
            case OTHER_HAZE: /* fall through */
            case OTHER_FOG:
                resId = night ? (2130838224 + themeOffset) : (2130838223 + themeOffset);
                break;
            case OTHER_FLURRIES:
                resId = night ? (2130838222 + themeOffset) : (2130838221 + themeOffset);
                break;
            case OTHER_SMOKE:
                resId = night ? (2130838242 + themeOffset) : (2130838241 + themeOffset);
                break;
            case OTHER_MIST:
                resId = night ? (2130838230 + themeOffset) : (2130838229 + themeOffset);
                break;
            case STORM_STORM: /* fall through */
            case THUNDERSTORM_THUNDERSTORM: /* fall through */
            case THUNDERSTORM_SCATTERED_THUNDERSTORMS:
                resId = night ? (2130838248 + themeOffset) : (2130838247 + themeOffset);
                break;
            case OTHER_SANDSTORM: /* fall through */
            case OTHER_DUST:
                resId = night ? (2130838238 + themeOffset) : (2130838237 + themeOffset);
                break;
            case CLOUDS_CLOUDY: /* fall through */
            case CLOUDS_OVERCAST:
                resId = night ? (2130838220 + themeOffset) : (2130838219 + themeOffset);
                break;
            case OTHER_WINDY:
                // OTHER_WINDY resolves to the same pair as OTHER_SANDSTORM and OTHER_DUST.
                resId = night ? (2130838238 + themeOffset) : (2130838237 + themeOffset);
                break;
            default:
                // Any condition not listed, including UNAVAILABLE, gets a single value with the
                // theme offset and ignores the night flag.
                resId = 2130838249 + themeOffset;
                break;
        }
        return resId;
    }

    @Override
    public void setUseTallLayout(final boolean useTallLayout) {
        // Writes the same key that useTallLayout reads, so a setter call is seen by the next read.
        AppState.AppPreferences.putBoolean("displayExtraWeatherInfo", useTallLayout);
    }
    
    @Override
    public boolean isDebugMode() {
        return AppState.debugMode;
    }
    
    @Override
    public boolean isSettingEnabled(final String key) {
        // Unknown keys and a missing store both read as false.
        return AppState.AppPreferences != null && AppState.AppPreferences.getBoolean(key, false);
    }
    
    @Override
    public boolean isUsingMyLocation() {
        return AppState.AppPreferences.getBoolean("useMyLocation", true);
    }
    
    @Override
    public String getAppDirectoryPath() {
        // Builds the folder path on external storage and tries to create it on first use.
        String s = Environment.getExternalStorageDirectory().toString() + "/TransparentClockWeather";
        try {
            final File file = new File(s);
            if (!file.exists()) {
                // The boolean result of mkdirs is not checked, so the path is returned even when
                // the folder could not be created.
                file.mkdirs();
            }
        }
        catch (Exception ex) {
            // Only an exception switches the result to the external storage root itself.
            s = Environment.getExternalStorageDirectory().toString();
        }
        return s;
    }

    @Override
    public boolean useTallLayout() { return AppState.AppPreferences.getBoolean("displayExtraWeatherInfo", true); }

    /**
     * Rebuilds the same string held in actionWeatherUpdated; the location and time getters below
     * do the same for their fields.
     */
    @Override
    public String getWeatherUpdatedAction() { return "com.minolor" + '.' + this.appTag + ".WEATHER_UPDATED"; }

    @Override
    public String getLocationUpdatedAction() { return "com.minolor" + '.' + this.appTag + ".LOCATION_UPDATED"; }

    @Override
    public String getTimeChangedAction() { return "com.minolor" + '.' + this.appTag + ".time.changed"; }

    @Override
    public String getGeocoderLanguage() { return "en"; }

    /**
     * An empty or missing "weatherLanguage" setting falls back to the device locale's language
     * code, for example "de" on a German device; otherwise the stored value is read a second time
     * and returned.
     */
    @Override
    public String getLanguage() { String str = AppState.AppPreferences.getString("weatherLanguage", ""); return str.equals("") ? Locale.getDefault().getLanguage() : AppState.AppPreferences.getString("weatherLanguage", ""); }

    /**
     * Plays the location_changed sound only when "notifyOnLocationChanges" is on, so callers can
     * call this unconditionally.
     */
    @Override
    public void playLocationChangedSound() { if (AppState.AppPreferences.getBoolean("notifyOnLocationChanges", false)) { com.minolor.utilities.SoundPlayer.play(AppState.appContext,R.raw.location_changed); } }

    @Override
    public boolean showMoonPhase() { return AppState.AppPreferences.getBoolean("displayMoonPhase", true); }

    @Override
    public boolean showMoonPhaseIfDay() { return AppState.AppPreferences.getBoolean("displayMoonPhaseIfDay", false); }

    @Override
    public boolean showLocationTimezone() { return AppState.AppPreferences.getBoolean("displayLocationTimezone", true); }

    @Override
    public boolean isCelsius() {return UnitLookup.isCelsius();}

    @Override
    public boolean use24HourTime() { return AppState.AppPreferences.getBoolean("display24HourTime", false); }

    @Override
    public Class getDayActivityClass() { return WeatherFutureForecastActivity.class; }

    /**
     * Lowercasing lets a stored "MI" or "Km" match the same lowercase names the defaults use.
     */
    @Override
    public String getDistanceUnitName() { return AppState.AppPreferences.getString("visibilityUnit", "mi").toLowerCase(); }

    @Override
    public WeatherProvider getProvider() { return AppSettings.getWeatherServer(); }

    /**
     * Lowercased like the other unit getters; the default is "mbar".
     */
    @Override
    public String getPressureUnit() { return AppState.AppPreferences.getString("pressureUnit", "mbar").toLowerCase(); }

    @Override
    public String getSpeedUnit() { return AppState.AppPreferences.getString("windSpeedUnit", "mph").toLowerCase(); }

    /**
     * Unlike the other unit getters this one is returned as stored, without lowercasing.
     */
    @Override
    public String getTemperatureUnit() { return AppState.AppPreferences.getString("temperatureUnit", "f"); }

    /**
     * getDir creates the directory if it does not exist.
     */
    @Override
    public File getPrivateDir(String name) { return AppState.appContext.getDir(name, Context.MODE_PRIVATE); }

    @Override
    public String getDateFormat() { return AppState.AppPreferences.getString("dailyForecastDateFormat", "M/d"); }

    /**
     * Delegates to AppSettings rather than using getAppDirectoryPath, so the two can name
     * different folders and this one does not create the directory.
     */
    @Override
    public File getAppDirectory() { return new File(AppSettings.getAppDirectory()); }

    @Override
    public void log(String msg) { DebugLog.writeLog(msg); }

    /**
     * Icon-set settings of 20 and above are treated as drawable-based sets; lower numbers are not.
     */
    @Override
    public boolean useIconDrawables() { return DisplaySettings.getIconSet() >= 20; }
}
