/*
 * Robolectric tests drive the preferences activity the way a user would: open it, tap list rows
 * found by preference key, answer dialogs, and press Back or the toolbar's up button. They then
 * check the toolbar title, the fragment shown, stored preference values, started intents, toasts
 * and scheduled alarms. Each test calls open() before any other helper, because the helpers read
 * the activity and its current page from the fields it sets. Every helper that acts idles the main
 * looper afterwards, so fragment transactions, dialogs and posted work have run before the next
 * assertion.
 */
package com.minolor.forecastweather.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.provider.CalendarContract;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TimePicker;

import com.minolor.colorpicker.ColorPickerDialog;
import com.minolor.forecastweather.About;
import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.ApplicationSelectionActivity;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.helpers.AppSettings;
import com.minolor.forecastweather.helpers.DebugLog;
import com.minolor.forecastweather.skinning.fonts.FontSelectionActivity;
import com.minolor.forecastweather.skinning.themes.WidgetThemeSelectionActivity;
import com.minolor.forecastweather.skinning.weathericons.WeatherIconsThemeSelectionActivity;
import com.minolor.apputilities.SettingsSelectionActivity;
import com.minolor.location.LocationList;
import com.minolor.location.LocationRecord;
import com.minolor.location.LocationStorage;
import com.minolor.location.MyLocation;
import com.minolor.utilities.calendar.CalendarEventFinderTest.CalendarProviderStandIn;
import com.minolor.utilities.calendar.CalendarHelper;
import com.minolor.weather.alerts.ConditionOptions;
import com.minolor.weather.util.UnitLookup;
import com.minolor.weatherinterface.AddLocationActivity;

