/*
 * Checks that hard-coded integer drawable and layout ids still resolve to the resources the code
 * expects. DRAWABLE_RUNS lists each literal base with the number of consecutive ids reachable by
 * adding an offset. One test walks all of them for type and loadability, one checks entry names at
 * the edges of several runs, and one checks runs the code reaches from named constants. The last
 * test starts WebViewActivity and finds its views through the ids in ResourceIdsD.
 */
package com.minolor.forecastweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.webkit.WebView;

import com.app.ResourceIdsD;
import com.minolor.ads.WebViewActivity;
import com.minolor.forecastweather.helpers.WindDirectionIcon;
import com.minolor.weather.ThemeColors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The numeric resource ids written as literals in the code (a base plus an offset the code adds)
 * must resolve to the resources public.xml pins them to.
 */
@RunWith(RobolectricTestRunner.class)
public class PinnedIdsTest {

    /** {first id, how many consecutive ids the code can reach from it} */
    private static final int[][] DRAWABLE_RUNS = {
        // app-icon sets + theme 0..6 (ThemeAdapter, CustomThemeActivity, WidgetRenderer + iconSet)
        {2130837625, 7}, {2130837694, 7}, {2130837702, 7}, {2130837711, 7},
        {2130837779, 7}, {2130837803, 7}, {2130837813, 7},
        // WidgetRenderer + iconSet: dew point, chance of rain, pressure falling/rising/steady, calm wind
        {2130837685, 7}, {2130837748, 7}, {2130837762, 7}, {2130837767, 7}, {2130837773, 7}, {2130837936, 7},
        // battery theme previews (BatteryIconsAdapter), theme 0 and theme 1 (+1)
        {2130837632, 1}, {2130837638, 1}, {2130837652, 1}, {2130837658, 1},
        {2130837643, 1}, {2130837649, 1}, {2130837663, 1}, {2130837669, 1},
        // temperature notification icons (WeatherNotifier): 0..120 and -1..-20
        {2130838065, 121}, {2130838187, 20},
        // backgrounds of WeatherInterface.getIconColor (theme 1)
        {2130838211, 39},
        // weatherinterface.WeatherIcons: 9 icon sets per condition
        {2130838250, 9}, {2130838259, 9}, {2130838268, 9}, {2130838277, 1}, {2130838278, 9},
        {2130838287, 9}, {2130838296, 9}, {2130838305, 9}, {2130838314, 9}, {2130838323, 9},
        {2130838332, 9}, {2130838341, 9}, {2130838350, 9}, {2130838359, 9}, {2130838368, 9},
        {2130838377, 9}, {2130838386, 9}, {2130838395, 9}, {2130838404, 9}, {2130838413, 9},
        {2130838422, 9}, {2130838431, 9}, {2130838440, 9}, {2130838449, 9}, {2130838458, 9},
        {2130838467, 9}, {2130838476, 9}, {2130838485, 9}, {2130838494, 9}, {2130838503, 9},
        {2130838521, 9},
    };

    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void everyLiteralDrawableIdResolvesToADrawable() {
        int count = 0;
        // Each run is {base, length}, and ids base to base+length-1 are checked; for example,
        // {2130838065, 121} covers offsets 0 through 120.
        for (int[] run : DRAWABLE_RUNS) {
            for (int k = 0; k < run[1]; k++) {
                int id = run[0] + k;
                // getResourceTypeName throws Resources.NotFoundException for an id with no
                // resource, so a gap inside a run fails here before the type is compared.
                assertEquals("type of " + id, "drawable", res.getResourceTypeName(id));
                assertNotNull("drawable " + id, res.getDrawable(id));
                count++;
            }
        }
        // The total is the sum of all run lengths: 49 + 42 + 8 + 141 + 39 + 271 = 550. Adding,
        // dropping or resizing a run has to change this number too.
        assertEquals(550, count);
    }

