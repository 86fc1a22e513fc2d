/*
 * Handles the Yes and No buttons of the restore-locations confirmation. Yes replaces the shared
 * location list with the loaded one, requests fresh weather when updates are allowed, saves the
 * list again and shows a toast; No does nothing.
 */
package com.minolor.forecastweather.preferences;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.minolor.forecastweather.R;
import com.minolor.forecastweather.helpers.AppSettings;
import com.minolor.forecastweather.helpers.DebugLog;
import com.minolor.location.LocationStorage;
import com.minolor.location.MyLocation;
import com.minolor.weather.WeatherUtilities;

final class RestoreLocationsClickListener implements OnClickListener {

	final WeatherLocationPreferences owner;

	RestoreLocationsClickListener(final WeatherLocationPreferences owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// The returned list replaces MyLocation.locations, so the weather request and the save
			// that follow both use the restored locations.
			MyLocation.locations = LocationStorage.load(MyLocation.locations, true,
					"PreferencesActivity.restoreLocations");
			// Refresh the weather data if an update is allowed
			if (AppSettings.isUpdateAllowed(owner.getActivity()))
				WeatherUtilities.requestWeatherData(WeatherLocationPreferences.weatherUpdateCallback, 0,
						"setUseMyLocation", false);
			LocationStorage.save(MyLocation.locations, false);
			DebugLog.showToast(owner.getActivity(),
					owner.getResources().getString(R.string.lbr_locations_restored));
			break;

		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}
	}
}
