/*
 * End-to-end Robolectric tests that start a WeatherServer on a free port, point the
 * forecastweather.server property at it, and run the app's fetch, search, timezone and alert paths
 * for provider settings "1", "4", "5" and "6". setUp wires AppState's context, PreferencesStore
 * and task counter and registers AppState.getSettings as the AppInterface; tearDown stops the
 * server and clears those statics. Helpers put a Climate place into location 0 and fetch, pumping
 * the main looper until a report arrives and weatherAsyncTasks drains. They then compare the
 * stored WeatherData with what Climate gives for the same place and time. changeAnswers puts a
 * rewriting HttpServer in front of the server for edge-case feeds.
 */
package com.minolor.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import com.minolor.forecastweather.AppState;
import com.minolor.location.LocationSearchCallback;
import com.minolor.location.LocationList;
import com.minolor.location.LocationRecord;
import com.minolor.location.MyLocation;
import com.minolor.utilities.PreferencesStore;
import com.minolor.weather.alerts.AlertScheduler;
import com.minolor.weather.alerts.ConditionOptions;
import com.minolor.weather.model.DailyForecast;
import com.minolor.weather.model.DayForecast;
import com.minolor.weather.model.HourlyForecast;
import com.minolor.weather.model.WeatherData;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weatherinterface.WeatherForecastActivity;
import com.minolor.weatherserver.Climate;
import com.minolor.weatherserver.WeatherServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The issue-9 jobs end to end against the weather server stand-in, joined as the app joins them: the app's
 * settings (AppState.AppPreferences), WeatherInterface as the AppInterface, location 0 in MyLocation.locations,
 * WeatherUtilities.requestWeatherData for the weather, FindLocationsTask for the search, AlertScheduler for alerts.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private WeatherServer server;
    private Context context;
    private final List<String> reports = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new WeatherServer();
        // start(0) picks a free port, and the base address it returns becomes the property the
        // app's requests use.
        System.setProperty("forecastweather.server", server.start(0));
        context = RuntimeEnvironment.getApplication();
        AppState.appContext = context;
        AppState.AppPreferences = new PreferencesStore(context, "com.minolor.forecastweather");
        // fetch waits for this counter to reach zero, so a leftover count from an earlier test
        // would stall every wait.
        AppState.weatherAsyncTasks = 0;
        // The app's own settings object serves as the AppInterface, so providers read the same
        // preferences the tests write.
        AppRegistry.setAppInterface(AppState.getSettings("ServerJobsTest"));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("forecastweather.server");
        MyLocation.locations = new LocationList();
        // Clearing these statics makes each setUp rebuild them rather than reuse another test's
        // store or context.
        AppState.AppPreferences = null;
        AppState.appContext = null;
    }

    private Climate.Place place(String name) {
        // Takes the first match from the server's place table and fails if none is found.
        return server.climate().byName(name, true).get(0);
    }

    /** Location 0 at the place, as the device location is saved once it has a fix. */
    private static LocationRecord useLocation(Climate.Place p) {
        LocationRecord r = new LocationRecord();
        r.latitude = p.lat;
        r.longitude = p.lon;
        r.name = r.city = r.locationName = r.displayName = r.longName = p.name;
        // A place name like "New York" gives the code "newyork": spaces removed and lowercased.
        r.code = r.locationKey = p.name.replace(" ", "").toLowerCase();
        MyLocation.locations = new LocationList();
        MyLocation.locations.addLocation(r);
        // Returns the record held in the list, the object the app updates, so callers can read
        // loc.weatherData after a fetch.
        return MyLocation.locations.getLocation(0);
    }

    /** Fetches location 0's weather with the provider setting, as a refresh does; returns its report. */
    private String fetch(String provider) throws InterruptedException {
        // The "weatherServer" setting chooses the provider for this request.
        AppState.AppPreferences.putString("weatherServer", provider);
        // Remembering the size lets several fetches in one test each read only their own report.
        int before = reports.size();
        WeatherUtilities.requestWeatherData(new WeatherUpdateCallback() {
            @Override
            public void onWeatherUpdate(Context c, boolean received, int locationIndex) {
                reports.add(locationIndex + ":" + received);
            }
        }, 0, "ServerJobsTest", true);
        // At most 300 rounds of 20 ms, about six seconds. It stops once a new report is in and no
        // weather task is pending.
        for (int i = 0; i < 300 && (reports.size() == before || AppState.weatherAsyncTasks > 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A timeout returns "no report", so the caller's string assertion fails with a readable
        // value.
        return reports.size() > before ? reports.get(before) : "no report";
    }

    /**
     * Location 0's weather holds what the stand-in sent: now's temperature, at least that many days with
     * tomorrow's high and low, the hourly entries, and today's sun times (the app keeps them as the location's
     * clock time).
     */
    private void assertServedWeather(Climate.Place p, WeatherData wd, int days, int hours) {
        // Climate is asked for the same instant and the place's local dates, so the expectations
        // match what the server sent.
        Climate.Hour now = server.climate().hour(p, Instant.now());
        Climate.Day today = server.climate().day(p, LocalDate.now(p.zone));
        Climate.Day tomorrow = server.climate().day(p, LocalDate.now(p.zone).plusDays(1));
        assertNotNull(wd);
        // The expected value is rounded and a 0.5 delta is allowed, which accepts the app's value
        // whether it kept whole degrees or not: 20.6 rounds to 21, and 20.6 is within 0.5.
        assertEquals("current", Math.round(now.temp), wd.getCurrentConditions().temperature, 0.5);
        assertNotNull(wd.getCurrentConditions().condition);
        assertTrue("days " + wd.getDailyForecasts().size(), wd.getDailyForecasts().size() >= days);
        // Index 1 is tomorrow, since index 0 holds today.
        assertEquals("high", Math.round(tomorrow.max), wd.getDailyForecast(1).maxTemperature, 0.5);
        assertEquals("low", Math.round(tomorrow.min), wd.getDailyForecast(1).minTemperature, 0.5);
        int hourly = 0;
        // Hourly entries are counted across all days, so a feed that spreads its hours over days
        // still meets the minimum.
        for (DayForecast d : wd.getDays()) {
            hourly += d.getHours().size();
        }
        assertTrue("hours " + hourly, hourly >= hours);
        // Both sides become minutes since midnight with a one-minute tolerance, so the app's
        // Calendar must hold the location's wall-clock time.
        assertEquals("sunrise", clock(today.sunrise), clock(wd.getCurrentConditions().sunrise), 1);
        assertEquals("sunset", clock(today.sunset), clock(wd.getCurrentConditions().sunset), 1);
    }

    private static int clock(java.time.ZonedDateTime t) {
        // For example, 18:05 gives 18 × 60 + 5 = 1085.
        return t.getHour() * 60 + t.getMinute();
    }

    private static int clock(java.util.Calendar c) {
        return c.get(java.util.Calendar.HOUR_OF_DAY) * 60 + c.get(java.util.Calendar.MINUTE);
    }

    private static String offsetNow(Climate.Place p) {
        String id = p.zone.getRules().getOffset(Instant.now()).getId();
        // UTC's offset id is "Z", which is mapped to "+00:00" so it compares with the app's offset
        // strings, as London does in winter.
        return "Z".equals(id) ? "+00:00" : id;
    }

    @Test
    public void owmWeatherFillsLocationZero() throws Exception {
        Climate.Place p = place("New York");
        LocationRecord loc = useLocation(p);
        // "0:true" means location 0 got new weather for provider "1".
        assertEquals("0:true", fetch("1"));
        assertServedWeather(p, loc.weatherData, 7, 40);
        // The fetch also runs the timezone lookup and stores today's offset on the record.
        assertEquals("the timezone lookup gives the offset", offsetNow(p), loc.timeZoneOffset);
        // the compass code the screens show, for now, a day and an hour
        assertTrue(loc.weatherData.getCurrentConditions().windDirection.matches("[NESW]+"));
        assertTrue(loc.weatherData.getDailyForecast(1).windDirection.matches("[NESW]+"));
        assertTrue(loc.weatherData.getFirstDay().hours.get(0).windDirection.matches("[NESW]+"));
    }

    @Test
    public void wunWeatherFillsLocationZero() throws Exception {
        Climate.Place p = place("Chicago");
        LocationRecord loc = useLocation(p);
        assertEquals("0:true", fetch("4"));
        assertServedWeather(p, loc.weatherData, 7, 48);
        // degrees for the widget's wind icon, the compass code for the texts
        assertTrue(loc.weatherData.getCurrentConditions().windDegrees.matches("\\d+"));
        assertTrue(loc.weatherData.getCurrentConditions().windDirection.matches("[NESW]+"));
    }

    /** From now on the app's requests get the stand-in's answers through this change. */
    private HttpServer changeAnswers(java.util.function.UnaryOperator<String> change) throws Exception {
        // The real server's address is read before the property is switched, so forwarding still
        // reaches it.
        String working = System.getProperty("forecastweather.server");
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", exchange -> {
            byte[] body;
            // Forwards the same path and query. A Scanner with the \A delimiter reads the whole
            // reply as one token, so an empty reply would throw instead.
            try (java.io.InputStream in = new java.net.URL(working + exchange.getRequestURI()).openStream()) {
                body = change.apply(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next()).getBytes(StandardCharsets.UTF_8);
            }
            // The length comes from the UTF-8 bytes and not the string, so non-ASCII text is
            // counted correctly.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        s.start();
        // From here on the app talks to this proxy; callers stop it in a finally block, and
        // tearDown clears the property.
        System.setProperty("forecastweather.server", "http://127.0.0.1:" + s.getAddress().getPort());
        return s;
    }

    @Test
    public void wunNullValuesKeepTheWholeForecast() throws Exception {
        LocationRecord loc = useLocation(place("Chicago"));
        // days with no precipitation amount, and no sun times (as in a polar night)
        HttpServer changed = changeAnswers(s -> s.replaceAll("\"(qpf|sunrise|sunset)\":(\"[^\"]*\"|[-0-9.]+)", "\"$1\":null"));
        try {
            assertEquals("0:true", fetch("4"));
            assertFalse(loc.weatherData.getCurrentConditions().humidity.isEmpty());
            // The same counts as an unchanged feed, so nulls drop no day and no hour.
            assertEquals(7, loc.weatherData.getDailyForecasts().size());
            assertEquals(48, loc.weatherData.getFirstDay().getHours().size());
        } finally {
            changed.stop(0);
        }
    }

    @Test
    public void yrWeatherFillsLocationZero() throws Exception {
        Climate.Place p = place("Oslo");
        LocationRecord loc = useLocation(p);
        assertEquals("0:true", fetch("5"));
        assertServedWeather(p, loc.weatherData, 8, 48);
        assertEquals("the timezone lookup gives the offset", offsetNow(p), loc.timeZoneOffset);
        // every day is summed up from its hours, the last one too, and a day of light rain shows rain
        Map<String, Float> rain = new HashMap<>();
        for (HourlyForecast h : loc.weatherData.getFirstDay().hours) {
            // Characters 2 to 9 of the ISO time are the two-digit year, month and day with dashes.
            // Removing the dashes gives a six-digit key that must equal DailyForecast.date for the
            // lookup below.
            rain.merge(h.time.substring(2, 10).replace("-", ""), Float.parseFloat(h.precipitationAmount), Float::sum);
        }
        for (DailyForecast d : loc.weatherData.getDailyForecasts()) {
            assertNotNull(d.date, d.condition);
            // Each day needs at least one hour, or rain.get gives null and unboxing fails. The
            // day's rain flag must match whether its hours summed above zero.
            assertEquals(d.date, rain.get(d.date) > 0, Float.parseFloat(d.precipitationAmount) > 0);
        }
        // the feed's UTC hours are shown in Oslo's time
        HourlyForecast first = loc.weatherData.getFirstDay().getHour(0);
        // The time string parses as an Instant, so it carries an offset, and hourOfDay must be
        // that instant's hour in Oslo's zone.
        assertEquals(Instant.parse(first.time).atZone(p.zone).getHour(), first.hourOfDay);
    }

    @Test
    public void forecaWeatherFillsLocationZero() throws Exception {
        Climate.Place p = place("Mumbai");
        LocationRecord loc = useLocation(p);
        assertEquals("0:true", fetch("6"));
        assertServedWeather(p, loc.weatherData, 10, 48);
        // Mumbai's offset is a fixed half-hour one, so it can be written out directly.
        assertEquals("+05:30", loc.timeZoneOffset);
    }

    /** Runs the search of the provider setting as the add-location screen does; the places it found. */
    private LocationList search(String provider, String text) throws InterruptedException {
        AppState.AppPreferences.putString("weatherServer", provider);
        final LocationList[] found = new LocationList[1];
        // The task runs in the background and reports on the main looper, which the loop below
        // drains.
        new FindLocationsTask(null, text, new LocationSearchCallback() {
            @Override
            public void onLocationsFound(ProgressDialog dialog, LocationList locations) {
                found[0] = locations;
            }
        }, "ServerJobsTest").execute();
        // Waits for the callback itself. A search that finds nothing must still report a non-null
        // list, which the failing-server test relies on.
        for (int i = 0; i < 300 && found[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("the search reported", found[0]);
        return found[0];
    }

    @Test
    public void owmSearchFindsThePlaceWithCoordinates() throws Exception {
        LocationList found = search("1", "san francisco");
        assertEquals(1, found.getCount());
        assertEquals("San Francisco", found.getLocation(0).name);
        assertEquals(37.7749, found.getLocation(0).latitude, 1e-3);
        assertEquals(-122.4194, found.getLocation(0).longitude, 1e-3);
    }

    @Test
    public void wunSearchFindsThePlacesAStartMatches() throws Exception {
        // A prefix search: "bos" finds Boston as the first entry.
        LocationList found = search("4", "bos");
        assertEquals("Boston", found.getLocation(0).city);
        assertEquals("MA", found.getLocation(0).stateCode);
        assertEquals(42.36, found.getLocation(0).latitude, 0.01);
    }

    @Test
    public void googleSearchOfYrAndForecaFindsThePlace() throws Exception {
        // Providers "5" and "6" share the same search, so one loop checks both, with the provider
        // as the failure message.
        for (String provider : new String[] {"5", "6"}) {
            LocationList found = search(provider, "Paris");
            assertEquals(provider, "Paris, Île-de-France, France", found.getLocation(0).longName);
            assertEquals(48.8566, found.getLocation(0).latitude, 1e-3);
        }
    }

    @Test
    public void googleSearchForACountryNamesItOnce() throws Exception {
        // Google's answer for a country: its country component alone
        HttpServer changed = changeAnswers(s -> "{\"results\":[{\"address_components\":[{\"long_name\":\"France\","
                + "\"short_name\":\"FR\",\"types\":[\"country\",\"political\"]}],"
                + "\"geometry\":{\"location\":{\"lat\":46.2276,\"lng\":2.2137}}}],\"status\":\"OK\"}");
        try {
            LocationRecord found = search("5", "France").getLocation(0);
            // A lone country component gives "France" for both names, not the name repeated.
            assertEquals("France", found.longName);
            assertEquals("France", found.shortName);
        } finally {
            changed.stop(0);
        }
    }

    @Test
    public void timezoneLookupGivesTheZoneOffsetNow() {
        // Covers a quarter-hour offset, a negative half-hour one, a half-hour one with daylight
        // saving and a zone whose offset can be "Z".
        for (String name : new String[] {"Kathmandu", "St. John's", "Adelaide", "London"}) {
            Climate.Place p = place(name);
            LocationRecord loc = useLocation(p);
            // getTimezone runs on the test thread and returns the offset string, so no looper
            // pumping is needed.
            assertEquals(name, offsetNow(p), WeatherUtilities.getTimezone(context, loc, "ServerJobsTest"));
        }
    }

    @Test
    public void alertIsPostedWhenTheSelectedConditionIsForecast() throws Exception {
        // the first place whose forecast changes condition within the next hours; that condition is selected
        WeatherCondition coming = null;
        // Location 0 is replaced for each place and fetched with provider "6", until a place's
        // forecast shows a new condition within five hours.
        for (Climate.Place p : server.climate().places()) {
            LocationRecord loc = useLocation(p);
            assertEquals("0:true", fetch("6"));
            coming = conditionComing(loc.weatherData);
            if (coming != null) {
                break;
            }
        }
        assertNotNull("some place's forecast changes within 5 hours", coming);
        AppState.AppPreferences.putBoolean("weatherAlerts", true);
        // Alerts are switched on as a whole and for the chosen condition, by its labelIndex.
        AppState.AppPreferences.putBoolean(ConditionOptions.conditionKey(coming.labelIndex), true);

        // The check is scheduled and posts from another thread, so the loop below waits for both
        // the notification and the stored condition.
        AlertScheduler.scheduleCheck(context, WeatherForecastActivity.class);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // the check stores the condition on its thread after it posts
        for (int i = 0; i < 300 && (shadowOf(nm).getAllNotifications().isEmpty()
                || AppRegistry.getAppInterface().getLastAdverseCondition() != coming); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Notification alert = shadowOf(nm).getNotification(0);
        assertNotNull("alert posted", alert);
        assertEquals(coming, AppRegistry.getAppInterface().getLastAdverseCondition());
    }

    /** The first condition other than the current one in the hours ahead (within 5 hours), or null. */
    private static WeatherCondition conditionComing(WeatherData wd) {
        // The scan starts at the index findHourIndex gives for now and walks forward in feed
        // order.
        int index = WeatherUtilities.findHourIndex(wd, 0);
        int nowHr = WeatherUtilities.getHourOfDay(0);
        List<HourlyForecast> hours = wd.getDay(0).getHours();
        for (int i = index; i < hours.size(); i++) {
            HourlyForecast h = hours.get(i);
            // Hours ahead wrap modulo 24: at 23 o'clock an entry for hour 1 is (1 - 23 + 24) % 24
            // = 2 hours ahead. Zero means the current hour and is skipped.
            int ahead = (h.hourOfDay - nowHr + 24) % 24;
            if (ahead == 0) {
                continue;
            }
            // Hours come in order, so the first one more than five hours ahead ends the search.
            if (ahead > 5) {
                return null;
            }
            // A condition with labelIndex 0 is never chosen, even when it differs from the current
            // one.
            if (h.condition != wd.getCurrentConditions().condition && h.condition.labelIndex != 0) {
                return h.condition;
            }
        }
        return null;
    }

    @Test
    public void failingServerKeepsTheLastWeatherAndSearchFindsNothing() throws Exception {
        // Answers 200 with a body no provider can parse, so the parse step fails rather than the
        // connection.
        HttpServer garbage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        garbage.createContext("/", exchange -> {
            byte[] body = "<<< not weather {".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        garbage.start();
        try {
            String working = System.getProperty("forecastweather.server");
            // Three ways to fail: a wrong base path on the working server, a local port nothing is
            // expected to listen on, and the unparseable reply.
            String[] failures = {working + "/nothing", "http://127.0.0.1:1",
                    "http://127.0.0.1:" + garbage.getAddress().getPort()};
            for (String provider : new String[] {"1", "4", "5", "6"}) {
                // The working server is restored so each provider starts from a fresh successful
                // fetch and has its own last weather.
                System.setProperty("forecastweather.server", working);
                LocationRecord loc = useLocation(place("Berlin"));
                assertEquals("0:true", fetch(provider));
                WeatherData last = loc.weatherData;
                for (String failing : failures) {
                    System.setProperty("forecastweather.server", failing);
                    assertEquals(provider + " " + failing, "0:false", fetch(provider));
                    // The failed fetch leaves the same WeatherData object in place.
                    assertSame(provider + " " + failing, last, MyLocation.locations.getLocation(0).weatherData);
                    // A failing search reports an empty list instead of no report.
                    assertEquals(provider + " " + failing, 0, search(provider, "Berlin").getCount());
                }
                // No weather task stays counted after the failures.
                assertFalse(AppState.weatherAsyncTasks > 0);
            }
        } finally {
            garbage.stop(0);
        }
    }
}
