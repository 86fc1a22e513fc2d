/*
 * Handles the Yes and No buttons of the dialog that asks before overwriting an existing location
 * backup: Yes saves the shared location list and shows a toast naming the storage directory, and
 * No does nothing.
 */
package com.minolor.forecastweather.preferences;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.minolor.forecastweather.R;
import com.minolor.forecastweather.helpers.DebugLog;
import com.minolor.location.LocationStorage;
import com.minolor.location.MyLocation;

final class BackupLocationsClickListener implements OnClickListener {

	final WeatherLocationPreferences owner;

	BackupLocationsClickListener(final WeatherLocationPreferences owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// The same true flag goes to getStorageDir below, so the toast names the directory for
			// the mode just written.
			LocationStorage.save(MyLocation.locations, true);
			DebugLog.showToast(
					owner.getActivity(),
					String.format(owner.getResources().getString(
							R.string.lbr_locations_backed_up), LocationStorage
							.getStorageDir(true)));
			break;

		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}
	}
}
