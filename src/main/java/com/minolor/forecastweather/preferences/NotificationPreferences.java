/*
 * Builds the notification settings screen and acts on its changes. Switching the forecast
 * notification shows or cancels it, and switching the hour sound starts or stops the hourly
 * alarms. Editing the hour-sound start or end time stores the value here and refreshes both time
 * summaries. updateHourSoundSummaries reads the stored times through parseHour and shows only the
 * hour, in 12- or 24-hour form according to display24HourTime. Tapping the weather alert
 * conditions entry opens a dialog fragment.
 */
package com.minolor.forecastweather.preferences;

import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.receivers.HourAlarmScheduler;
import com.minolor.forecastweather.receivers.WeatherUpdateReceiver;
import com.minolor.timepickerpreference.TimePreference;
import com.minolor.utilities.NotificationHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class NotificationPreferences extends BasePreferenceFragment implements
		OnPreferenceChangeListener, OnPreferenceClickListener {

	private CheckBoxPreference weatherForecastPreference;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences_notifications);

		// Show the screen title and navigation icon ...
		final Resources res = getResources();
		setToolbarTitle(res.getString(R.string.notification_settings));
		setToolbarNavigationIcon(R.drawable.ic_up);

		// The following preferences need to respond to changes
		weatherForecastPreference = (CheckBoxPreference) findPreference("displayWeatherForecastNotification");
		// Unlike the hour-sound check box, this lookup has no null check, so the XML resource must
		// define this key.
		weatherForecastPreference.setOnPreferenceChangeListener(this);

		final CheckBoxPreference playHourSoundPreference = (CheckBoxPreference) findPreference("playHourSound");
		if (playHourSoundPreference != null) {
			playHourSoundPreference.setOnPreferenceChangeListener(this);
		}
		((TimePreference) findPreference("hourSoundStartTime")).setOnPreferenceChangeListener(this);
		((TimePreference) findPreference("hourSoundEndTime")).setOnPreferenceChangeListener(this);
		// The summaries are filled once here from the stored values, and again after each time
		// change in onPreferenceChange.
		updateHourSoundSummaries();

		findPreference("weatherAlertConditions").setOnPreferenceClickListener(this);
		findPreference("displayWeatherForecastNotification").setOnPreferenceChangeListener(this);

	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {
		// Show the weather alert conditions dialog ...
		if (preference.getKey().equals("weatherAlertConditions")) {
			final WeatherAlertsDialogFragment frag = new WeatherAlertsDialogFragment();
			frag.show(getFragmentManager(), "");
		}
		// Returning false also leaves the click to the framework's default handling.
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPreferenceChange(final Preference preference, final Object newValue) {
		// The result tells the framework whether to persist newValue: true for the two check
		// boxes, and false for the time keys and for any key not listed.
		boolean changed = true;
		// --------------------------------------------------
		// Boolean preferences
		// --------------------------------------------------
		if (preference.getKey().equals("displayWeatherForecastNotification")) {
			if (!(Boolean) newValue) {
				// If we're switching OFF, cancel the existing notification.
				NotificationHelper.cancelNotification(getActivity());
			} else {
				// If we're switching ON, create and display the notification ...
				AppState.AppPreferences.set("displayWeatherForecastNotification", true);
				// The flag is stored before the notification is shown because the framework only
				// persists newValue after this listener returns true.
				WeatherUpdateReceiver.showWeatherNotification(getActivity());
			}
		} else if (preference.getKey().equals("playHourSound")) {
			if (!(Boolean) newValue) {
				// If we're switching OFF, cancel the hourly alarms.
				HourAlarmScheduler.stopAlarm(getActivity());
			} else {
				// If we're switching ON, schedule the alarms ...
				HourAlarmScheduler.startAlarm(getActivity());
			}
		} else {
			// Time values are written here directly and changed is set to false below, so the
			// framework does not save them again; the summaries are then rebuilt from the stored
			// strings.
			if (preference.getKey().equals("hourSoundStartTime")) {
				AppState.AppPreferences.set("hourSoundStartTime", (String) newValue);
				updateHourSoundSummaries();
			} else if (preference.getKey().equals("hourSoundEndTime")) {
				AppState.AppPreferences.set("hourSoundEndTime", (String) newValue);
				updateHourSoundSummaries();
			}
			// The time values are saved above
			changed = false;
		}

		return changed;
	}

	private void updateHourSoundSummaries() {
		// Set the time displays / summaries for the hour sound from / to times ...
		final Calendar cal = Calendar.getInstance();
		// Minutes and seconds are zeroed because only the hour is parsed, so a stored "7:30" is
		// shown as "7:00 AM" or "7:00".
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		String formatString;
		if (AppState.AppPreferences.get("display24HourTime", false))
			formatString = "H:mm";
		else
			formatString = "h:mm a";
		final SimpleDateFormat formatter = new SimpleDateFormat(formatString);

		// Start time
		cal.set(Calendar.HOUR_OF_DAY, parseHour(AppState.AppPreferences.get("hourSoundStartTime", "7:0")));
		((TimePreference) findPreference("hourSoundStartTime")).setSummary(formatter.format(cal.getTime()));

		// End time
		cal.set(Calendar.HOUR_OF_DAY, parseHour(AppState.AppPreferences.get("hourSoundEndTime", "23:0")));
		((TimePreference) findPreference("hourSoundEndTime")).setSummary(formatter.format(cal.getTime()));
	}

	/**
	 * Returns the text before the first colon as an integer, e.g. "23:0" gives 23; a non-numeric
	 * hour such as "x:15", or an empty string, leaves 0, which shows as midnight.
	 */
	private int parseHour(final String rawValue) {
		int result = 0;

		final String[] parts = rawValue.split(":");
		try {
			result = Integer.parseInt(parts[0]);
		} catch (final NumberFormatException nfe) {
			// Do nothing here ...
		}

		return result;
	}
}
