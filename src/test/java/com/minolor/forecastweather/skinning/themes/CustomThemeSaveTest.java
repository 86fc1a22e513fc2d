/*
 * Checks both ends of the custom theme path. The first test opens the editor on a ThemeData whose
 * customOptions hold a caret-separated option list. The second reads the bundled skin when nothing
 * was saved. setUp points AppState at the application and a preferences store and clears the
 * current theme, so neither test sees the other's theme.
 */
package com.minolor.forecastweather.skinning.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.skinning.customize.CustomThemeActivity;
import com.minolor.utilities.PreferencesStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The custom theme editor's OK saves a ThemeData that, read back from "theme_data_031", holds its
 * values in the fields the widgets read; with nothing saved the widgets fall back to skin 01.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperManagerShadow.class)
public class CustomThemeSaveTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.AppPreferences = new PreferencesStore(app, "com.minolor.forecastweather");
        AppState.theme = null;
    }

    @Test
    public void customThemeReachesWidgetFields() {
        // Pure red, green and blue keep the three colours apart, so each assertion shows which
        // option landed in which field.
        int timeColor = 0xFFFF0000, textColor = 0xFF00FF00, borderColor = 0xFF0000FF;
        ThemeData current = new ThemeData();
        // background, transparency, time, text, font, weather icons 3, app icons 2, right (1),
        // battery 0, time shadow, time border, stroke 6, border colour, no text shadow
        current.customOptions = Color.BLACK + "^200^" + timeColor + "^" + textColor + "^custom1^3^2^1^0^1^1^6^" + borderColor + "^0";
        // Set before the editor is built, so the screen starts from these options.
        AppState.theme = current;

        CustomThemeActivity editor = Robolectric.buildActivity(CustomThemeActivity.class).setup().get();
        editor.findViewById(R.id.btnOk).performClick();

        // Clearing the in-memory theme makes the checks below read what was stored under
        // theme_data_031, not the object the editor left behind.
        AppState.theme = null;
        ThemeData saved = ThemeUtils.loadSavedTheme("theme_data_031");
        // 999 is the id the saved custom theme carries, against 1 for skin 01 in the next test.
        assertEquals(999, saved.skinId);
        assertEquals(2, saved.style);
        assertEquals(2, saved.iconSet);
        assertEquals(timeColor, saved.timeColor);
        // The single time colour also fills amPmColor, and the border colour with stroke 6 becomes
        // the time stroke colour and width.
        assertEquals(timeColor, saved.amPmColor);
        assertEquals(borderColor, saved.timeStrokeColor);
        assertEquals(6, saved.timeStrokeWidth);
        for (int color : new int[] { saved.dateColor, saved.locationColor, saved.temperatureColor, saved.weatherConditionColor,
                saved.hiLoColor, saved.windSpeedColor, saved.humidityColor, saved.systemInfoColor, saved.nextEventColor }) {
            assertEquals(textColor, color);
        }
        // The font option custom1 reads back as the thin Roboto face with the font locked.
        assertTrue(saved.isRobotoThin());
        assertTrue(saved.isFontLocked());
        // Weather icon set 3 from the options is also written to the weatherIconsTheme preference.
        assertEquals("3", AppState.AppPreferences.getString("weatherIconsTheme", ""));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void nothingSavedFallsBackToSkin01() {
        // A null from the lookup is the case where nothing was stored; the skin below is read
        // straight from the app package.
        assertNull(ThemeUtils.loadSavedTheme("theme_data_031"));

        ThemeData skin = ThemeUtils.loadSkinTheme(app, app.getPackageName());
        assertEquals(1, skin.skinId);
        assertEquals(1, skin.style);
        assertEquals("skin_01", skin.skinName);
        assertEquals("roboto-thin.ttf", skin.fontName);
        assertEquals(56, skin.fontSize);
        assertEquals(Color.WHITE, skin.timeColor);
        assertEquals(Color.BLACK, skin.timeStrokeColor);
        assertEquals(0xFFFFD54F, skin.nextAlarmColor);
        assertEquals(R.drawable.skin_01_back, skin.getBackgroundRes(app));
    }
}
