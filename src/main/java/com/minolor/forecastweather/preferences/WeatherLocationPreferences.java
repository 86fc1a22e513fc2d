package com.minolor.forecastweather.preferences;

import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.support.v7.app.AlertDialog;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.helpers.AppSettings;
import com.minolor.forecastweather.helpers.DebugLog;
import com.minolor.forecastweather.receivers.WeatherAlarmScheduler;
import com.minolor.location.LocationStorage;
import com.minolor.location.MyLocation;
import com.minolor.weather.WeatherUpdateCallback;
import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.util.UnitLookup;
import com.minolor.weatherinterface.AddLocationActivity;

/**
 * Settings screen for the weather server, display units, location source, refresh period and
 * location backup and restore.
 */
public final class WeatherLocationPreferences extends BasePreferenceFragment implements
		OnPreferenceChangeListener, OnPreferenceClickListener {

	// Callback that plays the "Weather Updated" sound
	static WeatherUpdateCallback weatherUpdateCallback = new WeatherUpdateNotifier();
	/**
	 * Static, so onPause can dismiss a dialog that was opened by an earlier instance of this
	 * fragment.
	 */
	private static AlertDialog activeDialog = null;

	// Location preferences ...
	private ListPreference weatherServerPreference;
	private ListPreference windSpeedUnitPreference;
	private ListPreference temperatureUnitPreference;
	private ListPreference pressureUnitPreference;
	private ListPreference visibilityUnitPreference;
	private CheckBoxPreference useMyLocationPreference;
	private Preference selectLocationPreference;
	private CheckBoxPreference useGpsLocationPreference;
	private Preference backupLocationsPreference;
	private Preference restoreLocationsPreference;

	/**
	 * Hold the location refresh values read in onResume, so onPause can tell whether they changed.
	 */
	private int minRefreshTime = 0;
	private int minRefreshDistance = 0;

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.preferences_weatherlocation);

		// Show the screen title and navigation icon ...
		final Resources res = getResources();
		setToolbarTitle(res.getString(R.string.weather_settings));
		setToolbarNavigationIcon(R.drawable.ic_up);

		// The following preferences need to respond to click and change events
		useMyLocationPreference = (CheckBoxPreference) findPreference("useMyLocation");
		if (useMyLocationPreference != null) {
			useMyLocationPreference.setOnPreferenceClickListener(this);
			useMyLocationPreference.setOnPreferenceChangeListener(this);
		}

		weatherServerPreference = (ListPreference) findPreference("weatherServer");
		if (weatherServerPreference != null) {
			weatherServerPreference.setOnPreferenceChangeListener(this);
		}

		windSpeedUnitPreference = (ListPreference) findPreference("windSpeedUnit");
		if (windSpeedUnitPreference != null) {
			windSpeedUnitPreference.setOnPreferenceChangeListener(this);
		}

		temperatureUnitPreference = (ListPreference) findPreference("temperatureUnit");
		if (temperatureUnitPreference != null) {
			temperatureUnitPreference.setOnPreferenceChangeListener(this);
		}

		pressureUnitPreference = (ListPreference) findPreference("pressureUnit");
		if (pressureUnitPreference != null) {
			pressureUnitPreference.setOnPreferenceChangeListener(this);
		}

		visibilityUnitPreference = (ListPreference) findPreference("visibilityUnit");
		if (visibilityUnitPreference != null) {
			visibilityUnitPreference.setOnPreferenceChangeListener(this);
		}

		selectLocationPreference = findPreference("selectLocation");
		// Unlike the other lookups this one has no null check, so the XML must contain
		// "selectLocation".
		selectLocationPreference.setOnPreferenceClickListener(this);

		useGpsLocationPreference = (CheckBoxPreference) findPreference("useGpsLocation");
		if (useGpsLocationPreference != null) {
			useGpsLocationPreference.setOnPreferenceClickListener(this);
			useGpsLocationPreference.setOnPreferenceChangeListener(this);
		}

		backupLocationsPreference = findPreference("backupLocations");
		if (backupLocationsPreference != null) {
			backupLocationsPreference.setOnPreferenceClickListener(this);
		}

		restoreLocationsPreference = findPreference("restoreLocations");
		if (restoreLocationsPreference != null) {
			restoreLocationsPreference.setOnPreferenceClickListener(this);
		}

		// Enable / disable the "Select Location" item based upon current settings
		findPreference("selectLocation").setEnabled(!AppState.AppPreferences.get("useMyLocation", true));

		// Set the listeners for the refresh updates preferences 
		findPreference("refreshPeriod").setOnPreferenceChangeListener(this);

		// Now set the summary text for the ListPreference boxes so that the values the user
		// has selected (defaults initially) are the default displayed values for each one ...
		if (weatherServerPreference != null) {
			try {
				// If the server name lookup fails, the summary is left as it was.
				weatherServerPreference.setSummary(AppSettings.getWeatherServerName(AppState.AppPreferences.get(
						"weatherServer", AppSettings.getDefaultWeatherServerValue())));
			} catch (final Exception ignored) {
				// Do nothing here ...
			}
		}

		if (windSpeedUnitPreference != null) {
			windSpeedUnitPreference.setSummary(UnitLookup.getSpeedLabel(AppState.AppPreferences
					.get("windSpeedUnit", "mph")));
		}

		if (temperatureUnitPreference != null) {
			temperatureUnitPreference.setSummary(UnitLookup.getTemperatureLabel(AppState.AppPreferences
					.get("temperatureUnit", "f")));
		}

		if (pressureUnitPreference != null) {
			pressureUnitPreference.setSummary(UnitLookup.getPressureLabel(AppState.AppPreferences.get(
					"pressureUnit", "mbar")));
		}

		if (visibilityUnitPreference != null) {
			visibilityUnitPreference.setSummary(UnitLookup.getDistanceLabel(AppState.AppPreferences.get(
					"visibilityUnit", "mi")));
		}
	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {
			if (preference.getKey().equals("selectLocation")) {
				try {
					final Intent addLocationActivity = new Intent(getActivity(), AddLocationActivity.class);
					// Request code 100 is used, but onActivityResult does nothing with the result.
					addLocationActivity.putExtra("p_add_to_ml", "0");
					startActivityForResult(addLocationActivity, 100);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			} else if (preference.getKey().equals("backupLocations")) {
				// Back up the saved locations, asking first if a backup already exists
				final OnClickListener backupLocationsPromptListener = new BackupLocationsClickListener(this);

				// The confirm dialog appears only when a backup exists, because saving would
				// overwrite it.
				if (LocationStorage.hasSavedLocations()) {
					try {
						final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(getResources().getString(R.string.lbr_backup_locations))
								.setMessage(
										getResources().getString(R.string.lbr_confirm_overwrite_locations))
								.setPositiveButton(getResources().getString(R.string.ls_yes),
										backupLocationsPromptListener)
								.setNegativeButton(getResources().getString(R.string.ls_no),
										backupLocationsPromptListener);
						activeDialog = builder.create();
						activeDialog.show();
					} catch (final Exception e) {
						e.printStackTrace();
					}
				} else {
					// With no backup yet, the locations are saved straight away without asking
					// first.
					LocationStorage.save(MyLocation.locations, true);
					DebugLog.showToast(
							getActivity(),
							String.format(getResources()
									.getString(R.string.lbr_locations_backed_up), LocationStorage.getStorageDir(true)));
				}
			} else if (preference.getKey().equals("restoreLocations")) {
				// Restore the saved locations from the backup, if there is one
				if (!LocationStorage.hasSavedLocations())
					DebugLog.showToast(getActivity(), getString(R.string.lbr_no_backup_found));
				else {
					final OnClickListener restoreLocationsPromptListener = new RestoreLocationsClickListener(this);
					try {
						final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(getResources().getString(R.string.lbr_restore_locations))
								.setMessage(
										getResources().getString(R.string.lbr_confirm_restore_locations))
								.setPositiveButton(getResources().getString(R.string.ls_yes),
										restoreLocationsPromptListener)
								.setNegativeButton(getResources().getString(R.string.ls_no),
										restoreLocationsPromptListener);
						activeDialog = builder.create();
						activeDialog.show();
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}
		}

		return false;
	}

	@Override
	public boolean onPreferenceChange(final Preference preference, final Object newValue) {
		boolean consumed = false;

		// A null value is turned down before any key is checked, so every cast below can assume a
		// value is present.
		if (newValue == null)
			return false;

		// Process the various preference keys used in this fragment ...
		if (preference.getKey().equals("useMyLocation")) {
			// If the user has updated the "use my current location" preference ...
			findPreference("selectLocation").setEnabled(!(Boolean) newValue);
			// Trigger a weather refresh if required
			try {
				// The weather request is made only when the option is switched on.
				if ((Boolean) newValue) {
					// Clear the name of the first location before requesting the weather data
					MyLocation.locations.getLocation(0).name = "";
					WeatherUtilities.requestWeatherData(weatherUpdateCallback, -1,
							"Preferences.onPreferenceChange", false);
				}
				AppState.currentLocation.setUseMyLocation((Boolean) newValue, "PreferencesActivity");
			} catch (final Exception e) {
				e.printStackTrace();
			}
			consumed = true;

		} else if (preference.getKey().equals("useGpsLocation")) {
			// If the user has updated the "use GPS location" preference ...
			requestLocationUpdates((Boolean) newValue);
			consumed = true;

		} else if (preference.getKey().equals("weatherServer")) {
			try {
				weatherServerPreference.setSummary(AppSettings.getWeatherServerName((String) newValue));
			} catch (final Exception ignored) {
				// Do nothing
			}
			consumed = true;

		} else if (preference.getKey().equals("windSpeedUnit")) {
			windSpeedUnitPreference.setSummary(UnitLookup.getSpeedLabel((String) newValue));
			consumed = true;

		} else if (preference.getKey().equals("temperatureUnit")) {
			temperatureUnitPreference.setSummary(UnitLookup.getTemperatureLabel((String) newValue));
			consumed = true;

		} else if (preference.getKey().equals("visibilityUnit")) {
			visibilityUnitPreference.setSummary(UnitLookup.getDistanceLabel((String) newValue));
			consumed = true;

		} else if (preference.getKey().equals("pressureUnit")) {
			pressureUnitPreference.setSummary(UnitLookup.getPressureLabel((String) newValue));
			consumed = true;

		} else if (preference.getKey().equals("refreshPeriod")) {
			// If the weather refresh period has been updated ...
			if (Integer.parseInt((String) newValue) != 0) {
				// If it has been set to some non-zero value, schedule weather alarms with the new period
				AppState.AppPreferences.putString("refreshPeriod", (String) newValue);
				WeatherAlarmScheduler.startAlarm(getActivity(), true);
			} else
				// Otherwise, scheduled weather updates have been turned off
				WeatherAlarmScheduler.stopAlarm(getActivity());
			consumed = true;
		}
		return consumed;
	}

	@Override
	public void onPause() {
		// Dismiss any currently shown dialog
		try {
			if (activeDialog != null)
				activeDialog.dismiss();
			// the dismissed dialog would keep this screen's activity alive
			activeDialog = null;
		} catch (final Exception e) {
			e.printStackTrace();
		}

		try {
			// Check to see if the location refresh settings have changed, and if so,
			// reapply the location update parameters ...
			final int currentRefreshTime = AppState.AppPreferences.get("locationMinRefreshTime", 30);
			final int currentRefreshDistance = AppState.AppPreferences.get("locationMinRefreshDistance", 5);

			// Location updates are reapplied only if a refresh value changed while the screen was
			// showing.
			if (minRefreshTime != currentRefreshTime || minRefreshDistance != currentRefreshDistance) {
				// One or other of the preferences has changed, so reset things with the new
				// parameters ...
				final boolean enableGps = AppState.AppPreferences.get("useGpsLocation", false);
				requestLocationUpdates(enableGps);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		// Remember the current location refresh preference values so that we can
		// reapply them if they change
		try {
			minRefreshTime = AppState.AppPreferences.get("locationMinRefreshTime", 30);
			minRefreshDistance = AppState.AppPreferences.get("locationMinRefreshDistance", 5);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	/**
	 * The GPS flag is passed in by the caller because, during a change event, the new value has
	 * not yet been saved.
	 */
	private void requestLocationUpdates(final boolean enableGps) {
		AppState.currentLocation.setLocationUpdateParams(
				enableGps,
				AppState.AppPreferences.get("locationMinRefreshTime", 30),
				AppState.AppPreferences.get("locationMinRefreshDistance", 5));
	}
}
