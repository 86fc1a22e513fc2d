package com.minolor.weather;

/**
 * Keys shared by the weather requests and their listeners.
 */
public final class WeatherPrefs {

	/** Intent extra: index of the location whose weather was updated. */
	public static final String locationIndexKey = "location_index";

	/**
	 * requestWeatherData puts the updated index under locationIndexKey; readers must use the same
	 * key.
	 */
	private WeatherPrefs() {
	}
}
