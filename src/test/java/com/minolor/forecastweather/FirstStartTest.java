package com.minolor.forecastweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.minolor.forecastweather.preferences.QuickPreferencesActivity;
import com.minolor.forecastweather.util.DisplaySettings;
import com.minolor.location.LocationList;
import com.minolor.location.MyLocation;
import com.minolor.utilities.PreferencesStore;
import com.minolor.weatherinterface.WeatherForecastActivity;
import com.minolor.weatherinterface.WeatherForecastActivityLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first start: setup screen once, then the splash and the forecast. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Before
    public void freshProcess() {
        // Each test is a new install: no statics left from an earlier one.
        AppState.AppPreferences = null;
        AppState.DisplaySettings = null;
        AppState.currentLocation = null;
        AppState.weatherCache = null;
        MyLocation.locations = new LocationList();
    }

    private static Intent startedBy(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstStartGoesThroughSetupAndNextStartToTheSplash() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent setup = startedBy(launcher);
        assertEquals(QuickPreferencesActivity.class.getName(), setup.getComponent().getClassName());
        assertEquals("1", setup.getStringExtra("launch_weather_forecast"));
        assertFalse(DisplaySettings.isLocationSet());

        QuickPreferencesActivity quick = Robolectric.buildActivity(QuickPreferencesActivity.class, setup).setup().get();
        // location 0 exists once the setup screen is up
        assertNotNull(MyLocation.locations.get(0));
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
    public void iconSetIsABundledSetOrAPackSet() {
        AppState.AppPreferences = new PreferencesStore(RuntimeEnvironment.getApplication(), "com.minolor.forecastweather");
        assertEquals(1, DisplaySettings.getIconSet());
        AppState.AppPreferences.putString("weatherIconsTheme", "9");
        assertEquals(9, DisplaySettings.getIconSet());
        AppState.AppPreferences.putString("weatherIconsTheme", "12");
        assertEquals(1, DisplaySettings.getIconSet());
        AppState.AppPreferences.putString("weatherIconsTheme", "23");
        assertEquals(23, DisplaySettings.getIconSet());
        AppState.AppPreferences.putString("weatherIconsTheme", "x");
        assertEquals(1, DisplaySettings.getIconSet());
    }
}
