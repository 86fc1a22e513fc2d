/*
 * Opens the weather icon chooser with or without do_not_save_to_prefs and checks where the picked
 * set goes. setUp points AppState at the application and a preferences store. pick() opens the
 * screen, requires nine rows, clicks one and expects an OK result and a closing screen. The
 * returned id is one more than the row: row 2 gives "3", and row 4 gives "5".
 */
package com.minolor.forecastweather.skinning.weathericons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.skinning.themes.WallpaperManagerShadow;
import com.minolor.utilities.PreferencesStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The weather icon chooser lists the bundled sets; from the settings it stores the pick as
 * weatherIconsTheme, for the custom theme editor it only hands it back as the String "theme".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperManagerShadow.class)
public class WeatherIconsThemeSelectionTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.AppPreferences = new PreferencesStore(app, "com.minolor.forecastweather");
    }

    private WeatherIconsThemeSelectionActivity pick(Intent intent, int position) {
        WeatherIconsThemeSelectionActivity screen = Robolectric.buildActivity(WeatherIconsThemeSelectionActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list);
        // Both modes must list the same nine sets.
        assertEquals(9, list.getAdapter().getCount());
        shadowOf(list).performItemClick(position);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return screen;
    }

    @Test
    public void fromSettingsSavesPref() {
        WeatherIconsThemeSelectionActivity screen = pick(new Intent(app, WeatherIconsThemeSelectionActivity.class), 2);
        // From the settings the pick is stored and also returned.
        assertEquals("3", AppState.AppPreferences.getString("weatherIconsTheme", ""));
        assertEquals("3", shadowOf(screen).getResultIntent().getStringExtra("theme"));
    }

    @Test
    public void fromCustomEditorOnlyReturnsTheme() {
        Intent intent = new Intent(app, WeatherIconsThemeSelectionActivity.class).putExtra("do_not_save_to_prefs", "true");
        WeatherIconsThemeSelectionActivity screen = pick(intent, 4);
        assertEquals("5", shadowOf(screen).getResultIntent().getStringExtra("theme"));
        // In editor mode the preference is not written, so the lookup gives back its default.
        assertEquals("", AppState.AppPreferences.getString("weatherIconsTheme", ""));
    }
}
