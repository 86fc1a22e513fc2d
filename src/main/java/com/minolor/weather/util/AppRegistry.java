/*
 * Keeps the one AppInterface used by all the utilities in a static field that setAppInterface
 * replaces.
 */
package com.minolor.weather.util;

import android.util.Log;

public final class AppRegistry {
    private static AppInterface appInterface = null;

    /**
     * Until an interface is set, this logs an error and returns null.
     */
    public static AppInterface getAppInterface() {
        if (appInterface == null) {
            Log.e("weatherlib", "AppInterface.init not called!!!");
            return null;
        }
        return appInterface;
    }

    public static void setAppInterface(AppInterface appInterface) {
        AppRegistry.appInterface = appInterface;
    }
}
