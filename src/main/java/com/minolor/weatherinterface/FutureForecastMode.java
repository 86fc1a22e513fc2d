package com.minolor.weatherinterface;

/**
 * Page mode of the day detail pager (WeatherFutureForecastActivity.forecastType); DAY is the default.
 */
public enum FutureForecastMode {
	/**
	 * DAY is ordinal 0, so reordering changes ordinal() and the order of values().
	 */
	DAY,
	ALTERNATE
}
