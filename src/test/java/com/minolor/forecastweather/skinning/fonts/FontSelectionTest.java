/*
 * Runs the font chooser in two modes and checks where the picked font ends up. setUp gives every
 * run a fresh AppState with a preferences store and the bundled skin theme. pick() opens the
 * screen with the given intent, checks the row count, clicks one row, requires an OK result and
 * then tears the screen down. With a plain intent, row 5 of the eight-row list gives
 * roboto-light.ttf in the result, in AppState.theme and in the saved theme. With
 * do_not_save_to_prefs, row 8 of the nine-row list gives custom1 in the result only.
 */
package com.minolor.forecastweather.skinning.fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.skinning.themes.ThemeUtils;
import com.minolor.utilities.PreferencesStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The clock font chooser: from the appearance settings the pick goes into the widget theme; for
 * the custom theme editor it is only handed back, and the two-typeface "custom1" is offered there only.
 */
@RunWith(RobolectricTestRunner.class)
public class FontSelectionTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.AppPreferences = new PreferencesStore(app, "com.minolor.forecastweather");
        // The skin theme read from the app package starts with roboto-thin.ttf, which the
        // editor-mode test expects to find unchanged afterwards.
        AppState.theme = ThemeUtils.loadSkinTheme(app, app.getPackageName());
        // The list and adapter are static, so they are cleared to make each run build its list
        // from its own intent rather than reuse one with the other mode's row count.
        FontSelectionActivity.fontList = null;
        FontSelectionActivity.fontAdapter = null;
    }

    private FontSelectionActivity pick(Intent intent, int fonts, int position) {
        ActivityController<FontSelectionActivity> controller = Robolectric.buildActivity(FontSelectionActivity.class, intent).setup();
        FontSelectionActivity screen = controller.get();
        ListView list = (ListView) screen.findViewById(R.id.list);
        assertEquals(fonts, list.getAdapter().getCount());
        shadowOf(list).performItemClick(position);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The rest of the lifecycle runs before the caller's checks, so anything the screen does
        // while closing has already happened.
        controller.pause().stop().destroy();
        return screen;
    }

    @Test
    public void fromSettingsSavesFontInTheme() {
        FontSelectionActivity screen = pick(new Intent(app, FontSelectionActivity.class), 8, 5);
        assertEquals("roboto-light.ttf", shadowOf(screen).getResultIntent().getStringExtra("font"));
        assertEquals("roboto-light.ttf", AppState.theme.fontName);
        assertEquals("roboto-light.ttf", ThemeUtils.loadSavedTheme("theme_data_031").fontName);
    }

    @Test
    public void forEditorOnlyReturnsFont() {
        Intent intent = new Intent(app, FontSelectionActivity.class).putExtra("do_not_save_to_prefs", "true");
        FontSelectionActivity screen = pick(intent, 9, 8);
        assertEquals("custom1", shadowOf(screen).getResultIntent().getStringExtra("font"));
        assertEquals("roboto-thin.ttf", AppState.theme.fontName);
        assertEquals(null, ThemeUtils.loadSavedTheme("theme_data_031"));
    }
}
