package com.minolor.forecastweather.skinning;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.WidgetUpdater2;
import com.minolor.forecastweather.Widget_4x2;
import com.minolor.forecastweather.skinning.themes.WidgetThemeSelectionActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Scratch runner of helper "skins" (removed before the report). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = SkinsScratch.ParcelingWidgets.class)
public class SkinsScratch {
    /** A device parcels the widget's RemoteViews at updateAppWidget (the renderer recycles its bitmap after). */
    @org.robolectric.annotation.Implements(AppWidgetManager.class)
    public static class ParcelingWidgets extends ShadowAppWidgetManager {
        @org.robolectric.annotation.Implementation
        protected void updateAppWidget(int appWidgetId, android.widget.RemoteViews views) {
            android.os.Parcel p = android.os.Parcel.obtain();
            views.writeToParcel(p, 0);
            p.setDataPosition(0);
            super.updateAppWidget(appWidgetId, android.widget.RemoteViews.CREATOR.createFromParcel(p));
            p.recycle();
        }
    }

    static void png(View v, String name) throws Exception {
        if (v.getWidth() == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        new File("/tmp/skins/png").mkdirs();
        try (FileOutputStream out = new FileOutputStream("/tmp/skins/png/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static View widget(Application app, String name) throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(Widget_4x2.class, R.layout.trans_4x2);
        WidgetUpdater2.initWidgetStaticFields(app);
        AppState.weatherCache.updateWidget(app, AppWidgetManager.getInstance(app), id, 42, "scratch");
        shadowOf(Looper.getMainLooper()).idle();
        View v = widgets.getViewFor(id);
        png(v, name);
        return v;
    }

    static void idle() throws Exception {
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(30); }
    }

    /** Clicks a colour button of the editor, types the hex colour and presses OK. */
    static void color(android.app.Activity a, int button, String hex) throws Exception {
        a.findViewById(button).performClick();
        idle();
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.findViewById(com.app.ColorPickerIds.hexButton).performClick();
        idle();
        android.app.Dialog hexDialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) hexDialog.findViewById(com.app.ColorPickerIds.hexEditText)).setText(hex);
        hexDialog.findViewById(com.app.ColorPickerIds.hexApplyButton).performClick();
        idle();
        d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Clicks a row of the editor, runs the chooser it starts, picks row N, hands the result back. */
    static void choose(android.app.Activity cta, int row, int pick) throws Exception {
        cta.findViewById(row).performClick();
        idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(cta).getNextStartedActivityForResult();
        System.out.println("SKINS: started " + started.intent.getComponent().getShortClassName() + " extras " + started.intent.getExtras());
        @SuppressWarnings("unchecked")
        Class<? extends android.app.Activity> c = (Class<? extends android.app.Activity>) Class.forName(started.intent.getComponent().getClassName());
        android.app.Activity chooser = Robolectric.buildActivity(c, started.intent).setup().get();
        png(chooser.getWindow().getDecorView(), "chooser-" + c.getSimpleName());
        ListView l = (ListView) chooser.findViewById(R.id.list);
        shadowOf(l).performItemClick(pick);
        idle();
        System.out.println("SKINS: result " + shadowOf(chooser).getResultCode() + " " + shadowOf(chooser).getResultIntent().getExtras());
        shadowOf(cta).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        idle();
    }

    @Test
    public void custom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WidgetUpdater2.initWidgetStaticFields(app);
        AppState.DisplaySettings = null;
        AppState.DisplaySettings = com.minolor.forecastweather.skinning.themes.ThemeUtils.loadSkinTheme(app, app.getPackageName());
        android.app.Activity cta = Robolectric.buildActivity(com.minolor.forecastweather.skinning.customize.CustomThemeActivity.class).setup().get();
        png(cta.getWindow().getDecorView(), "cta0");
        color(cta, R.id.btnBackgroundColor, "1A237E");
        color(cta, R.id.btnTimeColor, "FFEB3B");
        color(cta, R.id.btnTextColor, "80DEEA");
        color(cta, R.id.btnBorderColor, "D50000");
        ((android.widget.SeekBar) cta.findViewById(R.id.seekTransparency)).setProgress(60);
        choose(cta, R.id.timeFontLayout, 2);
        choose(cta, R.id.weatherIconsLayout, 3);
        choose(cta, R.id.appIconsLayout, 3);
        choose(cta, R.id.batteryIconsLayout, 1);
        cta.findViewById(R.id.imgRadioRight).performClick();
        cta.findViewById(R.id.timeShadowLayout).performClick();
        cta.findViewById(R.id.timeBorderLayout).performClick();
        idle();
        png(cta.getWindow().getDecorView(), "cta1");
        cta.findViewById(R.id.btnOk).performClick();
        idle();
        System.out.println("SKINS: cta finishing " + cta.isFinishing() + " options " + AppState.DisplaySettings.customOptions);
        AppState.AppPreferences.putBoolean("display_battery_info_panel", true);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(android.os.BatteryManager.EXTRA_LEVEL, 70)
                .putExtra(android.os.BatteryManager.EXTRA_SCALE, 100).putExtra(android.os.BatteryManager.EXTRA_TEMPERATURE, 300));
        AppState.AppPreferences.putBoolean("display_system_info_panel", true);
        widget(app, "w2-custom");
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WidgetUpdater2.initWidgetStaticFields(app);
        widget(app, "w0-default");
        String step = System.getProperty("skins.step", "skin");
        WidgetThemeSelectionActivity wts = Robolectric.buildActivity(WidgetThemeSelectionActivity.class).setup().get();
        ListView list = wts.getListView();
        png(wts.getWindow().getDecorView(), "wts");
        shadowOf(list).performItemClick(Integer.parseInt(System.getProperty("skins.row", "1")));
        for (int i = 0; i < 40; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        System.out.println("SKINS: theme " + AppState.DisplaySettings.skinId + " finishing " + wts.isFinishing());
        widget(app, "w1-" + step);
    }
}
