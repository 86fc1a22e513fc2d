/*
 * Robolectric tests drive four screens through their lifecycles: the About screen, battery
 * information, the launcher-app picker and the ad web page. Each test builds the activity with
 * Robolectric, then clicks views and checks what happens. The checks cover the text shown, values
 * written to the static AppState.AppPreferences store, or the next intent the activity started.
 * setUp replaces that shared store and turns logging off before every test, because the activities
 * read and write it directly. Work the screens post to the main looper only counts once idle() has
 * drained it.
 */
package com.minolor.forecastweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.ResourceIdsD;
import com.minolor.ads.WebViewActivity;
import com.minolor.forecastweather.helpers.DebugLog;
import com.minolor.utilities.PreferencesStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** About, battery information, the application picker and the ad web page. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    /**
     * Robolectric's application, used to send the sticky battery broadcast, to register fake
     * package-manager results, and as the fallback source of started intents.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Activities reach preferences only through this static field, so it must be assigned
        // before any activity is built.
        AppState.AppPreferences = new PreferencesStore(app, "com.minolor.forecastweather");
        AppState.loggingEnabled = false;
    }

    private static void idle() {
        // Runs every task queued on the main looper, so results the activities post there are in
        // place before assertions read them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * An intent started through the activity context is recorded on the activity's shadow, and one
     * started through the application context on the application's shadow, so both are checked.
     * Each call consumes the intent it returns.
     */
    private Intent started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next != null ? next : shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aboutShowsTheVersionLinksAndFiveTapsToggleLogging() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        String version = about.getString(R.string.app_name) + " version " + DebugLog.getAppVersion(about);
        assertTrue(text(about, R.id.textVersion).startsWith(version));
        assertFalse(text(about, R.id.textVersion).contains("[DBG]"));

        // Four taps leave the flag unchanged and the fifth turns it on, so five taps toggle
        // logging; five more turn it off again and remove the [DBG] marker from the version text.
        for (int i = 0; i < 4; i++) {
            about.findViewById(R.id.image).performClick();
        }
        assertFalse(AppState.AppPreferences.getBoolean("logActivity", false));
        about.findViewById(R.id.image).performClick();
        assertTrue(AppState.AppPreferences.getBoolean("logActivity", false));
        assertEquals("Logging enabled", ShadowToast.getTextOfLatestToast());
        assertTrue(text(about, R.id.textVersion).contains("[DBG]"));
        for (int i = 0; i < 5; i++) {
            about.findViewById(R.id.image).performClick();
        }
        assertFalse(AppState.AppPreferences.getBoolean("logActivity", true));
        assertFalse(text(about, R.id.textVersion).contains("[DBG]"));

        // Each click is followed at once by started(), so every intent is matched to the click
        // that produced it.
        about.findViewById(R.id.textEULA).performClick();
        Intent eula = started(about);
        assertEquals(ViewHtmlActivity.class.getName(), eula.getComponent().getClassName());
        assertEquals("file:///android_asset/EULA.html", eula.getStringExtra("p_html_file"));
        about.findViewById(R.id.textCredits).performClick();
        assertEquals("file:///android_asset/credits.html", started(about).getStringExtra("p_html_file"));
        about.findViewById(R.id.textGooglePlay).performClick();
        assertEquals("market://details?id=com.minolor.forecastweather", started(about).getDataString());
        about.findViewById(R.id.textEmail).performClick();
        Intent mail = started(about);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
    }

    @Test
    public void batteryInfoShowsTheStickyBatteryStateAndOpensPowerUsage() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 305).putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        // A sticky broadcast is kept by the system, so a receiver registered after this call, when
        // the activity starts, still gets this battery state.
        app.sendStickyBroadcast(battery);
        BatteryInfoActivity info = Robolectric.buildActivity(BatteryInfoActivity.class).setup().get();
        idle();
        assertEquals("42%", text(info, R.id.biLevel));
        assertEquals("4100 mV", text(info, R.id.biVoltage));
        assertEquals("Li-ion", text(info, R.id.biTechnology));
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 305 means 30.5; only the leading
        // "30" is checked, leaving the exact formatting open.
        assertTrue(text(info, R.id.biTemperature).startsWith("30"));
        assertFalse(text(info, R.id.biPlugged).isEmpty());
        assertFalse(text(info, R.id.biStatus).isEmpty());

        info.findViewById(R.id.btnPowerUsage).performClick();
        assertEquals("android.intent.action.POWER_USAGE_SUMMARY", started(info).getAction());
    }

    @Test
    public void applicationPickerStoresTheChosenLauncherAppUnderTheCallersKeys() throws Exception {
        ResolveInfo clock = new ResolveInfo();
        clock.activityInfo = new ActivityInfo();
        clock.activityInfo.packageName = "com.example.clock";
        clock.activityInfo.name = "com.example.clock.AlarmList";
        clock.activityInfo.applicationInfo = new ApplicationInfo();
        clock.activityInfo.applicationInfo.packageName = "com.example.clock";
        clock.activityInfo.nonLocalizedLabel = "Alarm clock";
        // The picker's query for MAIN/LAUNCHER activities now returns this fake alarm-clock entry.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), clock);

        // The extras name the preference keys under which the picker must store the chosen package
        // and class.
        Intent in = new Intent(app, ApplicationSelectionActivity.class)
                .putExtra("al_package", "hourClickPackageName").putExtra("al_class", "hourClickClassName");
        ApplicationSelectionActivity picker = Robolectric.buildActivity(ApplicationSelectionActivity.class, in).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.list);
        // The adapter appears only after background loading, so the test polls up to 100 times at
        // 20 ms each, about two seconds, idling the looper between tries.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        int row = -1;
        // Other launcher entries may also be listed, so the row is found by package name rather
        // than assumed to be 0; if several rows match, the last one wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("com.example.clock".equals(((ResolveInfo) list.getAdapter().getItem(i)).activityInfo.packageName)) {
                row = i;
            }
        }
        assertTrue("the fake launcher app is listed", row >= 0);
        TextView label = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.txtApplication);
        assertEquals("Alarm clock", label.getText().toString());
        // No row view is needed for the click; the row index serves as both position and id.
        list.performItemClick(null, row, row);
        assertEquals("com.example.clock", AppState.AppPreferences.getString("hourClickPackageName", ""));
        assertEquals("com.example.clock.AlarmList", AppState.AppPreferences.getString("hourClickClassName", ""));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void webViewActivityLoadsItsUrlAndCloses() {
        Intent in = new Intent(app, WebViewActivity.class).putExtra("url", "http://ads.example/page");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, in).setup().get();
        // This screen's views are looked up by the ids held in ResourceIdsD, not through R.id.
        WebView web = (WebView) page.findViewById(ResourceIdsD.webViewId);
        assertEquals("http://ads.example/page", shadowOf(web).getLastLoadedUrl());
        page.findViewById(ResourceIdsD.closeButtonId).performClick();
        assertTrue(page.isFinishing());
    }
}
