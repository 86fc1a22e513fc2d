/*
 * Exercises WeatherForecastActivity and WeatherFutureForecastActivity end to end under
 * Robolectric, with weather fetched from a local WeatherServer through the forecastweather.server
 * redirect. setUp resets the static state these screens share: the selected indices, the page
 * kind, the current location, and a list of Oslo, Cairo and Tokyo. Without that reset, a test that
 * changed any of it would change the next test. The helpers wait on the main looper until
 * weatherAsyncTasks falls to zero, find views and menu items by their text, and send touch drags.
 * Each test can then act as a user and check pages, titles, backgrounds, started intents and
 * broadcasts.
 */
package com.minolor.weatherinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.preferences.PreferencesActivity;
import com.minolor.location.LocationList;
import com.minolor.location.LocationRecord;
import com.minolor.location.MyLocation;
import com.minolor.utilities.PreferencesStore;
import com.minolor.weather.ViewIds;
import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.forecast.BaseFragmentActivity;
import com.minolor.weather.forecast.CurrentForecastPage;
import com.minolor.weather.forecast.ForecastDayFragment;
import com.minolor.weather.forecast.ForecastFragment;
import com.minolor.weather.forecast.ForecastListFragment;
import com.minolor.weather.forecast.ForecastSummaryFragment;
import com.minolor.weather.forecast.HourlyForecastFragment;
import com.minolor.weather.forecast.MoonForecastPage;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weather.util.ForecastType;
import com.minolor.weatherserver.Climate;
import com.minolor.weatherserver.WeatherServer;

