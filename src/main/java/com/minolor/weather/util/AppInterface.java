/*
 * Defines the one contract through which the utility classes reach the hosting app: settings and
 * unit choices, logging and debug mode, the Android Context, weather icons and backgrounds,
 * broadcast action names, and counters for running weather and alert tasks. An implementation is
 * installed with AppRegistry.setAppInterface and read back with AppRegistry.getAppInterface, and
 * the other classes here call it without a null check, so it must be set before any of them runs.
 * In the shown code, log and isDebugMode drive ErrorLogger and StreamSaver output, getContext
 * feeds UnitLookup's resource arrays, and WeatherStreamFetcher calls onFetchStarted whenever it
 * returns a cached file or opens a network request.
 */
package com.minolor.weather.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.minolor.weather.WeatherCondition;
import com.minolor.weather.WeatherProvider;

import java.io.File;

public interface AppInterface {
    boolean useTallLayout();

    boolean isLocationSet();

    String getPressureUnit();

    boolean showMoonPhase();

    boolean isCelsius();

    boolean showMoonPhaseIfDay();

    WeatherCondition getLastAdverseCondition();

    void log(String msg);

    WeatherProvider getProvider();

    boolean showLocationTimezone();

    boolean isDebugMode();

    String getDistanceUnitName();

    CharSequence getWidgetDateFormat();

    /**
     * The app's private directory of the given name, created when it does not exist.
     */
    File getPrivateDir(String name);

    void incrementAlertTasks();

    int getWeatherBackgroundRes(WeatherCondition wc, boolean night);

    String getLanguage();

    boolean notifyOnLocationChanges();

    Drawable getWeatherDrawable(WeatherCondition wc, boolean night);

    int getWeatherIconRes(WeatherCondition wc, boolean night);

    String getWeatherUpdatedAction();

    boolean use24HourTime();

    String getGeocoderLanguage();

    String getAppDirectoryPath();

    void incrementWeatherTasks();

    String getDateFormat();

    Class getDayActivityClass();

    String getSetting(String key, String defVal);

    String getLocationUpdatedAction();

    void decrementAlertTasks();

    void putSetting(String key, String value);

    File getAppDirectory();

    String getTemperatureUnit();

    void setLastAdverseCondition(WeatherCondition wc);

    void onFetchStarted();

    int getAlertTaskCount();

    String getSpeedUnit();

    void setUseTallLayout(boolean useTallLayout);

    void setAtTop(boolean atTop);

    boolean useNewForecastLayout();

    boolean isAlertsEnabled();

    void playLocationChangedSound();

    boolean isSettingEnabled(String key);

    void setLocationNeedsUpdate(boolean needsUpdate);

    void decrementWeatherTasks();

    boolean useGpsLocation();

    Context getContext();

    boolean isUsingMyLocation();

    boolean useIconDrawables();

    String getTimeChangedAction();
}
