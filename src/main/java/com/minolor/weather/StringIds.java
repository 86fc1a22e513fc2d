/*
 * Exposes the string resource ids of the forecast pages as constants from the app's R class:
 * detail labels, a text for a missing condition, page titles and the first Beaufort name.
 */
package com.minolor.weather;

import com.minolor.forecastweather.R;

/**
 * String resource ids used by the forecast pages.
 */
public final class StringIds {
	/**
	 * Labels of the detail rows, in the order the fields are declared here.
	 */
	public static final int sunrise = R.string.sunrise;
	public static final int sunset = R.string.sunset;
	public static final int wind = R.string.wind;
	public static final int humidity = R.string.humidity;
	public static final int precipitation = R.string.precipitation;
	public static final int visibility = R.string.visibility;
	public static final int uvIndex = R.string.uv_index;
	public static final int pressure = R.string.pressure;
	public static final int chanceOfRain = R.string.chance_of_rain;
	public static final int conditionUnavailable = R.string.condition_unavailable;
	/**
	 * Titles of the forecast list, hourly and wind pages.
	 */
	public static final int forecastTitle = R.string.forecast_title;
	public static final int hourlyTitle = R.string.hourly_title;
	public static final int windTitle = R.string.wind_title;
	/** First of the 13 consecutive Beaufort names; add the Beaufort level 0..12. */
	public static final int beaufortFirst = R.string.beaufort_00;
}
