package com.minolor.weather;

import android.content.Context;

/**
 * Told when a weather request for a location has finished. Subclassed by the receivers and screens
 * that ask for weather.
 */
public abstract class WeatherUpdateCallback {

	/**
	 * @param context       the context the request ran in
	 * @param received      true when new weather data arrived
	 * @param locationIndex index of the location in MyLocation.locations
	 */
	public abstract void onWeatherUpdate(Context context, boolean received, int locationIndex);

	/**
	 * Whether this callback itself reloads the open forecast pages or broadcasts the new weather; for
	 * the others the request broadcasts it (AppInterface.getWeatherUpdatedAction), so that the pages reload.
	 */
	public boolean reloadsPages() {
		// With false, requestWeatherData broadcasts the weather-updated action for each location
		// that got new weather. Return true only when the callback does that itself.
		return false;
	}
}
