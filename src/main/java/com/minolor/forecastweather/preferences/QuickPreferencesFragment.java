/*
 * Shows the quick settings screen and keeps it consistent while the user edits it. onCreate loads
 * the preference XML into a named preference file and looks up each preference by key. It attaches
 * this fragment as a click or change listener, writes the current unit labels into the unit
 * summaries and sets the initial enabled states. Later checkbox clicks recompute which dependent
 * preference is enabled, and unit changes refresh their summary. onPause compares the location
 * checkbox with the value read at creation and sends a change to the current location only when
 * the two differ.
 */
package com.minolor.forecastweather.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.weather.util.UnitLookup;
import com.minolor.weatherinterface.AddLocationActivity;

public final class QuickPreferencesFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Opens the location picker when clicked; it is disabled while the device location is in use.
     */
    private Preference selectLocationPreference;
    private ListPreference temperatureUnitPreference;
    private ListPreference pressureUnitPreference;
    private ListPreference visibilityUnitPreference;
    private ListPreference windSpeedUnitPreference;
    private CheckBoxPreference amPmPreference;
    private CheckBoxPreference twentyFourHourPreference;
    private CheckBoxPreference dateInfoPreference;
    private CheckBoxPreference useMyLocationPreference;

    /**
     * The useMyLocation setting as read in onCreate, kept so that onPause can tell whether the
     * user changed it on this screen.
     */
    private boolean useMyLocation = false;

    /**
     * AM/PM display only matters for 12-hour time, so it is enabled exactly when the 24-hour
     * checkbox is unchecked. Any exception, such as a preference missing from the XML, is printed
     * and leaves the enabled state as it was.
     */
    private void updateAmPmEnabled() {
        try {
            amPmPreference.setEnabled(!twentyFourHourPreference.isChecked());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Choosing a location by hand is enabled only while the "use my location" checkbox is
     * unchecked.
     */
    private void updateSelectLocationEnabled() {
        try {
            selectLocationPreference.setEnabled(!useMyLocationPreference.isChecked());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before addPreferencesFromResource so that the loaded preferences read and
        // save their values in this named file rather than the default one.
        getPreferenceManager().setSharedPreferencesName("com.minolor.forecastweather");
        addPreferencesFromResource(R.xml.quick_preferences);

        setToolbarTitle(getResources().getString(R.string.settings_category));
        setToolbarNavigationIcon(R.drawable.ic_up);

        // These lookups are used without a null check, so the keys must exist in quick_preferences
        // or onCreate throws.
        amPmPreference = (CheckBoxPreference) findPreference("displayAmPm");
        twentyFourHourPreference = (CheckBoxPreference) findPreference("display24HourTime");
        twentyFourHourPreference.setOnPreferenceClickListener(this);
        selectLocationPreference = findPreference("selectLocation");
        selectLocationPreference.setOnPreferenceClickListener(this);
        dateInfoPreference = (CheckBoxPreference) findPreference("displayDateInfo");
        dateInfoPreference.setOnPreferenceClickListener(this);

        useMyLocationPreference = (CheckBoxPreference) findPreference("useMyLocation");
        useMyLocationPreference.setOnPreferenceClickListener(this);

        // The unit lists are optional in the XML; a missing one is skipped here and again in the
        // summary setup below.
        windSpeedUnitPreference = (ListPreference) this.findPreference("windSpeedUnit");
        if (windSpeedUnitPreference != null) {
            windSpeedUnitPreference.setOnPreferenceChangeListener(this);
        }
        temperatureUnitPreference = (ListPreference) this.findPreference("temperatureUnit");
        if (temperatureUnitPreference != null) {
            temperatureUnitPreference.setOnPreferenceChangeListener(this);
        }
        pressureUnitPreference = (ListPreference) this.findPreference("pressureUnit");
        if (pressureUnitPreference != null) {
            pressureUnitPreference.setOnPreferenceChangeListener(this);
        }
        visibilityUnitPreference = (ListPreference) this.findPreference("visibilityUnit");
        if (visibilityUnitPreference != null) {
            visibilityUnitPreference.setOnPreferenceChangeListener(this);
        }

        // Defaults to true when the setting has never been saved.
        useMyLocation = AppState.AppPreferences.getBoolean("useMyLocation", true);

        // Each summary shows the label for the saved unit code, falling back to mph, f, mbar and
        // mi when nothing is stored yet.
        if (windSpeedUnitPreference != null)
            windSpeedUnitPreference.setSummary(UnitLookup.getSpeedLabel(AppState.AppPreferences.getString("windSpeedUnit", "mph")));
        if (temperatureUnitPreference != null)
            temperatureUnitPreference.setSummary(UnitLookup.getTemperatureLabel(AppState.AppPreferences.getString("temperatureUnit", "f")));
        if (pressureUnitPreference != null)
            pressureUnitPreference.setSummary(UnitLookup.getPressureLabel(AppState.AppPreferences.getString("pressureUnit", "mbar")));
        if (visibilityUnitPreference != null)
            visibilityUnitPreference.setSummary(UnitLookup.getDistanceLabel(AppState.AppPreferences.getString("visibilityUnit", "mi")));

        // Sets the initial enabled states from the checkboxes' saved values, because the click
        // handlers only run on later changes.
        updateAmPmEnabled();

        updateSelectLocationEnabled();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onPause() {

        try {

            // Only a real change is sent, so opening and closing the screen without touching the
            // checkbox leaves the current location alone; this runs before super.onPause.
            if (useMyLocation != useMyLocationPreference.isChecked())
                AppState.currentLocation.setUseMyLocation(useMyLocationPreference.isChecked(), "QuickPreferencesActivity");

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onPause();
    }

    /**
     * Returning true lets Android store the new value. Only the four unit keys are accepted, and
     * each gets the label for the chosen code as its summary. Any other key returns false, and its
     * change is discarded.
     */
    @Override
    public final boolean onPreferenceChange(Preference pref, Object newVal) {

        boolean handled = false;

        String stringValue;

        if (pref.getKey().equals("windSpeedUnit")) {
            // ListPreference values are strings, so the cast holds for these keys.
            stringValue = (String) newVal;
            windSpeedUnitPreference.setSummary(UnitLookup.getSpeedLabel(stringValue));
            handled = true;
        } else if (pref.getKey().equals("temperatureUnit")) {
            stringValue = (String) newVal;
            temperatureUnitPreference.setSummary(UnitLookup.getTemperatureLabel(stringValue));
            handled = true;
        } else if (pref.getKey().equals("visibilityUnit")) {
            stringValue = (String) newVal;
            visibilityUnitPreference.setSummary(UnitLookup.getDistanceLabel(stringValue));
            handled = true;
        } else if (pref.getKey().equals("pressureUnit")) {
            stringValue = (String) newVal;
            pressureUnitPreference.setSummary(UnitLookup.getPressureLabel(stringValue));
            handled = true;
        }

        return handled;
    }

    /**
     * Runs after the checkbox has toggled its own state; the helpers read isChecked when
     * called.
     */
    @Override
    public final boolean onPreferenceClick(final Preference pref) {

        try {

            if (pref.getKey().equals("useMyLocation")) {

                updateSelectLocationEnabled();

            } else if (pref.getKey().equals("selectLocation")) {

                try {
                    // Opens the location picker with the "p_add_to_ml" extra set to "0"; the
                    // result comes back under request code 100.
                    Intent i = new Intent(getActivity(), AddLocationActivity.class);
                    i.putExtra("p_add_to_ml", "0");
                    startActivityForResult(i, 100);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else if (pref.getKey().equals("display24HourTime")) {

                updateAmPmEnabled();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Returning false lets the click go on to onPreferenceTreeClick; the checkbox has already
        // toggled and saved by now.
        return false;
    }

    /**
     * Passes the click on to the base class but always reports it as unhandled, whatever the base
     * class returns.
     */
    @Override
    public final boolean onPreferenceTreeClick(final android.preference.PreferenceScreen preferenceScreen, final Preference preference) {
        super.onPreferenceTreeClick(preferenceScreen, preference);

        return false;
    }

}
