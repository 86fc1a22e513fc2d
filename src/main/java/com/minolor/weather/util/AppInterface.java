package com.minolor.weather.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.minolor.weather.WeatherCondition;
import com.minolor.weather.WeatherProvider;

import java.io.File;

/**
 * Host callbacks the weather utilities depend on; an implementation must be installed with
 * AppRegistry.setAppInterface before use.
 */
public interface AppInterface {
    boolean useTallLayout();

    boolean isLocationSet();

    String getPressureUnit();

    boolean showMoonPhase();

    boolean isCelsius();

    boolean hasCachedData();

    WeatherCondition getLastAdverseCondition();

    void log(String msg);

    WeatherProvider getProvider();

    boolean isTablet();

    boolean isDebugMode();

    String getDistanceUnitName();

    CharSequence getAppName();

    /**
     * Gives the File the fetch code uses to cache a download under the given name.
     */
    File getCacheFile(String fileName);

    void incrementPendingTasks();

    int getSmallWeatherIconRes(WeatherCondition wc, boolean night);

    String getLanguage();

    boolean isFirstRun();

    Drawable getWeatherDrawable(WeatherCondition wc, boolean night);

    int getWeatherIconRes(WeatherCondition wc, boolean night);

    String getApiUrl();

    boolean use24HourTime();

    String getLanguage2();

    String getDataDirectory();

    void incrementWeatherTasks();

    String getDateFormat();

    Class getDayActivityClass();

    String getSetting(String key, String defVal);

    String getVersionName();

    void decrementPendingTasks();

    void putSetting(String key, String value);

    File getDataDir();

    String getTemperatureUnit();

    void setLastAdverseCondition(WeatherCondition wc);

    /**
     * Called by the fetcher each time a cached or network stream is about to be returned.
     */
    void onFetchStarted();

    int getPendingTaskCount();

    String getSpeedUnit();

    void setAutoUpdate(boolean b);

    void setAtTop(boolean b);

    boolean isAutoLocation();

    boolean isAlertsEnabled();

    void refreshData();

    boolean isSettingEnabled(String key);

    void setShowNotifications(boolean showNotifications);

    void decrementWeatherTasks();

    boolean isWidgetEnabled();

    Context getContext();

    boolean isUsingMyLocation();

    boolean useIconDrawables();

    String getTimeChangedAction();
}
