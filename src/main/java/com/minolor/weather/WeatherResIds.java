package com.minolor.weather;

import com.minolor.forecastweather.R;

/**
 * Colour of the day forecast page title.
 */
public final class WeatherResIds {
	/**
	 * A colour resource id; resolve it as a colour.
	 */
	public static final int titleRes = R.color.forecastTitleText;
}
