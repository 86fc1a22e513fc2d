/*
 * Drives CustomThemeActivity as a user would, through the colour picker dialogs, the chooser
 * screens and the toggles, then checks what OK writes to the theme slot "theme_data_031" and to
 * preferences. setUp seeds AppState's context, preferences and the packaged skin theme before the
 * editor is built. Choosers are not started by the system: choose builds the started activity
 * itself, clicks a list row and hands its result back to the editor through receiveResult. The
 * second test clears those statics and recreates the editor from a saved-state bundle.
 */
package com.minolor.forecastweather.skinning.customize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.app.ColorPickerIds;
import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.skinning.batteryicons.BatteryIconsThemeSelectionActivity;
import com.minolor.forecastweather.skinning.themes.ThemeData;
import com.minolor.forecastweather.skinning.themes.ThemeUtils;
import com.minolor.utilities.PreferencesStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The custom theme editor as a user drives it: colours through the colour picker, the font, icon
 * and battery choosers (their results come back to the editor), alignment; OK saves it all.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomThemeEditorTest {

    /**
     * The editor under test, already taken through create, start and resume by setup().
     */
    private CustomThemeActivity editor;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.AppPreferences = new PreferencesStore(app, "com.minolor.forecastweather");
        // The theme loaded from the app's own package is the editor's starting point; the first
        // asserts below show its time colour is FFFFFF and its background 000000.
        AppState.theme = ThemeUtils.loadSkinTheme(app, app.getPackageName());
        editor = Robolectric.buildActivity(CustomThemeActivity.class).setup().get();
    }

    /** Opens the picker of that colour row, reads the colour it starts from, types a new one, OK. */
    private String pickColor(int row, String hex) {
        // The row click opens the picker AlertDialog and the hex button opens a second dialog on
        // top, so getLatestDialog is read right after each click to get the right one.
        editor.findViewById(row).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.findViewById(ColorPickerIds.hexButton).performClick();
        Dialog hexDialog = ShadowDialog.getLatestDialog();
        EditText field = (EditText) hexDialog.findViewById(ColorPickerIds.hexEditText);
        // The hex field starts at the row's current colour as six digits without alpha, e.g.
        // "FFFFFF" for the time colour.
        String startColor = field.getText().toString();
        field.setText(hex);
        // Apply sets the picker's colour; only the picker's positive button hands it back to the
        // editor row.
        hexDialog.findViewById(ColorPickerIds.hexApplyButton).performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return startColor;
    }

    /**
     * Taps a chooser row of the editor, picks row N in the chooser and hands its result back; an
     * overlaid chooser is paused and resumed first, as under another screen.
     */
    private ShadowActivity.IntentForResult choose(int row, int pick, boolean overlaid) throws Exception {
        editor.findViewById(row).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        // The extra must be the string "true", not a boolean, for this check to pass.
        assertEquals("true", started.intent.getStringExtra("do_not_save_to_prefs"));
        // The chooser class comes from the started intent's component and is built with that same
        // intent.
        Class<? extends Activity> c = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, started.intent).setup();
        Activity chooser = controller.get();
        // An overlaid chooser is paused and resumed before the pick, to cover its resume path.
        if (overlaid)
            controller.pause().resume();
        shadowOf((ListView) chooser.findViewById(R.id.list)).performItemClick(pick);
        // The pick must finish the chooser; it is then destroyed, and its result code and data go
        // back to the editor against the original intent.
        assertTrue(chooser.isFinishing());
        controller.pause().stop().destroy();
        shadowOf(editor).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        return started;
    }

    @Test
    public void editedThemeIsSaved() throws Exception {
        // pickColor returns the colour the picker started from, which confirms the loaded skin's
        // starting colours.
        assertEquals("FFFFFF", pickColor(R.id.btnTimeColor, "FFEB3B"));
        assertEquals("000000", pickColor(R.id.btnBackgroundColor, "1A237E"));
        pickColor(R.id.btnTextColor, "80DEEA");
        pickColor(R.id.btnBorderColor, "D50000");
        // Picks: font row 2, weather icons row 3, app icons row 3, battery row 1; the last two
        // choosers go through pause and resume.
        choose(R.id.timeFontLayout, 2, false);
        choose(R.id.weatherIconsLayout, 3, false);
        choose(R.id.appIconsLayout, 3, true);
        ShadowActivity.IntentForResult battery = choose(R.id.batteryIconsLayout, 1, true);
        assertEquals(BatteryIconsThemeSelectionActivity.class.getName(), battery.intent.getComponent().getClassName());
        editor.findViewById(R.id.imgRadioRight).performClick();
        editor.findViewById(R.id.timeBorderLayout).performClick();

        // Before OK the weather icon choice is not in preferences yet; it appears only once OK
        // saves.
        assertEquals("", AppState.AppPreferences.getString("weatherIconsTheme", ""));
        editor.findViewById(R.id.btnOk).performClick();

        // Picked colours come back with full alpha, e.g. FFEB3B as 0xFFFFEB3B; the text colour
        // lands in locationColor and the border colour in timeStrokeColor.
        ThemeData saved = ThemeUtils.loadSavedTheme("theme_data_031");
        assertEquals(999, saved.skinId);
        assertEquals(0xFFFFEB3B, saved.timeColor);
        assertEquals(0xFF80DEEA, saved.locationColor);
        assertEquals(0xFFD50000, saved.timeStrokeColor);
        assertEquals("clockopia.ttf", saved.fontName);
        assertEquals(3, saved.iconSet);
        assertEquals(2, saved.style);
        assertEquals("4", AppState.AppPreferences.getString("weatherIconsTheme", ""));
        assertTrue(AppState.AppPreferences.getBoolean("draw_time_stroke", false));
        // The background colour has no field of its own: it is the first caret-separated custom
        // option, written in decimal.
        String[] options = saved.customOptions.split("\\^");
        assertEquals("" + 0xFF1A237E, options[0]);
        assertEquals("1", options[8]);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void theEditorComesBackAfterTheProcessWasKilled() {
        // Saves the current theme to the slot so there is something to restore, then nulls the
        // statics a new process would not have.
        ThemeUtils.saveThemeData(AppState.theme, "theme_data_031");
        AppState.AppPreferences = null;
        AppState.theme = null;
        AppState.widgetRenderer = null;
        // Passing a Bundle to setup creates the activity as from saved state, with no setUp-style
        // seeding of AppState.
        CustomThemeActivity restored = Robolectric.buildActivity(CustomThemeActivity.class).setup(new android.os.Bundle()).get();
        // The theme is rebuilt from the saved slot rather than left null, and the OK button is
        // shown.
        assertEquals(ThemeUtils.loadSavedTheme("theme_data_031").timeColor, AppState.theme.timeColor);
        assertEquals(android.view.View.VISIBLE, restored.findViewById(R.id.btnOk).getVisibility());
    }
}
