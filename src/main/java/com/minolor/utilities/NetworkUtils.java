/*
 * Reports whether the active network is connected, and of which type, from the NetworkInfo that
 * NetworkInfoHelper returns. isNetworkConnected and getConnectionType both treat a null or
 * unconnected NetworkInfo as no connection. The other two methods delegate to them.
 */
package com.minolor.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.minolor.forecastweather.helpers.NetworkInfoHelper;

/**
 * State of the device's active network connection.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = NetworkInfoHelper.getActiveNetworkInfo(context);
        // A network that exists but is still connecting counts as not connected.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        return getConnectionType(context) == ConnectivityManager.TYPE_WIFI;
    }

    /** ConnectivityManager type of the connected network (TYPE_WIFI, TYPE_MOBILE, ...), -1 when none. */
    public static int getConnectionType(Context context) {
        NetworkInfo info = NetworkInfoHelper.getActiveNetworkInfo(context);
        // Example: a connected Wi-Fi network gives TYPE_WIFI; no active network gives -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
