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
    boolean isConnected();

    boolean isLocationSet();

    String getStationId();

    boolean isUpdating();

    boolean isSearching();

    boolean hasCachedData();

    WeatherCondition getForecastPeriod();

    void logInfo(String msg);

    WeatherProvider getWeatherSource();

    boolean isTablet();

    boolean isAutoUpdate();

    boolean isDebugMode();

    String getRegion();

    CharSequence getAppName();

    /**
     * Gives the File the fetch code uses to cache a download under the given name.
     */
    File getCacheFile(String fileName);

    void refreshWidgets();

    int getIconColor(WeatherCondition wc, boolean hour);

    String getUnitsCode();

    boolean isFirstRun();

    String getPrecipUnit();

    Drawable getIcon(WeatherCondition wc, boolean hour);

    int getIconId(WeatherCondition wc, boolean hour);

    String getApiUrl();

    boolean isAutoRefresh();

    String getLanguage2();

    String getCityName();

    void clearCache();

    String getApiKey();

    Class getActivityClass();

    String getPreference(String key, String defVal);

    String getVersionName();

    void saveSettings();

    void setPreference(String key, String value);

    File getDataDir();

    String getTemperatureUnit();

    void setForecastPeriod(WeatherCondition wc);

    /**
     * Called by the fetcher each time a cached or network stream is about to be returned.
     */
    void onFetchStarted();

    int getUpdateInterval();

    String getSpeedUnit();

    void setAutoUpdate(boolean b);

    void setUseFahrenheit(boolean b);

    boolean isAutoLocation();

    boolean isPremium();

    void refreshData();

    boolean isPreferenceSet(String key);

    String getPackageName();

    void setShowNotifications(boolean showNotifications);

    void reloadSettings();

    boolean isWidgetEnabled();

    Context getContext();
}
