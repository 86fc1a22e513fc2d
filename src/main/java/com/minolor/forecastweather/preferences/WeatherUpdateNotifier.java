/*
 * Weather update callback for the location settings screen: after a successful update of the
 * location at index 0, it plays the weather-updated sound, but only when notifyOnWeatherUpdates is
 * on (default off).
 */
package com.minolor.forecastweather.preferences;

import android.content.Context;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.utilities.SoundPlayer;
import com.minolor.weather.WeatherUpdateCallback;

final class WeatherUpdateNotifier extends WeatherUpdateCallback {

	@Override
	public void onWeatherUpdate(final Context context, final boolean status, final int locationIndex) {
		// Play the weather updated sound if enabled
		if (status) {
			if (locationIndex == 0) {
				if (AppState.AppPreferences.get("notifyOnWeatherUpdates", false)) {
					SoundPlayer.play(context, R.raw.weather_updated);
				}
			}
		}
	}
}
