package com.minolor.forecastweather;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minolor.location.LocationList;
import com.minolor.location.LocationRecord;
import com.minolor.location.MyLocation;
import com.minolor.utilities.PreferencesStore;
import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weatherserver.Climate;
import com.minolor.weatherserver.WeatherServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Scratch (not a test): renders every widget family to /tmp/widgets/png (-Dwprov=1, -Dwprefs=k=v;k=v). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = WidgetManagerShadow.class)
public class WidgetsScratch {
    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        System.setProperty("javax.xml.parsers.SAXParserFactory", HostRun.AndroidSaxParserFactory.class.getName());
        WeatherServer server = new WeatherServer();
        System.setProperty("forecastweather.server", server.start(0));
        try {
            PreferencesStore p = new PreferencesStore(app, "com.minolor.forecastweather");
            p.putString("weatherServer", System.getProperty("wprov", "1"));
            for (String kv : System.getProperty("wprefs", "").split(";")) {
                if (kv.contains("=")) {
                    String k = kv.substring(0, kv.indexOf('=')), v = kv.substring(kv.indexOf('=') + 1);
                    if (v.equals("true") || v.equals("false")) p.putBoolean(k, Boolean.parseBoolean(v));
                    else if (v.matches("-?\\d+") && !k.equals("weatherServer") && !k.equals("refreshPeriod")) p.putInt(k, Integer.parseInt(v));
                    else p.putString(k, v);
                }
            }
            AppState.AppPreferences = p;
            app.sendStickyBroadcast(new android.content.Intent(android.content.Intent.ACTION_BATTERY_CHANGED)
                    .putExtra("level", 57).putExtra("scale", 100).putExtra("temperature", 312).putExtra("status", 2)
                    .putExtra("plugged", 1).putExtra("health", 2).putExtra("voltage", 4100).putExtra("present", true));
            android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.System.NEXT_ALARM_FORMATTED, "Mon 7:00 AM");
            org.robolectric.Robolectric.setupContentProvider(com.minolor.utilities.calendar.CalendarEventFinderTest.CalendarProviderStandIn.class, android.provider.CalendarContract.AUTHORITY);
            java.lang.reflect.Field dbf = com.minolor.utilities.calendar.CalendarEventFinderTest.CalendarProviderStandIn.class.getDeclaredField("db");
            dbf.setAccessible(true);
            android.database.sqlite.SQLiteDatabase db = (android.database.sqlite.SQLiteDatabase) dbf.get(null);
            db.execSQL("INSERT INTO calendars VALUES (?, ?)", new Object[]{1, "Work"});
            long now = System.currentTimeMillis();
            db.execSQL("INSERT INTO instances VALUES (?, ?, ?, ?, ?, ?)", new Object[]{7, 1, "Dentist", now + 7200000L, now + 10800000L, 0});
            WidgetUpdater2.initWidgetStaticFields(app);
            Climate.Place place = server.climate().byName(System.getProperty("wplace", "New York"), true).get(0);
            LocationRecord r = new LocationRecord();
            r.latitude = place.lat;
            r.longitude = place.lon;
            r.name = r.city = r.locationName = r.displayName = place.name;
            r.shortName = place.name + ", " + place.regionCode;
            r.fullLocationName = place.name + ", " + place.region + ", " + place.country;
            r.abbreviatedLocationName = place.name + ", " + place.regionCode;
            r.timeZone = place.zoneName;
            MyLocation.locations = new LocationList();
            MyLocation.locations.addLocation(r);
            WeatherUtilities.requestWeatherData(null, 0, "scratch", true);
            for (int i = 0; i < 300 && AppState.weatherAsyncTasks > 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("SCRATCH weather: " + MyLocation.locations.getLocation(0).weatherData);
            ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
            Object[][] fam = {
                {Widget_4x1.class, 41, R.layout.trans_4x1}, {Widget_4x2.class, 42, R.layout.trans_4x2},
                {Widget_4x2_b.class, 421, R.layout.trans_4x2_b_1}, {Widget_4x2_c.class, 422, R.layout.trans_4x2_c_1},
                {Widget_4x2_d.class, 423, R.layout.trans_4x2_d_1}, {Widget_4x3_c.class, 432, R.layout.trans_4x3_c_1},
                {Widget_4x3_d.class, 433, R.layout.trans_4x3_d_1}, {Widget_5x2.class, 52, R.layout.trans_4x2},
                {Weather_4x1_1.class, 411, R.layout.weather_4x1_1}, {Weather_4x1_2.class, 412, R.layout.weather_4x1_2},
            };
            String only = System.getProperty("wonly", "");
            for (Object[] f : fam) {
                Class<?> cls = (Class<?>) f[0];
                if (!only.isEmpty() && !only.contains(cls.getSimpleName() + ",")) continue;
                int id = widgets.createWidget(cls.asSubclass(android.appwidget.AppWidgetProvider.class), (Integer) f[2]);
                try {
                    AppState.weatherCache.updateWidget(app, AppWidgetManager.getInstance(app), id, (Integer) f[1], "scratch");
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                shadowOf(Looper.getMainLooper()).idle();
                render(widgets.getViewFor(id), System.getProperty("wtag", "x") + "-" + cls.getSimpleName());
            }
        } finally {
            server.stop();
        }
    }

    private void render(View v, String name) throws Exception {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        File dir = new File("/tmp/widgets/png");
        dir.mkdirs();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff406080);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        texts(v, texts);
        System.out.println("SCRATCH " + name + " texts " + texts);
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(v.getResources().getResourceEntryName(v.getId()) + "=" + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