    @Test
    public void literalIdsLandOnTheIconsTheyStandFor() {
        // Naming the first and last id of several runs means a shifted run shows up as a wrong
        // name, not just as a matching type.
        assertEquals("ic_alarm_0", res.getResourceEntryName(2130837625));
        // 2130837711 + 6 is the last of that run's seven ids.
        assertEquals("ic_int_memory_6", res.getResourceEntryName(2130837711 + 6));
        assertEquals("tni_0_000", res.getResourceEntryName(2130838065));
        // Offset 120 is the last id of the 121-long run, and offset 19 below is the last of the
        // 20-long run.
        assertEquals("tni_0_120", res.getResourceEntryName(2130838065 + 120));
        assertEquals("tni_0_n001", res.getResourceEntryName(2130838187));
        assertEquals("tni_0_n020", res.getResourceEntryName(2130838187 + 19));
        // the battery previews are the 10% / 70% icons of theme 0 and the 20% / 80% of theme 1
        assertEquals(R.drawable.ic_battery_0_010, 2130837632);
        assertEquals("ic_battery_0_070", res.getResourceEntryName(2130837638));
        // This base is one below the listed entry, and adding 1 reaches 2130837643, which
        // DRAWABLE_RUNS lists.
        assertEquals("ic_battery_1_020", res.getResourceEntryName(2130837642 + 1));
        assertEquals("ic_battery_low_1_080", res.getResourceEntryName(2130837668 + 1));
        assertEquals("wi_clear_d_01", res.getResourceEntryName(2130838431));
        assertEquals("wi_unknown_09", res.getResourceEntryName(2130838521 + 8));
        assertEquals(R.drawable.wi_05_01, 2130838277);
        assertEquals("bg_unknown", res.getResourceEntryName(2130838249));
    }

    @Test
    public void namedRunsTheCodeOffsetsAreConsecutive() {
        // moonPhases plus 0 to 29 must land on ic_moon_00 through ic_moon_29.
        for (int age = 0; age < 30; age++)
            assertEquals(String.format("ic_moon_%02d", age), res.getResourceEntryName(ThemeColors.moonPhases + age));
        for (int level = 0; level <= 12; level++)
            assertEquals(String.format("ic_beaufort_%02d", level), res.getResourceEntryName(ThemeColors.WIND_ICON_BASE + level));
        for (int pct = 10; pct <= 100; pct += 10) {
            // Battery levels step by ten, so 10 maps to offset 0 and 100 to offset 9.
            int offset = pct / 10 - 1;
            assertEquals(String.format("ic_battery_low_0_%03d", pct), res.getResourceEntryName(R.drawable.ic_battery_low_0_010 + offset));
            assertEquals(String.format("ic_battery_1_%03d", pct), res.getResourceEntryName(R.drawable.ic_battery_1_010 + offset));
        }
        // WidgetRenderer adds the icon set to the wind direction icon
        for (int iconSet = 0; iconSet < 7; iconSet++) {
            // getWindIcon returns the id for icon set 0, and adding 0 to 6 must step through
            // ic_w_wind_e_0 to ic_w_wind_e_6. The string "340,5" uses a comma as decimal separator
            // and must still reach the nnw icons.
            assertEquals("ic_w_wind_e_" + iconSet, res.getResourceEntryName(WindDirectionIcon.getWindIcon("90") + iconSet));
            assertEquals("ic_w_wind_nnw_" + iconSet, res.getResourceEntryName(WindDirectionIcon.getWindIcon("340,5") + iconSet));
        }
    }

    @Test
    public void webViewActivityShowsItsPinnedLayoutAndCloses() {
        // The literal layout id must still name a layout resource.
        assertEquals("layout", res.getResourceTypeName(2130903146));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", "about:blank");
        // Running create, start and resume with a url extra brings the activity to the resumed
        // state, so its views exist.
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).create().start().resume();
        WebViewActivity activity = controller.get();
        assertTrue(activity.findViewById(ResourceIdsD.webViewId) instanceof WebView);
        assertTrue(activity.findViewById(ResourceIdsD.progressBarId) instanceof ProgressBar);
        Button close = (Button) activity.findViewById(ResourceIdsD.closeButtonId);
        assertEquals(View.VISIBLE, close.getVisibility());
        // performClick runs the button's click listener synchronously, after which the activity
        // must report that it is finishing.
        close.performClick();
        assertTrue(activity.isFinishing());
    }
}
