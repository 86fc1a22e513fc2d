/*
 * Drives QuickPreferencesActivity as it runs on a first start. One location is placed in
 * MyLocation.locations before launch, and the tests check the unit and date-format preferences
 * derived from its country code. They then work the preference list by tapping rows by key and
 * read the stored results through AppState.AppPreferences. freshInstall must run before open,
 * because open appends to the location list and the activity reads static AppState fields and
 * shared preferences left behind by earlier runs.
 */
package com.minolor.forecastweather.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.location.LocationList;
import com.minolor.location.LocationRecord;
import com.minolor.location.MyLocation;
import com.minolor.weather.util.UnitLookup;
import com.minolor.weatherinterface.AddLocationActivity;
import com.minolor.weatherinterface.WeatherForecastActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The first-start screen: units from location 0's country, clock and location choices, done opens the forecast. */
@RunWith(RobolectricTestRunner.class)
public class QuickSetupTest {
    /**
     * The controller is kept so the same activity can later be recreated and paused.
     */
    private ActivityController<QuickPreferencesActivity> controller;
    private QuickPreferencesActivity activity;

    @Before
    public void freshInstall() {
        // These static fields are cleared so that each test starts as a first run, whatever
        // earlier tests left behind.
        AppState.AppPreferences = null;
        AppState.theme = null;
        AppState.currentLocation = null;
        AppState.widgetRenderer = null;
        MyLocation.locations = new LocationList();
        // commit writes synchronously, so the cleared preferences are in place before the activity
        // reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.minolor.forecastweather", 0).edit().clear().commit();
    }

    private void open(String countryCode, String countryName) {
        LocationRecord here = new LocationRecord();
        here.countryCode = countryCode;
        here.countryName = countryName;
        // The location must be in the list before the activity is built, since its units are
        // derived at startup.
        MyLocation.locations.add(here);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), QuickPreferencesActivity.class)
                .putExtra("launch_weather_forecast", "1");
        controller = Robolectric.buildActivity(QuickPreferencesActivity.class, in).setup();
        activity = controller.get();
        // Idling runs tasks posted during setup, so the fragment and its preferences are ready
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BasePreferenceFragment page() {
        return (BasePreferenceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Rows are found through the adapter, because the list can also hold items that are not keyed
     * preferences. The idle lets the click handlers and any dialog finish, and a key with no row
     * fails the test.
     */
    private void tap(String key) {
        ListView list = (ListView) page().getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /**
     * This reads from AppState.AppPreferences, so it only works after open has let the activity
     * set that field. A missing key reads as an empty string.
     */
    private String pref(String key) {
        return AppState.AppPreferences.getString(key, "");
    }

    @Test
    public void setupTakesUnitsFromTheCountryAndDoneOpensTheForecast() {
        open("GB", "United Kingdom");
        assertEquals("c", pref("temperatureUnit"));
        assertEquals("mph", pref("windSpeedUnit"));
        assertEquals("hpa", pref("pressureUnit"));
        assertEquals("d/M", pref("dailyForecastDateFormat"));
        assertEquals(UnitLookup.getTemperatureLabel("c"), page().findPreference("temperatureUnit").getSummary());

        tap("display24HourTime");
        assertFalse("AM/PM only for the 12-hour clock", page().findPreference("displayAmPm").isEnabled());
        // This tap switches useMyLocation off, which the final asserts confirm, and that enables
        // selectLocation.
        tap("useMyLocation");
        assertTrue(page().findPreference("selectLocation").isEnabled());
        tap("selectLocation");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AddLocationActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("0", pick.getStringExtra("p_add_to_ml"));

        tap("temperatureUnit");
        // The tap opens a list dialog. Item 0 is the Fahrenheit choice, as the following assert
        // shows.
        ListView choices = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("f", pref("temperatureUnit"));
        // After the simulated process death, the recreated screen must read back the stored "f"
        // rather than derive "c" again from the GB country.
        AppState.AppPreferences = null; // and the process was killed meanwhile
        controller.recreate();
        activity = controller.get();
        assertEquals("a rotation keeps the chosen unit", "f", pref("temperatureUnit"));
        assertEquals(UnitLookup.getTemperatureLabel("f"), page().findPreference("temperatureUnit").getSummary());

        // The stored choices are asserted only after pause, once the back key has finished the
        // activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        controller.pause();
        assertTrue(AppState.AppPreferences.getBoolean("display24HourTime", false));
        assertTrue(AppState.AppPreferences.getBoolean("locationInitialized", false));
        assertFalse(AppState.AppPreferences.getBoolean("useMyLocation", true));
        assertEquals(WeatherForecastActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void usUnitsForAnAmericanPlaceAndMetricElsewhere() {
        open("US", "United States");
        assertEquals("f", pref("temperatureUnit"));
        assertEquals("mi", pref("visibilityUnit"));
        assertEquals("mbar", pref("pressureUnit"));
        assertEquals("M/d", pref("dailyForecastDateFormat"));
        // Calling freshInstall resets the location list, the statics and the preferences, so the
        // Norway location is at position 0 again instead of following the US entry.
        freshInstall();
        open("NO", "Norway");
        assertEquals("c", pref("temperatureUnit"));
        assertEquals("km", pref("visibilityUnit"));
        assertEquals("kmph", pref("windSpeedUnit"));
    }
}
