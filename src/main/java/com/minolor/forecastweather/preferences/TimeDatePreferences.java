/*
 * Builds the clock settings screen and shows the chosen next-event date format as a readable name.
 * On newer Android versions it also wires up the calendar selection dialog and an event-period
 * seek bar whose title shows the stored day count. On API level 10 and lower, the three event
 * entries are removed from the screen instead. Date format summaries come from
 * formatDateFormatName, which maps a stored value to the name at the same index in two parallel
 * string arrays.
 */
package com.minolor.forecastweather.preferences;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceScreen;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.seekbarpreference.SeekBarListener;
import com.minolor.seekbarpreference.SeekBarPreference;

public final class TimeDatePreferences extends BasePreferenceFragment implements
		OnPreferenceChangeListener, OnPreferenceClickListener, SeekBarListener {

	private ListPreference nextEventDateFormatPreference;
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences_timedate);

		final Resources res = getResources();
		setToolbarTitle(res.getString(R.string.clock_settings));
		setToolbarNavigationIcon(R.drawable.ic_up);

		nextEventDateFormatPreference = (ListPreference) findPreference("nextEventDateFormat");
		if (nextEventDateFormatPreference != null) {
			nextEventDateFormatPreference.setOnPreferenceChangeListener(this);
			// Show the user's saved preference as the summary
			nextEventDateFormatPreference.setSummary(formatDateFormatName(AppState.AppPreferences.get(
					"nextEventDateFormat", "EEE d")));
		}

		// The event preferences are removed on API level 10 and below ...
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			// A missing category or entry throws here; the exception is printed and the rest of
			// the screen still loads.
			try {
				final PreferenceScreen prefScreen = (PreferenceScreen) findPreference("clockSettingsCategory");
				Preference pref;

				// Remove the event preferences ...
				pref = findPreference("nextEventCalendars");
				prefScreen.removePreference(pref);

				pref = findPreference("excludeWholeDayEvents");
				prefScreen.removePreference(pref);

				pref = findPreference("eventPeriod");
				prefScreen.removePreference(pref);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		} else {
			// These lookups have no null check, so on newer versions the XML must define both
			// keys.
			findPreference("nextEventCalendars").setOnPreferenceClickListener(this);
			((SeekBarPreference) findPreference("eventPeriod")).setUnitLabel(res.getString(R.string.days));
			((SeekBarPreference) findPreference("eventPeriod")).setSeekBarListener(this);
			updateEventPeriodTitle();
		}
	}

	@Override
	public void onSeekBarChanged() {
		// Rebuilds the title from the stored eventPeriod value rather than from the seek bar
		// itself.
		updateEventPeriodTitle();
	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {
		// Show the calendar selection dialog ...
		if (preference.getKey().equals("nextEventCalendars")) {
			final CalendarSelectionDialog frag = new CalendarSelectionDialog();
			frag.show(getFragmentManager(), "");
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
}

	@Override
	public boolean onPreferenceChange(final Preference preference, final Object newValue) {
		// Only the date format key is handled. Returning true lets the framework save the new
		// value once the summary shows it; any other key returns false, and its change is
		// rejected.
		boolean consumed = false;

		// Process the various preference keys used in this fragment ...
		if (preference.getKey().equals("nextEventDateFormat")) {
			nextEventDateFormatPreference.setSummary(formatDateFormatName((String) newValue));
			consumed = true;
		}
		return consumed;
	}

	/**
	 * Static, so it reads resources through AppState.appContext. It returns the name at the index
	 * where the value matches, e.g. the third value gives the third name, so both arrays need the
	 * same order and length. An unmatched value falls back to the first name.
	 */
	private static String formatDateFormatName(final String value) {
		// Look up the display name for the selected date format value ...
		for (int i = 0; i < AppState.appContext.getResources().getStringArray(
				R.array.nextEventDateFormatValues).length; i++) {
			if (AppState.appContext.getResources().getStringArray(R.array.nextEventDateFormatValues)[i]
					.equals(value)) {
				return AppState.appContext.getResources().getStringArray(
						R.array.nextEventDateFormatNames)[i];
			}
		}

		// When no value matches, the first name is returned.
		return AppState.appContext.getResources().getStringArray(R.array.nextEventDateFormatNames)[0];
	}

	private void updateEventPeriodTitle() {
		// Fills the event_trigger pattern with the stored eventPeriod, which defaults to 7 when
		// none is saved.
		final String newTitle = String.format(
				getResources().getString(R.string.event_trigger), AppState.AppPreferences.get(
						"eventPeriod", 7));
		((SeekBarPreference) findPreference("eventPeriod")).setTitle(newTitle);
	}
}