import java.io.File;
import java.time.Instant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The forecast screens' jobs (issue 10) with weather from the stand-in server: pages per location, page kinds,
 * the menu, locations changes, the day detail, pull to refresh, WEATHER_UPDATED, sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    private WeatherServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new WeatherServer();
        System.setProperty("forecastweather.server", server.start(0));
        context = RuntimeEnvironment.getApplication();
        AppState.appContext = context;
        AppState.AppPreferences = new PreferencesStore(context, "com.minolor.forecastweather");
        AppState.AppPreferences.putString("weatherServer", "1");
        // With no current location, the screen starts from the saved list alone.
        AppState.currentLocation = null;
        AppState.forecastType = ForecastType.CurrentForecast;
        AppRegistry.setAppInterface(AppState.getSettings("MainScreenJobsTest"));
        // Both indices are static and keep the page an earlier test left, so each start would open
        // on that page without this reset.
        BaseFragmentActivity.selectedIndex = 0;
        ForecastSelection.index = 0;
        MyLocation.locations = new LocationList();
        for (String name : new String[] { "Oslo", "Cairo", "Tokyo" }) {
            MyLocation.locations.addLocation(location(name));
        }
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("forecastweather.server");
        MyLocation.locations = new LocationList();
    }

    /**
     * Copies a place from the server's climate table, so the coordinates are ones the server has
     * weather for. Every name field gets the same text, and the key is that text lowercased
     * without spaces, e.g. sydney.
     */
    private LocationRecord location(String name) {
        Climate.Place p = server.climate().byName(name, true).get(0);
        LocationRecord r = new LocationRecord();
        r.latitude = p.lat;
        r.longitude = p.lon;
        r.name = r.city = r.locationName = r.displayName = r.longName = p.name;
        r.code = r.locationKey = p.name.replace(" ", "").toLowerCase();
        return r;
    }

    private static void idle() {
        // Waits up to 300 rounds of 20 ms, six seconds in all, for the running weather tasks,
        // idling the main looper each round so their results reach the views. One more idle runs
        // what the last task posted.
        for (int i = 0; i < 300 && AppState.weatherAsyncTasks > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the calling thread still sees it.
            Thread.currentThread().interrupt();
        }
    }

    /** Every saved location's weather, as the background fetch gets it. */
    private static void fetchAll() {
        WeatherUtilities.requestWeatherData(null, -1, "MainScreenJobsTest", true);
        idle();
    }

    /** Weather just updated but empty: the screen's update check leaves the location alone. */
    private static void freshEmptyWeather(int index) {
        com.minolor.weather.model.WeatherData wd = new com.minolor.weather.model.WeatherData();
        // getCurrentConditions stays null on this data, which later tests use to tell whether this
        // location was fetched.
        wd.setLastUpdate(java.util.Calendar.getInstance());
        MyLocation.locations.get(index).weatherData = wd;
    }

    private WeatherForecastActivity start(Intent intent) {
        // setup runs create, start and resume, and the idle after it lets any weather request
        // those steps started finish before the test looks.
        WeatherForecastActivity a = Robolectric.buildActivity(WeatherForecastActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private Intent mainIntent() {
        return new Intent(context, WeatherForecastActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The images the background's ImageSwitcher holds; the last one set is among them (Robolectric's
     * ViewAnimator shadow keeps its own displayed index, so the shown child cannot be told here).
     */
    private static java.util.List<Integer> background(Activity a) {
        java.util.List<Integer> out = new java.util.ArrayList<>();
        ViewGroup switcher = (ViewGroup) a.findViewById(R.id.imgSwitcher);
        for (int i = 0; i < switcher.getChildCount(); i++) {
            android.graphics.drawable.Drawable d = ((ImageView) switcher.getChildAt(i)).getDrawable();
            // Children without a drawable are skipped, so the list holds only the images set so
            // far.
            if (d != null)
                out.add(shadowOf(d).getCreatedFromResId());
        }
        return out;
    }

    /** Opens the screen's menu (btn_menu) and clicks the item with the label. */
    private static void menu(Activity a, String label) {
        a.findViewById(R.id.btn_menu).performClick();
        // The menu is a PopupWindow rather than a view inside the activity, so it is found through
        // the application shadow's latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TextView item = findText(popup.getContentView(), label);
        // The failure message lists every text in the popup, so a missing label shows which labels
        // were there.
        assertNotNull(label + " in " + texts(popup.getContentView()), item);
        item.performClick();
        // Idling runs what the click posted, such as a page rebuild, before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String texts(View v) {
        // A TextView gives its text and a semicolon, a group joins its children depth first, and
        // any other view gives an empty string.
        if (v instanceof TextView)
            return ((TextView) v).getText() + ";";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    private static TextView findText(View v, String label) {
        // Searches depth first and returns the first TextView whose whole text equals the label,
        // or null.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString()))
            return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), label);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    /** A finger drag from (x, y) by (dx, dy) through the activity's touch dispatch. */
    private static void drag(Activity a, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves 20 ms apart spread the drag evenly, and the up event comes 120 ms after down.
        // With dy at half the pager height, each step moves a tenth of that height.
        for (int i = 1; i <= 5; i++) {
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
        }
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    // ---- jobs -------------------------------------------------------------------------------------------

    @Test
    public void onePagePerLocationSwipingChangesNameAndBackground() {
        // Weather is fetched for all three locations before the start, so each page has data to
        // show.
        fetchAll();
        WeatherForecastActivity a = start(mainIntent());
        assertEquals(3, a.viewPager.getAdapter().getCount());
        assertEquals("Oslo", text(a, R.id.wfTitle));
        ForecastFragment oslo = (ForecastFragment) a.forecastFragments.get(0);
        assertTrue(background(a).contains(oslo.getBackgroundRes()));

        // Swiping moves the title, the static selected index and the background to Cairo's page.
        a.viewPager.setCurrentItem(1, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cairo", text(a, R.id.wfTitle));
        assertEquals(1, BaseFragmentActivity.getSelectedIndex());
        ForecastFragment cairo = (ForecastFragment) a.forecastFragments.get(1);
        assertTrue(background(a).contains(cairo.getBackgroundRes()));
        // Cairo's page shows the temperature the server sends for Cairo now
        Climate.Place p = server.climate().byName("Cairo", true).get(0);
        String expected = WeatherUtilities.formatTemperature(
                Math.round(server.climate().hour(p, Instant.now()).temp), AppRegistry.getAppInterface().isCelsius(), false);
        assertEquals(expected, text(cairo.getView(), R.id.currentTemperature));
    }

    @Test
    public void theMenuSwitchesThePageKindOnTheSameLocation() {
        // Changing the page kind through the menu keeps the pager on location 2 and the Tokyo
        // title, and stores the kind in the static AppState.forecastType.
        fetchAll();
        WeatherForecastActivity a = start(mainIntent().putExtra("location_index", 2));
        assertTrue(a.forecastFragments.get(2) instanceof CurrentForecastPage);
        menu(a, "Forecast");
        assertTrue(a.forecastFragments.get(2) instanceof ForecastListFragment);
        menu(a, "Hourly");
        assertTrue(a.forecastFragments.get(2) instanceof HourlyForecastFragment);
        menu(a, "Wind");
        assertTrue(a.forecastFragments.get(2) instanceof ForecastSummaryFragment);
        menu(a, "Moon");
        assertTrue(a.forecastFragments.get(2) instanceof MoonForecastPage);
        assertEquals(ForecastType.MoonForecast, AppState.forecastType);
        assertEquals(2, a.viewPager.getCurrentItem());
        assertEquals("Tokyo", text(a, R.id.wfTitle));
    }

    @Test
    public void theMenuStartsTheOtherScreens() {
        WeatherForecastActivity a = start(mainIntent());
        shadowOf(a).getNextStartedActivity(); // the pull hint

        // My locations and Add location are started for a result and Settings with a plain start;
        // Add location asks to append with "1".
        menu(a, "My locations");
        assertEquals(MyWeatherLocationsActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
        menu(a, "Add location");
        Intent add = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(AddLocationActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("1", add.getStringExtra("p_add_to_ml"));
        menu(a, "Settings");
        assertEquals(PreferencesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // These two items start their screen later than the click, so the loop idles and polls up
        // to 100 times 10 ms for the started intent.
        for (String[] slow : new String[][] { { "My location", MyLocationActivity.class.getName() },
                { "Locations map", MapActivity.class.getName() } }) {
            menu(a, slow[0]);
            Intent started = null;
            for (int i = 0; i < 100 && started == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                started = shadowOf(a).getNextStartedActivity();
                sleep(10);
            }
            assertEquals(slow[1], started.getComponent().getClassName());
        }
    }

    @Test
    public void anAddedLocationComesBackAsTheShownPageAndGetsItsWeather() {
        WeatherForecastActivity a = start(mainIntent());
        shadowOf(a).getNextStartedActivity(); // the pull hint
        menu(a, "Add location");
        Intent add = shadowOf(a).getNextStartedActivityForResult().intent;
        // what AddLocationActivity does on OK
        MyLocation.locations.addLocation(location("Sydney"));
        // The index is set to -1 as AddLocationActivity sets it. On the result, the screen turns
        // to the named location, Sydney on page 3, and sets the index back to 0.
        ForecastSelection.index = -1;
        shadowOf(a).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("selectedLocation", "Sydney"));
        assertEquals(4, a.viewPager.getAdapter().getCount());
        assertEquals(3, a.viewPager.getCurrentItem());
        assertEquals("Sydney", text(a, R.id.wfTitle));
        assertEquals(0, ForecastSelection.index);
        // the weather AddLocationActivity asked for on OK ends after the page was built
        View page = a.forecastFragments.get(3).getView();
        // The page exists before its weather does, so its temperature text starts empty.
        assertEquals("", text(page, R.id.currentTemperature));
        // The callback comes from an AddLocationActivity that is only built, never set up, so the
        // request reports as it would from that screen. The page that is already shown must fill
        // in afterwards.
        WeatherUtilities.requestWeatherData(Robolectric.buildActivity(AddLocationActivity.class).get().weatherCallback, 3,
                "SelectLocation", false);
        idle();
        assertFalse(text(page, R.id.currentTemperature).isEmpty());
    }

    @Test
    public void tappingADayOpensTheDayDetailWithOnePagePerDay() {
        fetchAll();
        // With FutureForecast, each location's page is a list of day rows.
        AppState.forecastType = ForecastType.FutureForecast;
        WeatherForecastActivity a = start(mainIntent().putExtra("location_index", 1));
        shadowOf(a).getNextStartedActivity(); // the pull hint
        LinearLayout rows = (LinearLayout) a.forecastFragments.get(1).getView().findViewById(ViewIds.forecastContainer);
        // Row 2 of the forecast container is a day, and clicking it starts the detail for location
        // 1 with that day in forecast_day.
        rows.getChildAt(2).performClick();
        Intent day = shadowOf(a).getNextStartedActivity();
        assertEquals(WeatherFutureForecastActivity.class.getName(), day.getComponent().getClassName());
        assertEquals(1, day.getIntExtra("location_index", -1));

        int shownDay = day.getIntExtra("forecast_day", -1);
        // The detail has one pager page per daily forecast, and its static forecastDay starts at
        // the tapped day.
        WeatherFutureForecastActivity detail = Robolectric.buildActivity(WeatherFutureForecastActivity.class, day).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyLocation.locations.get(1).weatherData.getDailyForecasts().size(),
                ((android.support.v4.view.ViewPager) detail.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(shownDay, WeatherFutureForecastActivity.forecastDay);
        assertEquals("Cairo", text(detail, R.id.wfTitle));
        // the swipe hint, once
        Intent hint = shadowOf(detail).getNextStartedActivity();
        assertEquals(R.layout.overlay_swipe, hint.getIntExtra("layoutId", 0));
        // Building the detail a second time starts no hint, so the hint's shown state outlives the
        // activity.
        WeatherFutureForecastActivity again = Robolectric.buildActivity(WeatherFutureForecastActivity.class, day).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());

        // swipe to the next day: header stays the location, background follows that day's page
        ((android.support.v4.view.ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(shownDay + 1, false);
        // idleFor moves the main looper's clock on 400 ms so that the page change and its
        // listeners finish.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertEquals(shownDay + 1, WeatherFutureForecastActivity.forecastDay);
        // dayFragments is a static list of the built day pages, indexed by day.
        ForecastDayFragment next = (ForecastDayFragment) WeatherFutureForecastActivity.dayFragments.get(shownDay + 1);
        assertTrue(background(detail).contains(next.getBackgroundRes()));
    }

    @Test
    public void aPullAtTheTopFetchesThePagesLocationAndTheHintShowsOnce() {
        // Location 0 gets empty but fresh weather, so only a fetch started by the pull can fill
        // the temperature on location 1's page.
        freshEmptyWeather(0);
        WeatherForecastActivity a = start(mainIntent().putExtra("location_index", 1));
        Intent hint = shadowOf(a).getNextStartedActivity();
        assertEquals(OverlayInfoActivity.class.getName(), hint.getComponent().getClassName());
        // The pull hint has no layoutId extra, unlike the swipe hint of the day detail.
        assertFalse(hint.hasExtra("layoutId"));
        View page = a.forecastFragments.get(1).getView();
        assertEquals("", text(page, R.id.currentTemperature));
        assertTrue("the page reported it is at its top", a.pullEnabled);

        // A downward drag of half the pager height, starting at the top, is long enough to count
        // as a pull.
        drag(a, 300, 300, 0, a.viewPager.getHeight() / 2f);
        idle();

        assertNotNull(MyLocation.locations.get(1).weatherData);
        // Location 0's conditions stay null, so the pull fetched only the shown page's location.
        assertNull("only the page's location", MyLocation.locations.get(0).weatherData.getCurrentConditions());
        assertFalse(text(page, R.id.currentTemperature).isEmpty());
        // A fresh start of the screen no longer starts the hint.
        assertNull("hint shown once", shadowOf(start(mainIntent())).getNextStartedActivity());
    }

    @Test
    public void aBackgroundFetchBroadcastsWeatherUpdatedAndTheLivePagesReload() {
        freshEmptyWeather(0);
        WeatherForecastActivity a = start(mainIntent());
        View page = a.forecastFragments.get(0).getView();
        assertEquals("", text(page, R.id.currentTemperature));
        // as the widgets' WidgetUtils.updateWeather asks: no callback
        fetchAll();
        // The fetch without a callback sends the WEATHER_UPDATED broadcast, and the open page
        // reloads its temperature and background.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.minolor.tcw.WEATHER_UPDATED".equals(i.getAction())));
        assertFalse(text(page, R.id.currentTemperature).isEmpty());
        assertTrue(background(a).contains(((ForecastFragment) a.forecastFragments.get(0)).getBackgroundRes()));
    }

    @Test
    public void shareOpensOneChooserWithTheScreenshot() {
        fetchAll();
        WeatherForecastActivity a = start(mainIntent());
        shadowOf(a).getNextStartedActivity(); // the pull hint
        menu(a, "Share weather");
        // The chooser appears only after the screenshot is written, so the loop idles and polls up
        // to 100 times 10 ms.
        Intent chooser = null;
        for (int i = 0; i < 100 && chooser == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(a).getNextStartedActivity();
            sleep(10);
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream's file must exist and must not be empty, which shows that the screenshot was
        // saved.
        assertTrue(new File(stream.getPath()).length() > 0);
        assertNull("one chooser", shadowOf(a).getNextStartedActivity());
    }

    // ---- rules ------------------------------------------------------------------------------------------

    @Test
    public void aFailedScreenshotSharesNothing() throws Exception {
        WeatherForecastActivity a = start(mainIntent());
        shadowOf(a).getNextStartedActivity(); // the pull hint
        // Using a regular temp file as the parent directory gives a screenshot path that cannot be
        // created.
        File notADirectory = File.createTempFile("share", ".txt");
        // The task is run directly with that path rather than through the menu.
        new ShareScreenshotTask(a, a).execute(new File(notADirectory, "forecast.png").getPath());
        // Fifty idle rounds of 10 ms give the task time to fail and post its toast.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("Error obtaining screenshot...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noPullWhileThePageIsScrolledDown() {
        freshEmptyWeather(0);
        WeatherForecastActivity a = start(mainIntent());
        // Through the app interface, the page reports that it is scrolled down, which turns
        // pulling off; the idle lets that reach the screen.
        AppRegistry.getAppInterface().setAtTop(false);
        shadowOf(Looper.getMainLooper()).idle();
        drag(a, 300, 300, 0, a.viewPager.getHeight() / 2f);
        idle();
        assertNull(MyLocation.locations.get(0).weatherData.getCurrentConditions());
        // a short or sideways drag at the top does not refresh either
        AppRegistry.getAppInterface().setAtTop(true);
        shadowOf(Looper.getMainLooper()).idle();
        // A drag of a tenth of the height is too short. The next drag moves sideways by the full
        // height while it goes down by half. Neither drag fetches.
        drag(a, 300, 300, 0, a.viewPager.getHeight() / 10f);
        drag(a, 300, 300, a.viewPager.getHeight(), a.viewPager.getHeight() / 2f);
        idle();
        assertNull(MyLocation.locations.get(0).weatherData.getCurrentConditions());
    }

    @Test
    public void afterTheListChangesThePagerKeepsTheShownLocation() {
        ActivityController<WeatherForecastActivity> c =
                Robolectric.buildActivity(WeatherForecastActivity.class, mainIntent().putExtra("location_index", 2)).setup();
        WeatherForecastActivity a = c.get();
        // the list screen moved Tokyo first and removed Cairo, then Back (no result)
        LocationRecord tokyo = MyLocation.locations.remove(2);
        MyLocation.locations.remove(1);
        MyLocation.locations.add(0, tokyo);
        // Index -1 with no result, then pause and resume, make the screen rebuild its pages from
        // the changed list and find Tokyo at its new place, 0.
        ForecastSelection.index = -1;
        c.pause().resume();
        assertEquals(2, a.viewPager.getAdapter().getCount());
        assertEquals(0, a.viewPager.getCurrentItem());
        assertEquals("Tokyo", text(a, R.id.wfTitle));
        // The fragment's own location index is renumbered as well.
        assertEquals(0, ((ForecastFragment) a.forecastFragments.get(0)).getLocationIndex());

        // the shown location removed: the nearest page
        MyLocation.locations.remove(0);
        ForecastSelection.index = -1;
        c.pause().resume();
        assertEquals(1, a.viewPager.getAdapter().getCount());
        // With Tokyo gone, the screen falls back to the only page left, Oslo.
        assertEquals("Oslo", text(a, R.id.wfTitle));
    }

    @Test
    public void theDayDetailResumesOnAShorterListWithoutFailing() {
        fetchAll();
        // selectedLocationIndex is static, and setting it to 0 first shows that the intent's
        // location_index of 2 overrides it.
        WeatherFutureForecastActivity.selectedLocationIndex = 0;
        ActivityController<WeatherFutureForecastActivity> c = Robolectric.buildActivity(WeatherFutureForecastActivity.class,
                new Intent(context, WeatherFutureForecastActivity.class).putExtra("location_index", 2)).setup();
        assertEquals(2, WeatherFutureForecastActivity.selectedLocationIndex);
        MyLocation.locations.remove(2);
        // With location 2 removed, resume brings the index back to 0 on the two-entry list.
        c.pause().resume();
        assertEquals(0, WeatherFutureForecastActivity.selectedLocationIndex);
        // a new intent for another day turns the pager to it
        c.newIntent(new Intent(context, WeatherFutureForecastActivity.class).putExtra("forecast_day", 3));
        assertEquals(3, ((android.support.v4.view.ViewPager) c.get().findViewById(R.id.pager)).getCurrentItem());
        // no pages while the first location has no name
        MyLocation.locations.get(0).name = "";
        WeatherFutureForecastActivity.selectedLocationIndex = 5;
        // Built without extras while location 0's name is empty, the screen builds no pages and
        // resets the index from 5 to 0.
        Robolectric.buildActivity(WeatherFutureForecastActivity.class).setup();
        assertEquals(0, WeatherFutureForecastActivity.selectedLocationIndex);
    }

    /** Two days of hourly entries 0..23, as a provider that groups the hours by day gives them. */
    private static com.minolor.weather.model.WeatherData twoDaysOfHours() {
        // Both day entries carry today's day of week, so the tomorrow label the lists must show
        // cannot come from this field.
        com.minolor.weather.model.WeatherData wd = new com.minolor.weather.model.WeatherData();
        com.minolor.weather.model.CurrentConditions current = new com.minolor.weather.model.CurrentConditions();
        current.condition = com.minolor.weather.WeatherCondition.CLOUDS_CLEAR;
        current.sunrise = java.util.Calendar.getInstance();
        current.sunrise.set(java.util.Calendar.HOUR_OF_DAY, 7);
        current.sunset = java.util.Calendar.getInstance();
        current.sunset.set(java.util.Calendar.HOUR_OF_DAY, 17);
        wd.setCurrent(current);
        com.minolor.weather.model.DailyForecast today = new com.minolor.weather.model.DailyForecast();
        today.dayOfWeek = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK);
        wd.getDailyForecasts().add(today);
        for (int d = 0; d < 2; d++) {
            com.minolor.weather.model.DayForecast day = new com.minolor.weather.model.DayForecast();
            day.dayOfWeek = today.dayOfWeek; // as weather.com's loader labels it
            for (int h = 0; h < 24; h++) {
                com.minolor.weather.model.HourlyForecast hour = new com.minolor.weather.model.HourlyForecast();
                hour.hourOfDay = h;
                hour.condition = com.minolor.weather.WeatherCondition.CLOUDS_CLEAR;
                hour.windSpeed = "10";
                hour.windDirection = "N";
                day.hours.add(hour);
            }
            wd.getDays().add(day);
        }
        return wd;
    }

    @Test
    public void theHourlyAndWindListsRunOnIntoTomorrowsEarlyHours() {
        MyLocation.locations.get(0).weatherData = twoDaysOfHours();
        // first is the starting entry that findHourIndex gives for this data, and since each day
        // holds hours 0 to 23 it equals the hour of that entry.
        int first = WeatherUtilities.findHourIndex(MyLocation.locations.get(0).weatherData, 0);
        java.util.Calendar tomorrow = java.util.Calendar.getInstance();
        tomorrow.add(java.util.Calendar.DATE, 1);
        // Both hourly kinds show 24 rows that start at that hour and wrap at midnight into the
        // second day. With first at 15, rows 0 to 8 show 15 to 23 and row 9 shows 0.
        for (ForecastType type : new ForecastType[] { ForecastType.HourlyForecast, ForecastType.WindHourlyForecast }) {
            AppState.forecastType = type;
            WeatherForecastActivity a = start(mainIntent());
            LinearLayout rows = (LinearLayout) a.forecastFragments.get(0).getView().findViewById(ViewIds.forecastList);
            assertEquals(type.name(), 24, rows.getChildCount());
            // today's hours from now, then tomorrow's from midnight
            for (int i = 0; i < 24; i++) {
                assertEquals(type.name() + " row " + i, com.minolor.weather.util.HourFormatter.formatHour((first + i) % 24,
                        AppRegistry.getAppInterface().use24HourTime()), text(rows.getChildAt(i), ViewIds.timeText));
            }
            // The last row's day label must be the name getMonthName gives for tomorrow,
            // upper-cased.
            assertEquals(WeatherUtilities.getMonthName(context, tomorrow.get(java.util.Calendar.DAY_OF_WEEK)).toUpperCase(),
                    text(rows.getChildAt(23), ViewIds.dayText));
        }
    }
}
