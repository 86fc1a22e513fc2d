/*
 * Follows a new user's first start under Robolectric, with MyLocationTest's geocoder shadow
 * answering lookups. LauncherActivity sends the user to QuickPreferencesActivity; Back there
 * starts WeatherForecastActivity and marks the location as set. A later launcher start then goes
 * to WeatherForecastActivityLauncher. Other tests check that setup picks units from the geocoded
 * country and that the icon-set preference falls back to 1. AppState and MyLocation hold static
 * state shared by all tests, so freshProcess clears it before each one.
 */
package com.minolor.forecastweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.view.KeyEvent;

import com.minolor.forecastweather.preferences.QuickPreferencesActivity;
import com.minolor.forecastweather.util.DisplaySettings;
import com.minolor.location.LocationList;
import com.minolor.location.MyLocation;
import com.minolor.location.MyLocationTest;
import com.minolor.utilities.PreferencesStore;
import com.minolor.weatherinterface.WeatherForecastActivity;
import com.minolor.weatherinterface.WeatherForecastActivityLauncher;

import java.util.Collections;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** The first start: setup screen once, then the splash and the forecast. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyLocationTest.GeocoderWithAnswer.class)
public class FirstStartTest {

    @Before
    public void freshProcess() {
        // Each test is a new install: no statics left from an earlier one.
        AppState.AppPreferences = null;
        AppState.theme = null;
        AppState.currentLocation = null;
        AppState.widgetRenderer = null;
        // A new empty list replaces the one an earlier test filled, so get(0) checks see only this
        // test's setup.
        MyLocation.locations = new LocationList();
    }

    /**
     * A start may go through the activity or through the application context, so both shadows are
     * checked, the activity first.
     */
    private static Intent startedBy(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstStartGoesThroughSetupAndNextStartToTheSplash() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent setup = startedBy(launcher);
        assertEquals(QuickPreferencesActivity.class.getName(), setup.getComponent().getClassName());
        // The flag is the string "1", not a boolean extra.
        assertEquals("1", setup.getStringExtra("launch_weather_forecast"));
        assertFalse(DisplaySettings.isLocationSet());

        QuickPreferencesActivity quick = Robolectric.buildActivity(QuickPreferencesActivity.class, setup).setup().get();
        // location 0 exists once the setup screen is up
        assertNotNull(MyLocation.locations.get(0));
        // Back is sent straight to onKeyDown as a key-down event; it should both start the
        // forecast and finish the setup screen.
        quick.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent forecast = startedBy(quick);
        assertEquals(WeatherForecastActivity.class.getName(), forecast.getComponent().getClassName());
        assertTrue(quick.isFinishing());
        assertTrue(DisplaySettings.isLocationSet());

        // a new process: the flag is read back from the stored preferences
        AppState.AppPreferences = null;
        Activity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(WeatherForecastActivityLauncher.class.getName(), startedBy(again).getComponent().getClassName());
    }

    @Test
    public void setupTakesTheUnitsOfTheDevicesCountry() {
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions let setup read the fix set below; without them the country would
        // not come from the geocoder.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(40.71);
        fix.setLongitude(-74.01);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        // A fix at 40.71, -74.01 with the current time is stored as the network provider's last
        // known location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Address address = new Address(Locale.US);
        address.setLocality("New York");
        address.setAdminArea("New York");
        address.setCountryCode("US");
        address.setCountryName("United States");
        address.setLatitude(40.71);
        address.setLongitude(-74.01);
        // The geocoder shadow answers each lookup with this single US address.
        MyLocationTest.GeocoderWithAnswer.answer = Collections.singletonList(address);

        // Built directly with the extra that LauncherActivity adds, so the launcher is skipped.
        Intent setup = new Intent(app, QuickPreferencesActivity.class).putExtra("launch_weather_forecast", "1");
        Robolectric.buildActivity(QuickPreferencesActivity.class, setup).setup();

        assertEquals("US", MyLocation.locations.get(0).countryCode);
        // A US country code gives Fahrenheit ("f"), "mph" and the "M/d" date format.
        assertEquals("f", AppState.AppPreferences.getString("temperatureUnit", ""));
        assertEquals("mph", AppState.AppPreferences.getString("windSpeedUnit", ""));
        assertEquals("M/d", AppState.AppPreferences.getString("dailyForecastDateFormat", ""));
    }

    @Test
    public void iconSetIsABundledSetOrAPackSet() {
        // Wraps the app's own preference file, so this test starts with no stored icon set.
        AppState.AppPreferences = new PreferencesStore(RuntimeEnvironment.getApplication(), "com.minolor.forecastweather");
        assertEquals(1, DisplaySettings.getIconSet());
        AppState.AppPreferences.putString("weatherIconsTheme", "9");
        assertEquals(9, DisplaySettings.getIconSet());
        AppState.AppPreferences.putString("weatherIconsTheme", "12");
        // "9" and "23" are kept, but "12" falls back to 1 like a missing value, so only some
        // numbers count as valid sets.
        assertEquals(1, DisplaySettings.getIconSet());
        AppState.AppPreferences.putString("weatherIconsTheme", "23");
        assertEquals(23, DisplaySettings.getIconSet());
        AppState.AppPreferences.putString("weatherIconsTheme", "x");
        // A value that is not a number also gives 1 instead of throwing.
        assertEquals(1, DisplaySettings.getIconSet());
    }
}