import com.minolor.weatherserver.Climate;
import com.minolor.weatherserver.WeatherServer;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings screens, driven as a user does: list rows, dialogs, Back and the up button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * The test application, used for system services and for activities started through the
     * application context.
     */
    private Application app;
    /**
     * Kept so a test can drive lifecycle steps itself, such as saving state before a simulated
     * process death.
     */
    private ActivityController<PreferencesActivity> controller;
    /**
     * The activity under test, replaced whenever open() or a restore builds a new one.
     */
    private PreferencesActivity activity;

    /**
     * Clears the app's static state, which would otherwise carry from one test to the next within
     * the same JVM; the process-death test calls it mid-test for the same reason.
     */
    @Before
    public void freshProcess() {
        // Nulling the preference store makes the activity build a fresh one on open, so values
        // written by an earlier test are not seen.
        AppState.AppPreferences = null;
        AppState.theme = null;
        AppState.currentLocation = null;
        AppState.widgetRenderer = null;
        AppState.appContext = null;
        AppState.loggingEnabled = false;
        // A new empty list, so location names or weather set by one test cannot reach another.
        MyLocation.locations = new LocationList();
        app = RuntimeEnvironment.getApplication();
        // Marks external storage as mounted, which the location and settings backup tests write
        // to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * setup() takes the activity through create, start and resume; the idle afterwards runs work
     * the activity posted, such as showing its first page.
     */
    private void open() {
        controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Runs every task queued on the paused main looper, so the results of a click can be asserted
     * right away; static so the static dialog helpers can call it.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the toolbar title, which each settings page sets to its own name; a missing toolbar or
     * title throws instead of returning null.
     */
    private String title() {
        return ((Toolbar) activity.findViewById(R.id.actionbar)).getTitle().toString();
    }

    /**
     * Returns whichever settings fragment is in the container now, so it changes as the user moves
     * between pages.
     */
    private BasePreferenceFragment page() {
        return (BasePreferenceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Gives null when the key is not on the page shown, which some tests assert on purpose.
     */
    private Preference pref(String key) {
        return page().findPreference(key);
    }

    /** Taps the row of the preference with this key on the page shown. */
    private void tap(String key) {
        // The rows come from the list adapter, so only preferences actually shown can be tapped;
        // the sub-page entries are found by keys that equal their visible titles, which is why
        // tests pass string(...) here.
        ListView list = (ListView) page().getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // A null view is enough for the click path, which only needs the position and id
                // to reach the preference.
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        // Fails with the key and the page title, so a wrong page is easy to spot from the message.
        throw new AssertionError("no row " + key + " on " + title());
    }

    /**
     * Sends both halves of the key press, since the platform's default Back handling acts on the
     * up event after a tracked down event.
     */
    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private void up() {
        // The up arrow is found as the first ImageButton among the toolbar's direct children; a
        // toolbar without one fails the test.
        ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.actionbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no up button");
    }

    /**
     * Casts the latest dialog of any kind, so a test that opens a non-AlertDialog must use
     * ShadowDialog.getLatestDialog directly, as the colour picker steps do.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks row i of the list in the dialog shown (list preferences, multi-choice dialogs). */
    private static void pickInDialog(int i) {
        // Dialogs built with a list have getListView(); preference dialogs with a custom layout do
        // not, so the first ListView in the window is searched for instead.
        ListView list = dialog().getListView() != null ? dialog().getListView()
                : find(dialog().getWindow().getDecorView(), ListView.class);
        // Uses position i as the item id as well, and a fresh row view from the adapter, so
        // multi-choice dialogs toggle row i just as a tap would.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idle();
    }

    /**
     * Takes AlertDialog.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
     */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    private Intent started() {
        // Each call consumes one started intent; an intent started through the application context
        // is only found once the activity has none left.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null ? next : shadowOf(app).getNextStartedActivity();
    }

    private String string(int id) {
        return activity.getString(id);
    }

    @Test
    public void subPagesOpenAndBackAndUpWalkBackWithTheirTitles() {
        open();
        assertEquals("Settings", title());
        tap(string(R.string.prefs_appearance));
        assertEquals(string(R.string.appearance_settings), title());
        tap(string(R.string.prefs_appearance_advanced));
        assertEquals(string(R.string.appearance_advanced_settings), title());
        back();
        assertEquals(string(R.string.appearance_settings), title());
        up();
        assertEquals(string(R.string.settings_category), title());
        assertTrue(page() instanceof MainSettingsFragment);

        // Each pair holds the row key and the title its page must show.
        int[][] pages = {{R.string.prefs_timedate, R.string.clock_settings}, {R.string.prefs_weatherlocation, R.string.weather_settings},
                {R.string.prefs_notifications, R.string.notification_settings}, {R.string.prefs_advanced, R.string.advanced_settings}};
        for (int[] p : pages) {
            tap(string(p[0]));
            assertEquals(string(p[1]), title());
            back();
            assertEquals(string(R.string.settings_category), title());
        }
        // at the top the up button stays, Back leaves
        up();
        // At the top level the up button does not finish the activity, while Back does.
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPageLeftOpenComesBackAfterTheProcessWasKilled() {
        open();
        tap(string(R.string.prefs_weatherlocation));
        android.os.Bundle saved = new android.os.Bundle();
        // Saves state the way the system does before it kills a backgrounded process.
        controller.pause().saveInstanceState(saved).stop();
        freshProcess();
        // Restoring from the saved bundle after freshProcess() shows that the page left open comes
        // back and that the settings are read again, since the item below depends on loaded
        // preferences.
        controller = Robolectric.buildActivity(PreferencesActivity.class).setup(saved);
        activity = controller.get();
        idle();
        assertTrue(page() instanceof WeatherLocationPreferences);
        assertTrue(pref("useMyLocation").isEnabled());
    }

    @Test
    public void informationItemsShareRateAboutAndTheVersionLine() {
        open();
        // The version line is the app's version followed by the premium label.
        assertEquals(DebugLog.getAppVersion(activity) + " " + string(R.string.premium_version),
                pref("settingsAppVersion").getSummary().toString());
        assertNull("the premium item is never offered", pref("settingsPremiumVersion"));

        tap("settingsAbout");
        assertEquals(About.class.getName(), started().getComponent().getClassName());

        tap("settingsShare");
        // Share goes through a chooser, so the actual share intent is taken from its EXTRA_INTENT.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/html", share.getType());
        assertEquals(string(R.string.share_title), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
                .contains("details?id=com.minolor.forecastweather"));

        tap("settingsRateWidget");
        Intent rate = started();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate item opens a store page for the app's package with ACTION_VIEW.
        assertEquals("http://market.android.com/details?id=com.minolor.forecastweather", rate.getDataString());
    }

    @Test
    public void appearanceOpensThemeIconsFontAndTheColourPickerOnTheStoredColour() {
        open();
        tap(string(R.string.prefs_appearance));
        tap("widgetThemeSelection");
        Intent themes = started();
        assertEquals(WidgetThemeSelectionActivity.class.getName(), themes.getComponent().getClassName());
        // The theme picker is told which package to read themes for.
        assertEquals("com.minolor.forecastweather", themes.getStringExtra("package_name"));
        tap("weatherIconsTheme");
        assertEquals(WeatherIconsThemeSelectionActivity.class.getName(), started().getComponent().getClassName());
        assertTrue("the settings load the theme, so the font item works", pref("timeFontSelection").isEnabled());
        tap("timeFontSelection");
        assertEquals(FontSelectionActivity.class.getName(), started().getComponent().getClassName());

        // Set before the picker opens, so the test can show the dialog starts on the stored
        // colour.
        AppState.AppPreferences.putInt("hiColor", Color.RED);
        assertFalse("colours follow the theme until the user turns that off", pref("hiColor").isEnabled());
        // The first tap turns the theme-colour switch off, which the stored value below confirms,
        // and enables the colour rows.
        tap("useDefaultTextColors");
        assertFalse(AppState.AppPreferences.getBoolean("useDefaultTextColors", true));
        tap("hiColor");
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        assertEquals(Color.RED, picker.getColor());
        // Changes the picker's colour as a user would before confirming.
        picker.setColor(Color.BLUE);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Color.BLUE, AppState.AppPreferences.getInt("hiColor", 0));

        // Cancel keeps the stored colour
        tap("hiColor");
        ((ColorPickerDialog) ShadowDialog.getLatestDialog()).setColor(Color.GREEN);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Color.BLUE, AppState.AppPreferences.getInt("hiColor", 0));
    }

    @Test
    public void timeAndDateFormatCalendarsAndEventPeriod() {
        // the device's calendars: two of them
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        CalendarProviderStandIn.db.execSQL("INSERT INTO calendars VALUES (1, 'Work'), (2, 'Family')");
        open();
        tap(string(R.string.prefs_timedate));
        String[] names = activity.getResources().getStringArray(R.array.nextEventDateFormatNames);
        // With nothing stored, the summary is the first entry of the names array.
        assertEquals("the default the XML and the widgets use", names[0], pref("nextEventDateFormat").getSummary());
        tap("nextEventDateFormat");
        // Row 2 of the dialog maps to the stored pattern dd/MM and to names[2] as the summary.
        pickInDialog(2);
        assertEquals(names[2], pref("nextEventDateFormat").getSummary());
        assertEquals("dd/MM", AppState.AppPreferences.getString("nextEventDateFormat", ""));

        // Stores the second calendar as hidden, so the dialog must open with row 1 unchecked and
        // row 0 checked by default.
        AppState.AppPreferences.putBoolean(CalendarHelper.calendarKey(2), false);
        tap("nextEventCalendars");
        ListView calendars = find(dialog().getWindow().getDecorView(), ListView.class);
        assertEquals(2, calendars.getCount());
        assertEquals("Work", calendars.getAdapter().getItem(0).toString());
        assertTrue(calendars.isItemChecked(0));
        assertFalse(calendars.isItemChecked(1));
        // Each pick toggles a row: Work goes from checked to unchecked and Family from unchecked
        // to checked, so after OK their stored flags are false and true.
        pickInDialog(0);
        pickInDialog(1);
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(AppState.AppPreferences.getBoolean(CalendarHelper.calendarKey(1), true));
        assertTrue(AppState.AppPreferences.getBoolean(CalendarHelper.calendarKey(2), false));

        // Event period starts at 7 days, shown inside the title through the event_trigger format.
        Preference period = pref("eventPeriod");
        assertEquals(String.format(string(R.string.event_trigger), 7), period.getTitle().toString());
        ListView list = (ListView) page().getView().findViewById(android.R.id.list);
        // Builds the row view directly to reach the slider inside it; the layout places the
        // SeekBar as the first child of the row's second child.
        View row = period.getView(null, list);
        SeekBar bar = (SeekBar) ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0);
        // The slider starts at 1, so progress 13 stores 13 + 1 = 14 days and the title is rebuilt
        // with 14.
        bar.setProgress(13); // min 1: 14 days
        assertEquals(14, AppState.AppPreferences.getInt("eventPeriod", 0));
        assertEquals(String.format(string(R.string.event_trigger), 14), period.getTitle().toString());
    }

    @Test
    public void anUnknownDateFormatShowsTheFirstFormatName() {
        // A stored pattern that is not in the list must still show a name, and the first one is
        // used.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.minolor.forecastweather", 0).edit()
                .putString("nextEventDateFormat", "yyyy").commit();
        open();
        tap(string(R.string.prefs_timedate));
        assertEquals(activity.getResources().getStringArray(R.array.nextEventDateFormatNames)[0],
                pref("nextEventDateFormat").getSummary());
    }

    @Test
    public void turningUseMyLocationOnFetchesTheWeatherForTheDevicesPlace() throws Exception {
        WeatherServer server = new WeatherServer();
        // Port 0 lets the server pick a free port; the address it returns is handed to the app
        // through a system property.
        System.setProperty("forecastweather.server", server.start(0));
        try {
            open();
            // Puts the device's own location on the server's first known place, so the fetch below
            // has weather to return.
            Climate.Place place = server.climate().places().get(0);
            LocationRecord here = MyLocation.locations.getLocation(0);
            here.latitude = place.lat;
            here.longitude = place.lon;
            tap(string(R.string.prefs_weatherlocation));
            // Use my location starts on, so the first tap turns it off and fetches nothing, and
            // the second turns it back on.
            tap("useMyLocation");
            assertNull(here.weatherData);
            tap("useMyLocation");
            assertTrue(MyLocation.useMyLocation);
            // While the device location is followed, picking a location by hand is disabled.
            assertFalse(pref("selectLocation").isEnabled());
            // Polls up to 200 times at 50 ms, about 10 seconds, idling the looper so results
            // posted to the main thread are handled.
            for (int i = 0; i < 200 && MyLocation.locations.getLocation(0).weatherData == null; i++) {
                Thread.sleep(50);
                idle();
            }
            assertNotNull("the weather of the device's place arrived", MyLocation.locations.getLocation(0).weatherData);
        } finally {
            // Stops the server and clears the property even when an assertion fails, so later
            // tests do not reach a stopped server.
            server.stop();
            System.clearProperty("forecastweather.server");
        }
    }

    @Test
    public void weatherAndLocationProviderUnitsLocationAndRefreshPeriod() {
        open();
        tap(string(R.string.prefs_weatherlocation));
        assertEquals("Foreca", pref("weatherServer").getSummary());
        tap("weatherServer");
        // Row 0 of the provider list stores "1", and the summary becomes that provider's name.
        pickInDialog(0);
        assertEquals(AppSettings.getWeatherServerName("1"), pref("weatherServer").getSummary());
        assertEquals("1", AppState.AppPreferences.getString("weatherServer", ""));

        assertEquals(UnitLookup.getPressureLabel("mbar"), pref("pressureUnit").getSummary());
        tap("pressureUnit");
        // Row 1 of the pressure list stores hpa and changes the summary from the mbar label to the
        // hPa label.
        pickInDialog(1);
        assertEquals(UnitLookup.getPressureLabel("hpa"), pref("pressureUnit").getSummary());
        assertEquals("hpa", AppState.AppPreferences.getString("pressureUnit", ""));
        tap("temperatureUnit");
        pickInDialog(1);
        // The stored temperature value is read back rather than assumed, and the summary must be
        // its label.
        String celsius = AppState.AppPreferences.getString("temperatureUnit", "");
        assertEquals(UnitLookup.getTemperatureLabel(celsius), pref("temperatureUnit").getSummary());

        // use my location off: a location of one's own can be picked
        assertFalse(pref("selectLocation").isEnabled());
        tap("useMyLocation");
        assertTrue(pref("selectLocation").isEnabled());
        assertFalse(MyLocation.useMyLocation);
        tap("selectLocation");
        // Picking a location is started for a result, with the extra set to "0".
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AddLocationActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("0", pick.getStringExtra("p_add_to_ml"));

        tap("useGpsLocation");
        assertTrue(AppState.AppPreferences.getBoolean("useGpsLocation", false));

        AlarmManager alarms = (AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
        tap("refreshPeriod");
        // Row 2 of the refresh list stores 60 minutes and schedules the weather alarm.
        pickInDialog(2); // 60 minutes
        assertEquals("60", AppState.AppPreferences.getString("refreshPeriod", ""));
        assertNotNull("the weather alarm runs", shadowOf(alarms).getNextScheduledAlarm());
        tap("refreshPeriod");
        // Row 0 turns refreshing off and cancels the scheduled alarm.
        pickInDialog(0); // off
        assertNull("the weather alarm is stopped", shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void locationsBackUpAndRestoreWithAMessageWhenThereIsNoBackup() {
        open();
        // Removes any earlier backup so restoring first shows the no-backup message.
        new File(LocationStorage.getStorageDir(true), "locations.dat").delete();
        tap(string(R.string.prefs_weatherlocation));
        tap("restoreLocations");
        assertEquals(string(R.string.lbr_no_backup_found), ShadowToast.getTextOfLatestToast());

        // Renames the first location before each step, so the name shows which copy, backed up or
        // live, is in use.
        MyLocation.locations.getLocation(0).name = "Oslo";
        tap("backupLocations");
        assertEquals(String.format(string(R.string.lbr_locations_backed_up), LocationStorage.getStorageDir(true)),
                ShadowToast.getTextOfLatestToast());
        assertTrue(LocationStorage.hasSavedLocations());

        MyLocation.locations.getLocation(0).name = "Bergen";
        tap("restoreLocations");
        // A restore asks for confirmation; OK replaces the live list with the backup.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(string(R.string.lbr_locations_restored), ShadowToast.getTextOfLatestToast());
        assertEquals("Oslo", MyLocation.locations.getLocation(0).name);

        // a second backup asks before overwriting; No keeps the old one
        MyLocation.locations.getLocation(0).name = "Tromso";
        tap("backupLocations");
        press(AlertDialog.BUTTON_NEGATIVE);
        // Reads the backup file straight from storage to show it still holds the first name.
        assertEquals("Oslo", LocationStorage.load(new LocationList(), true, "test").getLocation(0).name);
    }

    @Test
    public void notificationsForecastHourSoundTimesAndAlertConditions() {
        open();
        tap(string(R.string.prefs_notifications));
        // Each tap toggles the switch, so two taps give true and then false.
        tap("displayWeatherForecastNotification");
        assertTrue(AppState.AppPreferences.getBoolean("displayWeatherForecastNotification", false));
        tap("displayWeatherForecastNotification");
        assertFalse(AppState.AppPreferences.getBoolean("displayWeatherForecastNotification", true));

        AlarmManager alarms = (AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
        // Turning the hour sound on schedules its alarm.
        tap("playHourSound");
        assertNotNull("the hour alarm runs", shadowOf(alarms).getNextScheduledAlarm());

        // Newer time formats put a narrow no-break space before AM or PM, so it is replaced to
        // compare with a plain space.
        assertEquals("7:00 AM", pref("hourSoundStartTime").getSummary().toString().replace('\u202f', ' '));
        assertEquals("11:00 PM", pref("hourSoundEndTime").getSummary().toString().replace('\u202f', ' '));
        tap("hourSoundStartTime");
        TimePicker picker = find(dialog().getWindow().getDecorView(), TimePicker.class);
        picker.setCurrentHour(6);
        picker.setCurrentMinute(30);
        press(AlertDialog.BUTTON_POSITIVE);
        // The chosen time is stored as hour and minute joined by a colon.
        assertEquals("6:30", AppState.AppPreferences.getString("hourSoundStartTime", ""));
        assertEquals("6:00 AM", pref("hourSoundStartTime").getSummary().toString().replace('\u202f', ' '));
        // Turning the hour sound off cancels its alarm.
        tap("playHourSound");
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        tap("weatherAlertConditions");
        // The first condition's name is its number, which gives its preference key; it starts off
        // and row 0 plus OK turns it on.
        String first = ConditionOptions.loadConditions(activity).getName(0);
        assertFalse(AppState.AppPreferences.getBoolean(ConditionOptions.conditionKey(Integer.parseInt(first)), false));
        pickInDialog(0);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppState.AppPreferences.getBoolean(ConditionOptions.conditionKey(Integer.parseInt(first)), false));
    }

    @Test
    public void hourSoundSummariesFollowThe24HourSetting() {
        // Writes straight to the shared preferences before the activity opens, so the page reads
        // the 24-hour setting and an end time with a single-digit minute.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.minolor.forecastweather", 0).edit()
                .putBoolean("display24HourTime", true).putString("hourSoundEndTime", "21:0").commit();
        open();
        tap(string(R.string.prefs_notifications));
        assertEquals("7:00", pref("hourSoundStartTime").getSummary());
        // The stored minute 0 is shown as two digits.
        assertEquals("21:00", pref("hourSoundEndTime").getSummary());
    }

    @Test
    public void advancedBacksUpSettingsToANamedFileAndRefusesAnEmptyName() {
        open();
        tap(string(R.string.prefs_advanced));
        // Settings backups are written under this folder on external storage, as files named after
        // the user's choice with a .set suffix.
        File dir = new File(Environment.getExternalStorageDirectory(), "TransparentClockWeather");
        // Set before the backup, so the restore can be shown to bring this value back.
        AppState.AppPreferences.putString("temperatureUnit", "c");
        tap("backupSettings");
        EditText name = find(dialog().getWindow().getDecorView(), EditText.class);
        // The name field starts filled with settings.
        assertEquals("settings", name.getText().toString());
        // An empty name saves nothing and only shows a message.
        name.setText("");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(string(R.string.msg_settings_not_saved), ShadowToast.getTextOfLatestToast());

        tap("backupSettings");
        find(dialog().getWindow().getDecorView(), EditText.class).setText("winter");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(string(R.string.msg_settings_succesfully_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(dir, "winter.set").isFile());

        // restore: the list screen hands back the name picked
        AppState.AppPreferences.putString("temperatureUnit", "f");
        tap("restoreSettings");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SettingsSelectionActivity.class.getName(), pick.getComponent().getClassName());
        // Hands back the picked name as the list screen would, and the activity then loads that
        // file.
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putExtra("filename", "winter"));
        idle();
        assertEquals(string(R.string.msg_settings_succesfully_loaded), ShadowToast.getTextOfLatestToast());
        // The value changed after the backup is back to the one stored in it.
        assertEquals("c", AppState.AppPreferences.getString("temperatureUnit", ""));
    }

    @Test
    public void advancedLanguageLoggingCacheAndClickActions() {
        open();
        tap(string(R.string.prefs_advanced));
        // The send-log item is on the page only while logging is on.
        assertNull("send log only while logging is on", pref("sendLog"));
        tap("logActivity");
        assertTrue(AppState.loggingEnabled);

        // Clearing the cache confirms with a toast.
        tap("clearCache");
        assertEquals(string(R.string.msg_cached_files_deleted), ShadowToast.getTextOfLatestToast());

        // Both default-action switches are toggled before the click-action rows are tapped.
        tap("useDefaultAlarmApplication");
        tap("useDefaultDateAction");
        tap("hourClickAction");
        Intent apps = started();
        assertEquals(ApplicationSelectionActivity.class.getName(), apps.getComponent().getClassName());
        // The app picker is told which two preference keys to store the chosen package and class
        // in.
        assertEquals("hourClickPackageName", apps.getStringExtra("al_package"));
        assertEquals("hourClickClassName", apps.getStringExtra("al_class"));
        tap("weekdayClickAction");
        assertEquals("dateClickPackageName", started().getStringExtra("al_package"));

        tap("weatherLanguage");
        // Row 1 of the language list stores de.
        pickInDialog(1); // de
        assertEquals("de", AppState.AppPreferences.getString("weatherLanguage", ""));
        // A new language finishes the screen and starts it again, and the activity's resources
        // then use the new locale.
        assertTrue("the screen restarts in the language", activity.isFinishing());
        Intent again = started();
        assertEquals(PreferencesActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("de", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void sendLogMailsTheRotatedLog() {
        // Logging is on before the screen opens, so the send-log item is on the page from the
        // start.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.minolor.forecastweather", 0).edit()
                .putBoolean("logActivity", true).commit();
        open();
        tap(string(R.string.prefs_advanced));
        DebugLog.writeLog("a line to send");
        tap("sendLog");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The attached file is the rotated backup of the log, not the log being written.
        assertEquals(Uri.fromFile(DebugLog.getLogBackupFile()), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
