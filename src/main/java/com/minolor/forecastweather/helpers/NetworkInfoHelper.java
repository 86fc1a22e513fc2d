/*
 * Returns the active network's info from the system ConnectivityManager, which is null when no
 * network is active.
 */
package com.minolor.forecastweather.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkInfoHelper {
	
	@SuppressWarnings("deprecation")
	public static NetworkInfo getActiveNetworkInfo(Context context)
	{
        return ((ConnectivityManager)context.getSystemService(
                Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

	}
}
