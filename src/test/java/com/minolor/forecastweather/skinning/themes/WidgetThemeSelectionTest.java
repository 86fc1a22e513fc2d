/*
 * Opens the widget theme screen for the app's own package and checks each kind of row. The list
 * must show three skins and the custom row in order. A tap on skin 2 must write the theme
 * preference, the current theme and the saved theme, then close. A tap on skin 101 must copy its
 * background into the skins folder behind a progress dialog before closing. A tap on the last row
 * must start CustomThemeActivity.
 */
package com.minolor.forecastweather.skinning.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.helpers.DebugLog;
import com.minolor.forecastweather.skinning.customize.CustomThemeActivity;
import com.minolor.utilities.PreferencesStore;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The widget theme screen lists the skins of skinArray; a skin row applies that skin, the custom
 * row (99) opens the editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperManagerShadow.class)
public class WidgetThemeSelectionTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.AppPreferences = new PreferencesStore(app, "com.minolor.forecastweather");
        // The current theme is cleared so each test sees only the theme its own tap sets.
        AppState.theme = null;
    }

    private static String rowTitle(ListView list, int position) {
        // A row is built straight from the adapter with no view to recycle, so its title can be
        // read without laying out or scrolling the list.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.txtDescription)).getText().toString();
    }

    private WidgetThemeSelectionActivity open() {
        // The package_name extra names the package whose skins are listed; here it is the app
        // itself.
        return Robolectric.buildActivity(WidgetThemeSelectionActivity.class,
                new Intent(app, WidgetThemeSelectionActivity.class).putExtra("package_name", app.getPackageName())).setup().get();
    }

    @Test
    public void listsSkinArrayAndAppliesPickedSkin() {
        WidgetThemeSelectionActivity screen = open();
        ListView list = screen.getListView();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Clear", rowTitle(list, 0));
        assertEquals("Clear, centred", rowTitle(list, 1));
        assertEquals("Dark red", rowTitle(list, 2));
        assertEquals(app.getString(R.string.cw_title), rowTitle(list, 3));
        View row = list.getAdapter().getView(0, null, list);
        assertNotNull(((ImageView) row.findViewById(R.id.imgPreview)).getDrawable());

        shadowOf(list).performItemClick(1);

        // Row 1 is skin 2: its id goes into the theme preference as the string "2" and into
        // AppState.theme, and the saved theme carries the name skin_02.
        assertEquals("2", AppState.AppPreferences.getString("theme", ""));
        assertEquals(2, AppState.theme.skinId);
        assertEquals(2, AppState.theme.style);
        assertEquals("skin_02", ThemeUtils.loadSavedTheme("theme_data_031").skinName);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void skinAbove100IsCopiedToSkinsFolderThenScreenCloses() throws Exception {
        File copied = new File(DebugLog.getSkinsDirectory(), "skin_101_back.png");
        // Deleted first so that a non-empty file afterwards proves this run copied it.
        copied.delete();
        WidgetThemeSelectionActivity screen = open();
        shadowOf(screen.getListView()).performItemClick(2);

        assertEquals(101, AppState.theme.skinId);
        // Right after the tap the copy is still under way: the dialog is up and the screen stays
        // open.
        assertTrue(screen.progressDialog.isShowing());
        assertFalse(screen.isFinishing());
        // Up to 100 rounds of idling plus 20 ms sleeps, about 2 seconds, give work done off the
        // main thread time to post its result back and close the screen.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertTrue(copied.length() > 0);
        assertFalse(screen.progressDialog.isShowing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void customRowOpensEditor() {
        WidgetThemeSelectionActivity screen = open();
        shadowOf(screen.getListView()).performItemClick(3);

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(CustomThemeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
