/*
 * Drives the theme packages screen under Robolectric and checks what a tap on each of its two rows
 * starts. open() builds the screen and checks the row count. Row 0 must start
 * WidgetThemeSelectionActivity for the app's own package name and close the screen. Row 1 must
 * show the download message; once its positive button is pressed and the main looper drained, it
 * must start a market VIEW intent for the pack and close.
 */
package com.minolor.forecastweather.skinning.externalthemes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.minolor.forecastweather.R;
import com.minolor.forecastweather.skinning.themes.WidgetThemeSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The theme packages list: an installed package opens the widget themes of that package, one not
 * installed offers its download.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalThemeSelectionTest {

    /**
     * Both tests rely on the list holding exactly two rows, so a changed package list fails here
     * before any click.
     */
    private ListView open() {
        ExternalThemeSelectionActivity screen = Robolectric.buildActivity(ExternalThemeSelectionActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        return list;
    }

    @Test
    public void installedPackageOpensItsThemes() {
        Application app = RuntimeEnvironment.getApplication();
        ListView list = open();
        // The list's context is the activity itself, so the screen is reached through the view
        // that open() returned.
        ExternalThemeSelectionActivity screen = (ExternalThemeSelectionActivity) list.getContext();
        shadowOf(list).performItemClick(0);

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(WidgetThemeSelectionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(app.getPackageName(), started.getStringExtra("package_name"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void missingPackageOffersDownload() {
        ListView list = open();
        ExternalThemeSelectionActivity screen = (ExternalThemeSelectionActivity) list.getContext();
        shadowOf(list).performItemClick(1);

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.msg_download_theme), shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers a button's listener through a handler message, so the main looper
        // is drained before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.minolor.forecastweather.skins.pack01", started.getDataString());
        assertTrue(screen.isFinishing());
    }
}
