package com.minolor.weather;

import com.minolor.forecastweather.R;

/**
 * Layout of the weather alert notification (a RemoteViews layout).
 */
public final class Layouts {
	/**
	 * As a RemoteViews layout, it may only use views that RemoteViews supports.
	 */
	public static final int alertNotification = R.layout.alert_notification;
}
