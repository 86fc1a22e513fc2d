/*
 * Inflates each widget layout through RemoteViews, as an app widget host does, and checks that
 * every expected view id appears exactly once with a view type that fits its name. check applies
 * the layout, count tallies ids over the whole tree, and id and layout turn names into resource
 * ids, failing when a name does not resolve. The expected name lists come from shared arrays
 * joined by concat, with indexed and days expanding the numbered forecast names. The remaining
 * tests read the merged manifest through PackageManager: each provider's size info and initial
 * layout, which receivers get each broadcast, and the single launcher activity.
 */
package com.minolor.forecastweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.SparseIntArray;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The widget layouts inflate as RemoteViews and hold, once each, the views that WidgetRenderer,
 * WeatherWidgetRenderer, DailyForecastViews and HourlyForecastViews set for each widget size; the manifest
 * declares the providers with their size infos and the broadcasts they forward.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetLayoutsTest {

    /** Views every trans_* layout needs. */
    private static final String[] ALL_SIZES = {
        "imgPanelBackground", "imgCurrentWeather", "imgBatteryLevel", "imgNextAlarm", "imgTime", "imgTimeLarge",
        "txtLocation", "txtLocationShadow", "txtDegrees", "txtDegreesShadow", "txtHi", "txtHiShadow", "txtLo",
        "txtLoShadow", "txtWeatherCondition", "txtWeatherConditionShadow", "txtBatteryLevel", "txtBatteryLevelShadow",
        "txtNextEvent", "txtNextEventShadow", "txtNextEventTime", "txtNextEventTimeShadow", "txtLastUpdate",
        "txtLastUpdateShadow", "txtDate", "txtDateShadow", "txtWeekNumber", "txtWeekNumberShadow", "txtNextAlarm",
        "txtNextAlarmShadow", "hiLoLayout", "batteryPanel", "eventLayout", "dateLayout", "nextAlarmLayout",
        "imgNextEvent", "imgCurrentWeatherHotspot", "imgHourHotspot", "imgMinutesHotspot", "batteryHotspot",
    };

    /** Sizes 42, 52, 421, 432, 433. */
    private static final String[] SYSTEM_PANEL = {
        "systemInfoPanel", "img3G", "imgWifi", "imgInternalMemory", "imgRam", "imgSDCard", "imgBatteryTemp",
        "txtInternalMemory", "txtInternalMemoryShadow", "txtRam", "txtRamShadow", "txtSDCard", "txtSDCardShadow",
        "txtBatteryTemp", "txtBatteryTempShadow",
    };

    /** Sizes 421, 432, 433. */
    private static final String[] EXTRA_PANEL = {
        "extraWeatherPanel", "imgMoonPhase", "imgFeelsLike", "imgHumidity", "imgWind", "imgPressureTendency",
        "imgChanceOfRain", "imgDewPoint", "txtFeelsLike", "txtFeelsLikeShadow", "txtHumidity", "txtHumidityShadow",
        "txtWindSpeed", "txtWindSpeedShadow", "txtBaroPressure", "txtBaroPressureShadow", "txtChanceOfRain",
        "txtChanceOfRainShadow", "txtDewPoint", "txtDewPointShadow",
    };

    /** Sizes 422, 423, 432, 433: five daily and five hourly panels. */
    private static final String[] FORECAST_PANEL = concat(
            new String[] {"fcLayoutDailyForecast", "fcLayoutHourlyForecast", "dailyHourlyHotspot"},
            indexed("fchIcon%d", "fchTime%d", "fchTimeShadow%d", "fchTemp%d", "fchTempShadow%d"),
            indexed("fcdIcon%d", "fcdDay%d", "fcdDay%dShadow", "fcdHiLo%d", "fcdHiLo%dShadow"));

    /** Sizes 411 and 412 (day panel 4 only on 412). */
    private static final String[] FORECAST_4X1 = {
        "imgPanelBackground", "fcIcon", "fcLocation", "fcLocationShadow", "txtDate", "txtDateShadow",
        "txtWeekNumber", "txtWeekNumberShadow", "fcTemp", "fcHiLo", "fcHiLoShadow", "dateLayout", "fcLayout",
        "locationChangeHotspot",
    };

    /**
     * A new instance is made for each test, so context and res come from the application
     * Robolectric builds for that test; id and layout resolve names against this package.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    @Test
    public void clockWidget4x1HasTheCommonViews() {
        // check asserts only that the listed views are present, not that other views are absent,
        // so the 4x1 clock layouts may hold more than the common set.
        check("trans_4x1", ALL_SIZES);
        check("trans_4x1_2", ALL_SIZES);
    }

    @Test
    public void widget4x2HasTheSystemPanel() {
        // The _tab variants must carry the same views as the plain layouts because they are
        // checked against the identical list.
        for (String name : new String[] {"trans_4x2", "trans_4x2_tab", "trans_4x2_2", "trans_4x2_2_tab"}) {
            check(name, concat(ALL_SIZES, SYSTEM_PANEL));
        }
    }

    @Test
    public void widget4x2bHasSystemAndExtraWeatherPanels() {
        for (String name : new String[] {"trans_4x2_b_1", "trans_4x2_b_1_tab", "trans_4x2_b_2", "trans_4x2_b_2_tab"}) {
            check(name, concat(ALL_SIZES, SYSTEM_PANEL, EXTRA_PANEL));
        }
    }

    @Test
    public void widgets4x2cAndDHaveTheForecastPanels() {
        // The nested loops cover eight layouts: trans_4x2_c_1, trans_4x2_c_1_tab, trans_4x2_c_2
        // and so on, up to trans_4x2_d_2_tab.
        for (String size : new String[] {"c", "d"}) {
            for (String style : new String[] {"1", "2"}) {
                // FORECAST_PANEL holds 53 names: 3 containers plus 5 patterns for each of the two
                // forecast kinds, each expanded to indices 0 to 4. For example "fcdDay%dShadow"
                // gives fcdDay0Shadow through fcdDay4Shadow.
                check("trans_4x2_" + size + "_" + style, concat(ALL_SIZES, FORECAST_PANEL));
                check("trans_4x2_" + size + "_" + style + "_tab", concat(ALL_SIZES, FORECAST_PANEL));
            }
        }
    }

    @Test
    public void widgets4x3HaveAllPanels() {
        for (String size : new String[] {"c", "d"}) {
            for (String style : new String[] {"1", "2"}) {
                // With all four lists joined, each 4x3 layout must hold 128 distinct names: 40
                // common, 15 system, 20 extra and 53 forecast.
                check("trans_4x3_" + size + "_" + style, concat(ALL_SIZES, SYSTEM_PANEL, EXTRA_PANEL, FORECAST_PANEL));
                check("trans_4x3_" + size + "_" + style + "_tab",
                        concat(ALL_SIZES, SYSTEM_PANEL, EXTRA_PANEL, FORECAST_PANEL));
            }
        }
    }

    @Test
    public void forecastWidgets4x1HaveFourOrFiveDays() {
        // days(4) requires day panels 0 to 3. The id lookup for fcdLayout4 still succeeds, because
        // ids are package-wide and weather_4x1_2 checks that id, so the following assert really
        // tests that the view is absent here.
        View four = check("weather_4x1_1", concat(FORECAST_4X1, days(4)));
        assertEquals(null, four.findViewById(id("fcdLayout4")));
        check("weather_4x1_2", concat(FORECAST_4X1, days(5)));
    }

    @Test
    public void lockLayoutIsADistinctLayoutWithTheSameViews() {
        // WidgetRenderer compares the layout it chose with trans_lock_4x2_2, so the id must differ.
        assertNotEquals(layout("trans_4x2_2"), layout("trans_lock_4x2_2"));
        // The lock layout is held to the same view list as trans_4x2, so code that fills one can
        // fill the other.
        check("trans_lock_4x2_2", concat(ALL_SIZES, SYSTEM_PANEL));
    }

    @Test
    public void remoteViewsActionsReachTheViews() {
        // Actions queued on the RemoteViews are replayed by apply on a fresh inflation. This shows
        // that the text and visibility calls reach views nested inside the forecast panels.
        RemoteViews views = new RemoteViews(context.getPackageName(), layout("trans_4x3_d_2"));
        views.setTextViewText(id("txtDegrees"), "21°");
        views.setViewVisibility(id("txtDegrees"), View.VISIBLE);
        // The daily and hourly containers are toggled separately, so hiding one must leave the
        // other visible.
        views.setViewVisibility(id("fcLayoutDailyForecast"), View.GONE);
        views.setViewVisibility(id("fcLayoutHourlyForecast"), View.VISIBLE);
        views.setTextViewText(id("fchTempShadow3"), "18°");
        // A FrameLayout serves as the parent for inflation; the returned root is not attached to
        // it.
        View root = views.apply(context, new FrameLayout(context));
        TextView degrees = root.findViewById(id("txtDegrees"));
        assertEquals("21°", degrees.getText().toString());
        assertEquals(View.VISIBLE, degrees.getVisibility());
        assertEquals(View.GONE, root.findViewById(id("fcLayoutDailyForecast")).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(id("fcLayoutHourlyForecast")).getVisibility());
        assertEquals("18°", ((TextView) root.findViewById(id("fchTempShadow3"))).getText().toString());
        // shadow twins start hidden, the plain view shows
        assertEquals(View.GONE, root.findViewById(id("txtLocationShadow")).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(id("txtLocation")).getVisibility());
    }

    @Test
    public void providersAreSizedByTheirSizeCode() throws Exception {
        // class, columns, rows, initial layout
        Object[][] providers = {
            {"Weather_4x1_1", 4, 1, "weather_4x1_1"}, {"Weather_4x1_2", 4, 1, "weather_4x1_2"},
            {"Widget_4x1", 4, 1, "trans_4x1"}, {"Widget_4x2", 4, 2, "trans_4x2"},
            {"Widget_4x2_b", 4, 2, "trans_4x2_b_1"}, {"Widget_4x2_c", 4, 2, "trans_4x2_c_1"},
            {"Widget_4x2_d", 4, 2, "trans_4x2_c_1"}, {"Widget_4x3_c", 4, 3, "trans_4x3_c_1"},
            {"Widget_4x3_d", 4, 3, "trans_4x3_c_1"}, {"Widget_5x2", 5, 2, "trans_4x2"},
        };
        // Provider sizes are given in dp, while getDimensionPixelSize returns pixels, so the
        // expected values are scaled by the test display's density.
        float density = res.getDisplayMetrics().density;
        for (Object[] p : providers) {
            ComponentName cn = new ComponentName(context.getPackageName(), "com.minolor.forecastweather." + p[0]);
            // GET_META_DATA is needed for metaData to be filled. A provider class not declared as
            // a receiver throws NameNotFoundException, which is why the test declares Exception.
            ActivityInfo info = context.getPackageManager().getReceiverInfo(cn, PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 when the key is missing, and the next assert turns that into
            // a named failure.
            int xml = info.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            assertNotEquals("provider info of " + p[0], 0, xml);
            XmlResourceParser parser = res.getXml(xml);
            // This skips START_DOCUMENT and any other non-element events until the parser stands
            // on the root tag, whose attributes are then read.
            while (parser.next() != XmlResourceParser.START_TAG) {
                // skip to the root element
            }
            assertEquals("appwidget-provider", parser.getName());
            // The indices 0, 1 and 2 used below follow the order of this attribute array.
            TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), new int[] {
                android.R.attr.minWidth, android.R.attr.minHeight, android.R.attr.initialLayout});
            // Width follows 70 × columns − 30 dp. For example, 4 columns give 250 dp, which is 250
            // px at density 1; 5 columns give 320 dp. Height works the same way from rows: 1 row
            // gives 40 dp and 3 rows give 180 dp.
            assertEquals(p[0] + " width", Math.round((70 * (int) p[1] - 30) * density), a.getDimensionPixelSize(0, 0));
            assertEquals(p[0] + " height", Math.round((70 * (int) p[2] - 30) * density), a.getDimensionPixelSize(1, 0));
            // Per the table, Widget_4x2_d and Widget_4x3_d start on the _c_1 layouts, and
            // Widget_5x2 starts on trans_4x2.
            assertEquals(p[0] + " initial layout", layout((String) p[3]), a.getResourceId(2, 0));
            // recycle hands the TypedArray back to the framework's pool after its values have been
            // read.
            a.recycle();
        }
    }

    @Test
    public void providersReceiveTheBroadcastsTheyForwardToTheService() {
        String[] actions = {
            AppWidgetManager.ACTION_APPWIDGET_UPDATE, "com.minolor.tcw.ACTION_TIME_TICK",
            "com.minolor.tcw.WEATHER_UPDATED", "com.minolor.tcw.LOCATION_UPDATED",
            "android.net.conn.CONNECTIVITY_CHANGE", Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED,
            Intent.ACTION_LOCALE_CHANGED,
        };
        for (String action : actions) {
            // setPackage restricts the lookup to this app's receivers, so receivers from other
            // packages cannot change the count.
            List<ResolveInfo> found = context.getPackageManager().queryBroadcastReceivers(
                    new Intent(action).setPackage(context.getPackageName()), 0);
            List<String> names = new ArrayList<>();
            for (ResolveInfo ri : found) {
                names.add(ri.activityInfo.name);
            }
            // Each action must reach ten receivers, the same number as the provider classes in the
            // size table. The failure message lists the names found, so a missing or extra
            // receiver shows up directly.
            assertEquals(action + " " + names, 10, names.size());
            assertTrue(names.contains("com.minolor.forecastweather.Widget_5x2"));
        }
        // Boot completion must reach exactly one receiver, and none of the widget providers.
        List<ResolveInfo> boot = context.getPackageManager().queryBroadcastReceivers(
                new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()), 0);
        assertEquals(1, boot.size());
        assertEquals("com.minolor.forecastweather.receivers.BootCompletedReceiver", boot.get(0).activityInfo.name);
    }

    @Test
    public void launcherActivityIsTheEntryPoint() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Exactly one activity in this package may answer MAIN with the LAUNCHER category.
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        assertEquals("com.minolor.forecastweather.LauncherActivity", found.get(0).activityInfo.name);
    }

    /** Inflates the layout as RemoteViews and checks each name is there once, with a fitting type. */
    private View check(String layoutName, String[] names) {
        // The layout is inflated the same way the widget host does it, so views that only work
        // with normal inflation would not pass here.
        View root = new RemoteViews(context.getPackageName(), layout(layoutName))
                .apply(context, new FrameLayout(context));
        // findViewById returns only the first match, so duplicates are caught by counting every id
        // separately over the whole tree.
        SparseIntArray counts = new SparseIntArray();
        count(root, counts);
        for (String name : names) {
            int id = id(name);
            View v = root.findViewById(id);
            assertNotNull(layoutName + " lacks " + name, v);
            assertEquals(layoutName + " has " + name + " more than once", 1, counts.get(id));
            // Types are inferred from names, and the first matching rule wins. For example,
            // fcLayoutDailyForecast is a container, fcHiLoShadow a TextView and fcdIcon2 an
            // ImageView. Names that match no rule get no type check, such as the hotspots and
            // fcdLayout0, which ends in a digit rather than "Layout".
            if (name.endsWith("Layout") || name.endsWith("Panel") || name.endsWith("Forecast")) {
                assertTrue(layoutName + ": " + name + " is a container", v instanceof ViewGroup);
            } else if (name.startsWith("txt") || name.startsWith("fcdDay") || name.startsWith("fcdHiLo")
                    || name.startsWith("fchTime") || name.startsWith("fchTemp") || name.equals("fcTemp")
                    || name.startsWith("fcLocation") || name.startsWith("fcHiLo")) {
                assertTrue(layoutName + ": " + name + " is a TextView", v instanceof TextView);
            } else if (name.contains("Icon") || (name.startsWith("img") && !name.endsWith("Hotspot"))) {
                assertTrue(layoutName + ": " + name + " is an ImageView", v instanceof ImageView);
            }
        }
        return root;
    }

    /**
     * The walk is depth-first over the whole tree. Views without an id are skipped, and
     * SparseIntArray.get yields 0 for an unseen id, so the first sighting stores 1.
     */
    private static void count(View v, SparseIntArray counts) {
        if (v.getId() != View.NO_ID) {
            counts.put(v.getId(), counts.get(v.getId()) + 1);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                count(g.getChildAt(i), counts);
            }
        }
    }

    /**
     * getIdentifier returns 0 for an unknown name, and this asserts on it, so a misspelled name
     * fails with "no id" instead of a misleading lookup of id 0.
     */
    private int id(String name) {
        int id = res.getIdentifier(name, "id", context.getPackageName());
        assertNotEquals("no id " + name, 0, id);
        return id;
    }

    private int layout(String name) {
        int id = res.getIdentifier(name, "layout", context.getPackageName());
        assertNotEquals("no layout " + name, 0, id);
        return id;
    }

    /**
     * Six names per day for indices 0 to n − 1. For example, days(4) gives 24 names, from
     * fcdLayout0 to fcdHiLo3Shadow.
     */
    private static String[] days(int n) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            out.addAll(Arrays.asList("fcdLayout" + i, "fcdIcon" + i, "fcdDay" + i, "fcdDay" + i + "Shadow",
                    "fcdHiLo" + i, "fcdHiLo" + i + "Shadow"));
        }
        return out.toArray(new String[0]);
    }

    /**
     * Output is grouped by pattern: fchIcon0 to fchIcon4 come first, then fchTime0 to fchTime4,
     * and so on. The count is fixed at five per pattern.
     */
    private static String[] indexed(String... patterns) {
        List<String> out = new ArrayList<>();
        for (String p : patterns) {
            for (int i = 0; i < 5; i++) {
                out.add(String.format(p, i));
            }
        }
        return out.toArray(new String[0]);
    }

    /**
     * Order and duplicates are kept; a name repeated across parts would simply be checked twice.
     */
    private static String[] concat(String[]... parts) {
        List<String> out = new ArrayList<>();
        for (String[] p : parts) {
            out.addAll(Arrays.asList(p));
        }
        return out.toArray(new String[0]);
    }
}
