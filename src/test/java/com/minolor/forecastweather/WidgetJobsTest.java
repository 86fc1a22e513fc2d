/*
 * Renders the app's home-screen widgets from real settings, theme and weather, then reads the
 * resulting views back. One WeatherServer runs for the whole class, and its address reaches the
 * app through the forecastweather.server system property. Each test resets AppState's static
 * fields and writes preferences. It then calls start, which initialises the widget statics,
 * registers New York as the only location and waits for the chosen provider's fetch. place creates
 * a widget through Robolectric's AppWidgetManager shadow, draws it with AppState.widgetRenderer
 * and returns the applied view, which text and the other helpers inspect.
 */
package com.minolor.forecastweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.minolor.forecastweather.helpers.WindDirectionIcon;
import com.minolor.forecastweather.skinning.themes.ThemeData;
import com.minolor.location.LocationList;
import com.minolor.location.LocationRecord;
import com.minolor.location.MyLocation;
import com.minolor.utilities.PreferencesStore;
import com.minolor.utilities.calendar.CalendarEventFinderTest;
import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.model.CurrentConditions;
import com.minolor.weather.model.DailyForecast;
import com.minolor.weather.model.DayForecast;
import com.minolor.weather.model.HourlyForecast;
import com.minolor.weather.model.WeatherData;
import com.minolor.weather.util.UnitLookup;
import com.minolor.weatherserver.Climate;
import com.minolor.weatherserver.WeatherServer;

import java.time.Instant;
import java.util.Calendar;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home-screen widgets (issue 12) drawn from the settings, the theme and the stand-in server's weather: each
 * family is placed as a launcher does (Robolectric's AppWidgetManager), drawn by the app's renderers and its views
 * read back after the RemoteViews are applied.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetManagerShadow.class)
public class WidgetJobsTest {
    /**
     * The server is shared by all tests and is only started and stopped by the class-level hooks.
     */
    private static WeatherServer server;
    private Application app;
    private PreferencesStore prefs;
    private Climate.Place place;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new WeatherServer();
        // The string returned by start is published as a system property, which stopServer clears
        // again.
        System.setProperty("forecastweather.server", server.start(0));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("forecastweather.server");
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The named preference store also becomes AppState's global preferences on the next line,
        // so values written by the tests reach the renderers.
        prefs = new PreferencesStore(app, "com.minolor.forecastweather");
        AppState.AppPreferences = prefs;
        // These statics survive from one test to the next in the same JVM, so clearing them makes
        // each test begin as a first start.
        AppState.widgetRenderer = null;
        AppState.theme = null;
        AppState.currentLocation = null;
        // This is the first climate match for New York, and its coordinates, names and zone fill
        // the location record in start.
        place = server.climate().byName("New York", true).get(0);
        // a device always has a battery state
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("scale", 100)
                .putExtra("temperature", 312).putExtra("status", 2).putExtra("plugged", 1).putExtra("present", true));
    }

    /** The widgets' first start (theme, location, renderer) and New York's weather from the given provider. */
    private WeatherData start(String provider) throws Exception {
        // Provider codes are the entries of weatherServerValues, as in "1", "4", "5" or "6".
        prefs.putString("weatherServer", provider);
        WidgetUtils.initWidgetStaticFields(app);
        LocationRecord r = new LocationRecord();
        r.latitude = place.lat;
        r.longitude = place.lon;
        r.name = r.city = r.locationName = place.name;
        r.shortName = r.abbreviatedLocationName = place.name + ", " + place.regionCode;
        r.fullLocationName = place.name + ", " + place.region + ", " + place.country;
        r.timeZone = place.zoneName;
        // A new LocationList replaces any list left by an earlier test, so index 0 is this record.
        MyLocation.locations = new LocationList();
        MyLocation.locations.addLocation(r);
        WeatherUtilities.requestWeatherData(null, 0, "WidgetJobsTest", true);
        // Polls while AppState.weatherAsyncTasks is positive. Each pass runs queued main-looper
        // work and sleeps 20 ms, and the loop gives up after 300 passes, roughly 6 seconds of
        // sleep.
        for (int i = 0; i < 300 && AppState.weatherAsyncTasks > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final idle runs anything still queued on the main looper before the weather is read.
        shadowOf(Looper.getMainLooper()).idle();
        WeatherData weather = MyLocation.locations.getLocation(0).weatherData;
        // A null here means no weather reached location 0 within the wait.
        assertNotNull("weather from provider " + provider, weather);
        return weather;
    }

    /** Places a widget of the provider class with its initial layout and draws it as UpdateService does. */
    private View place(Class<? extends AppWidgetProvider> cls, int size, int initialLayout) {
        // createWidget registers an id for the provider class with its initial layout. The
        // renderer then pushes RemoteViews for that id, and getViewFor returns a view with those
        // updates applied.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(cls, initialLayout);
        // The size code goes to the renderer unchanged; for example, the tests pass 42 for
        // Widget_4x2.
        AppState.widgetRenderer.updateWidget(app, AppWidgetManager.getInstance(app), id, size, "WidgetJobsTest");
        return widgets.getViewFor(id);
    }

    private static String text(View widget, int id) {
        TextView v = widget.findViewById(id);
        // Views that are not visible read as "(hidden)", which tells a hidden field apart from a
        // visible empty one.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "(hidden)";
    }

    private static String degrees(float celsius) {
        // Uses the same conversion the widgets use and adds the degree sign, so the expected text
        // and the drawn text can match exactly.
        return WeatherUtilities.convertTemperature(celsius, UnitLookup.isCelsius()) + "°";
    }

    /** The stand-in's current temperature, in the widget's unit. */
    private int serverNow() {
        // Reads the server's climate value for the current hour and converts it as F = C × 1.8 +
        // 32 when the unit is not Celsius; for example, 20 °C gives 68.
        double c = server.climate().hour(place, Instant.now()).temp;
        return (int) Math.round(UnitLookup.isCelsius() ? c : c * 1.8 + 32);
    }

    @Test
    public void clockWidgetsShowTimeDateLocationAndCurrentWeather() throws Exception {
        WeatherData weather = start("1");
        // Nothing was saved, so AppState.theme is built from the default skin.
        assertEquals("first start with nothing saved loads the skin theme", "skin_01", AppState.theme.skinName);
        // This is the date text the widgets must show, built with the same pattern in the default
        // locale.
        String today = DateFormat.format("EEEE, MMMM dd", Calendar.getInstance()).toString();
        // Each row is {provider class, size code, initial layout}, and Widget_5x2 reuses the
        // trans_4x2 layout.
        for (Object[] w : new Object[][] {{Widget_4x1.class, 41, R.layout.trans_4x1}, {Widget_4x2.class, 42, R.layout.trans_4x2},
                {Widget_5x2.class, 52, R.layout.trans_4x2}}) {
            @SuppressWarnings("unchecked")
            View widget = place((Class<? extends AppWidgetProvider>) w[0], (Integer) w[1], (Integer) w[2]);
            String t = text(widget, R.id.txtDegrees);
            assertEquals(degrees(weather.getCurrentConditions().temperature), t);
            // serverNow rounds the climate value itself, so a difference of one degree from the
            // drawn value is allowed.
            assertTrue(t + " vs the server's " + serverNow(), Math.abs(Integer.parseInt(t.replace("°", "")) - serverNow()) <= 1);
            assertEquals("New York", text(widget, R.id.txtLocation));
            assertEquals(today, text(widget, R.id.txtDate));
            assertFalse(text(widget, R.id.txtWeatherCondition).isEmpty());
            assertEquals(View.VISIBLE, widget.findViewById(R.id.imgCurrentWeather).getVisibility());
            int hi = Integer.parseInt(text(widget, R.id.txtHi).replace("°", ""));
            int lo = Integer.parseInt(text(widget, R.id.txtLo).replace("°", ""));
            int now = Integer.parseInt(t.replace("°", ""));
            // The current temperature must lie between the day's low and high as drawn.
            assertTrue(lo + " <= " + now + " <= " + hi, lo <= now && now <= hi);
            // Size code 41 draws the time into imgTimeLarge, and the others use imgTime.
            int clock = (Integer) w[1] == 41 ? R.id.imgTimeLarge : R.id.imgTime;
            assertTrue("the time is a bitmap", ((ImageView) widget.findViewById(clock)).getDrawable() instanceof BitmapDrawable);
            // No battery panel preference was set in this test, and the panel is expected to be
            // gone.
            assertEquals(View.GONE, widget.findViewById(R.id.batteryPanel).getVisibility());
        }
    }

    @Test
    public void extraWeatherPanelWithShadowsAndTheUsersColours() throws Exception {
        // Shadowed text, a custom location colour, the dew point and the extended, abbreviated
        // location name are all switched on before start, so the first draw already uses them.
        prefs.putBoolean("draw_widget_text_shadow", true);
        prefs.putBoolean("useDefaultTextColors", false);
        prefs.putInt("locationColor", 0xffff0000);
        prefs.putBoolean("ewDisplayDewPoint", true);
        prefs.putBoolean("displayExtendedLocationName", true);
        prefs.putBoolean("abbreviateState", true);
        WeatherData weather = start("5");
        CurrentConditions now = weather.getCurrentConditions();
        View widget = place(Widget_4x2_b.class, 421, R.layout.trans_4x2_b_1);

        // With text shadows on, the plain location view is hidden, and the text moves to its
        // Shadow twin, which also takes the user's red colour.
        assertEquals("(hidden)", text(widget, R.id.txtLocation));
        assertEquals("New York, NY", text(widget, R.id.txtLocationShadow));
        assertEquals(0xffff0000, ((TextView) widget.findViewById(R.id.txtLocationShadow)).getCurrentTextColor());
        assertEquals(degrees(now.temperature), text(widget, R.id.txtDegreesShadow));
        assertEquals(now.humidity + "%", text(widget, R.id.txtHumidityShadow));
        // The humidity must equal the server's relative humidity for this hour, rounded to a whole
        // percent.
        assertEquals(Math.round(server.climate().hour(place, Instant.now()).rh) + "%", text(widget, R.id.txtHumidityShadow));
        assertFalse(text(widget, R.id.txtWindSpeedShadow).isEmpty());
        assertFalse(text(widget, R.id.txtBaroPressureShadow).isEmpty());
        // The dew point string is parsed and formatted with the third argument true, which must
        // reproduce what the widget shows.
        assertEquals(WeatherUtilities.formatTemperature(Float.parseFloat(now.dewPoint), UnitLookup.isCelsius(), true),
                text(widget, R.id.txtDewPointShadow));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.imgMoonPhase).getVisibility());
        // A wind direction that parses to 0 degrees expects the literal calm-wind id; any other
        // angle expects the direction icon. Either way the theme's iconSet is added, and
        // getCreatedFromResId reports the id the drawable was loaded from.
        int wind = (int) Double.parseDouble(now.windDegrees) == 0 ? 2130837936 : WindDirectionIcon.getWindIcon(now.windDegrees);
        assertEquals(wind + AppState.theme.iconSet,
                shadowOf(((ImageView) widget.findViewById(R.id.imgWind)).getDrawable()).getCreatedFromResId());

        // no feels-like or dew point value: the rest of the widget is still drawn
        now.feelsLike = "";
        // The fields become empty strings, not null, and the dew point view must then show an
        // empty text rather than "(hidden)".
        now.dewPoint = "";
        widget = place(Widget_4x2_b.class, 421, R.layout.trans_4x2_b_1);
        assertEquals("New York, NY", text(widget, R.id.txtLocationShadow));
        assertEquals("", text(widget, R.id.txtDewPointShadow));
    }

    @Test
    public void forecastPanelsShowTheDaysOrTheHours() throws Exception {
        WeatherData weather = start("6");
        // The forecast style is set after start and before any widget is drawn.
        AppState.forecastStyle = ForecastStyle.forecast_default;
        DailyForecast first = weather.getDailyForecast(0);
        for (Object[] w : new Object[][] {{Widget_4x2_c.class, 422, R.layout.trans_4x2_c_1},
                {Widget_4x3_c.class, 432, R.layout.trans_4x3_c_1}}) {
            @SuppressWarnings("unchecked")
            View widget = place((Class<? extends AppWidgetProvider>) w[0], (Integer) w[1], (Integer) w[2]);
            // The c widgets show the daily panel and hide the hourly one, while the d widgets
            // below show the hourly panel.
            assertEquals(View.VISIBLE, widget.findViewById(R.id.fcLayoutDailyForecast).getVisibility());
            assertEquals(View.GONE, widget.findViewById(R.id.fcLayoutHourlyForecast).getVisibility());
            // Slot 0 of the daily panel holds the first daily forecast, written as high/low.
            assertEquals(degrees(first.maxTemperature) + "/" + degrees(first.minTemperature), text(widget, R.id.fcdHiLo0));
        }
        for (Object[] w : new Object[][] {{Widget_4x2_d.class, 423, R.layout.trans_4x2_d_1},
                {Widget_4x3_d.class, 433, R.layout.trans_4x3_d_1}}) {
            @SuppressWarnings("unchecked")
            View widget = place((Class<? extends AppWidgetProvider>) w[0], (Integer) w[1], (Integer) w[2]);
            assertEquals(View.VISIBLE, widget.findViewById(R.id.fcLayoutHourlyForecast).getVisibility());
            // findHourIndex picks the hour of day 0 that the first hourly slot should show.
            HourlyForecast hour = weather.getDay(0).getHour(WeatherUtilities.findHourIndex(weather, 0));
            assertEquals(WeatherUtilities.formatTempWithUnit(hour.temperature, UnitLookup.isCelsius()), text(widget, R.id.fchTemp0));
            assertNotNull(((ImageView) widget.findViewById(R.id.fchIcon0)).getDrawable());
        }
    }

    @Test
    public void weatherWidgetsShowFourOrFiveDays() throws Exception {
        WeatherData weather = start("1");
        View four = place(Weather_4x1_1.class, 411, R.layout.weather_4x1_1);
        assertEquals("New York", text(four, R.id.fcLocation));
        assertEquals(degrees(weather.getCurrentConditions().temperature), text(four, R.id.fcTemp));
        DailyForecast tomorrow = weather.getDailyForecast(1);
        // In the 4x1 weather widget, the first daily slot shows tomorrow's forecast (index 1), not
        // index 0.
        assertEquals(degrees(tomorrow.maxTemperature) + "/" + degrees(tomorrow.minTemperature), text(four, R.id.fcdHiLo0));
        assertFalse(text(four, R.id.fcdDay3).isEmpty());
        assertNotNull(((ImageView) four.findViewById(R.id.fcIcon)).getDrawable());
        View five = place(Weather_4x1_2.class, 412, R.layout.weather_4x1_2);
        // The five-day variant must show a visible, non-empty fifth day label.
        assertFalse(text(five, R.id.fcdDay4).equals("(hidden)") || text(five, R.id.fcdDay4).isEmpty());

        // the forecast notification without current conditions takes the first day's high
        prefs.putBoolean("displayWeatherForecastNotification", true);
        // With current conditions removed, the first daily slot must still hold tomorrow's
        // high/low, and exactly one notification must be posted.
        weather.setCurrent(null);
        four = place(Weather_4x1_1.class, 411, R.layout.weather_4x1_1);
        assertEquals(degrees(tomorrow.maxTemperature) + "/" + degrees(tomorrow.minTemperature), text(four, R.id.fcdHiLo0));
        // "notification" is the value of Context.NOTIFICATION_SERVICE, and the shadow counts the
        // notifications posted.
        assertEquals(1, shadowOf((android.app.NotificationManager) app.getSystemService("notification")).size());
    }

    @Test
    public void batteryAlarmEventAndSystemPanels() throws Exception {
        // All the optional panels and labels are switched on before start, so the first draw
        // includes them.
        prefs.putBoolean("display_battery_info_panel", true);
        prefs.putBoolean("display_system_info_panel", true);
        prefs.putBoolean("displayNextAlarm", true);
        prefs.putBoolean("displayNextEvent", true);
        prefs.putBoolean("displayWeekNumber", true);
        prefs.putBoolean("displayWeatherUpdateTimeOnWidget", true);
        // The widget must show this alarm text exactly as stored in the system settings.
        Settings.System.putString(app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "Mon 7:00 AM");
        // Registers the calendar provider class from CalendarEventFinderTest under
        // CalendarContract.AUTHORITY. Its static db field is then read by reflection so that rows
        // can be inserted directly.
        Robolectric.setupContentProvider(CalendarEventFinderTest.CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        java.lang.reflect.Field field = CalendarEventFinderTest.CalendarProviderStandIn.class.getDeclaredField("db");
        field.setAccessible(true);
        SQLiteDatabase db = (SQLiteDatabase) field.get(null);
        long now = System.currentTimeMillis();
        db.execSQL("INSERT INTO calendars VALUES (?, ?)", new Object[] {1, "Work"});
        // Instance 7 starts two hours (7200000 ms) after now, and its later timestamp is an hour
        // after that. The widget must pick it as the next event and keep 7 in
        // AppState.nextEventId.
        db.execSQL("INSERT INTO instances VALUES (?, ?, ?, ?, ?, ?)", new Object[] {7, 1, "Dentist", now + 7200000L, now + 10800000L, 0});
        start("4");

        View widget = place(Widget_4x2.class, 42, R.layout.trans_4x2);
        // Level 57 of scale 100 comes from the sticky battery broadcast sent in setUp.
        assertEquals("57%", text(widget, R.id.txtBatteryLevel));
        assertEquals("Mon 7:00 AM", text(widget, R.id.txtNextAlarm));
        assertEquals("Dentist", text(widget, R.id.txtNextEvent));
        assertEquals(7, AppState.nextEventId);
        Calendar c = Calendar.getInstance();
        // The week number comes from the default Calendar's WEEK_OF_YEAR and is shown in
        // parentheses.
        assertEquals("(" + c.get(Calendar.WEEK_OF_YEAR) + ")", text(widget, R.id.txtWeekNumber));
        assertTrue(text(widget, R.id.txtLastUpdate), text(widget, R.id.txtLastUpdate).startsWith("("));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.systemInfoPanel).getVisibility());
        // Only the leading digits are checked: "31" in Celsius or "87" in Fahrenheit, for the
        // broadcast temperature 312.
        assertTrue(text(widget, R.id.txtBatteryTemp), text(widget, R.id.txtBatteryTemp).startsWith(UnitLookup.isCelsius() ? "31" : "87"));
        assertFalse(text(widget, R.id.txtRam).isEmpty());

        // a 24-hour clock chosen later reaches the event time with the widgets' redraw
        prefs.putBoolean("display24HourTime", true);
        // updateAllWidgets redraws after the preference change. A widget placed afterwards must
        // format the event start with the 24-hour pattern "EEE d H:mm".
        WidgetUtils.updateAllWidgets(app);
        widget = place(Widget_4x2.class, 42, R.layout.trans_4x2);
        assertEquals(new java.text.SimpleDateFormat("EEE d H:mm").format(now + 7200000L), text(widget, R.id.txtNextEventTime));
    }

    @Test
    public void tomorrowsHoursStartAtItsFirstHour() throws Exception {
        start("1");
        // a place where it is 22:xx now: today's panels show 22:00 and 23:00, then tomorrow's
        int off = (22 - Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 48) % 24;
        // Offsets above 12 turn negative, so 19 becomes -5 and is written "-05:00", while 7 is
        // written "+07:00".
        MyLocation.locations.getLocation(0).timeZone = String.format("%+03d:00", off > 12 ? off - 24 : off);
        WeatherData weather = new WeatherData();
        CurrentConditions now = new CurrentConditions();
        // Sunrise is set to hour 7 and sunset to hour 17 of today, keeping the current minutes.
        now.sunrise = Calendar.getInstance();
        now.sunrise.set(Calendar.HOUR_OF_DAY, 7);
        now.sunset = Calendar.getInstance();
        now.sunset.set(Calendar.HOUR_OF_DAY, 17);
        weather.setCurrent(now);
        DayForecast today = new DayForecast();
        DayForecast tomorrow = new DayForecast();
        // Every hour of today is 10 degrees, while tomorrow's hour h is 40 + h, so each slot shows
        // which day and hour it came from.
        for (int h = 0; h < 24; h++) {
            today.hours.add(hour(h, 10));
            tomorrow.hours.add(hour(h, 40 + h));
        }
        weather.getDays().add(today);
        weather.getDays().add(tomorrow);
        MyLocation.locations.getLocation(0).weatherData = weather;
        // RemoteViews for the hourly layout are filled directly and then applied, without going
        // through the widget manager.
        RemoteViews views = new RemoteViews(app.getPackageName(), R.layout.trans_4x2_d_1);

        HourlyForecastViews.updateForecastViews(app, 0, views, 423, false);

        View widget = views.apply(app, null);
        // Slots 0 and 1 hold today's 22:00 and 23:00 (10 each), slot 2 holds tomorrow's 00:00
        // (40), and slot 4 holds tomorrow's 02:00 (42).
        assertEquals(WeatherUtilities.formatTempWithUnit("10", UnitLookup.isCelsius()), text(widget, R.id.fchTemp1));
        assertEquals(WeatherUtilities.formatTempWithUnit("40", UnitLookup.isCelsius()), text(widget, R.id.fchTemp2));
        assertEquals(WeatherUtilities.formatTempWithUnit("42", UnitLookup.isCelsius()), text(widget, R.id.fchTemp4));

        // weather without current conditions: the first day's sun times are taken
        DailyForecast first = new DailyForecast();
        // The sunrise and sunset are the same as before, so only their source changes.
        first.sunrise = now.sunrise;
        first.sunset = now.sunset;
        weather.getDailyForecasts().add(first);
        weather.setCurrent(null);
        views = new RemoteViews(app.getPackageName(), R.layout.trans_4x2_d_1);
        HourlyForecastViews.updateForecastViews(app, 0, views, 423, false);
        // Slot 2 must again hold tomorrow's 00:00, at 40.
        assertEquals(WeatherUtilities.formatTempWithUnit("40", UnitLookup.isCelsius()), text(views.apply(app, null), R.id.fchTemp2));
    }

    /**
     * Builds an hourly forecast that holds only its hour and a Celsius value as a string.
     */
    private static HourlyForecast hour(int hourOfDay, int celsius) {
        HourlyForecast h = new HourlyForecast();
        h.hourOfDay = hourOfDay;
        h.temperature = "" + celsius;
        return h;
    }

    @Test
    public void windIconFollowsTheDegrees() {
        assertEquals(R.drawable.ic_w_wind_ssw_0, WindDirectionIcon.getWindIcon("200"));
        // "90,5" uses a comma as decimal separator and must still map to east.
        assertEquals(R.drawable.ic_w_wind_e_0, WindDirectionIcon.getWindIcon("90,5"));
        assertEquals("a compass name is no angle", R.drawable.ic_w_wind_n_0, WindDirectionIcon.getWindIcon("SSW"));
    }

    /**
     * NATIVE graphics mode makes Robolectric draw real pixels, so inkEnd can read the time bitmap.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void amPmIsDrawnAfterTheTime() throws Exception {
        start("1");
        // Measures the rightmost inked column first without AM/PM, then again with displayAmPm on.
        int plain = inkEnd(place(Widget_4x2.class, 42, R.layout.trans_4x2));
        prefs.putBoolean("displayAmPm", true);
        int amPm = inkEnd(place(Widget_4x2.class, 42, R.layout.trans_4x2));
        // The AM/PM text must push the ink more than 10 columns further to the right.
        assertTrue(plain + " then " + amPm, amPm > plain + 10);
    }

    /** The last column of the time bitmap with ink in it. */
    private static int inkEnd(View widget) {
        // The cast relies on imgTime holding a BitmapDrawable, which the clock test also asserts.
        android.graphics.Bitmap b = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.imgTime)).getDrawable()).getBitmap();
        int end = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                // The top byte of an ARGB pixel is its alpha. Any pixel above 60 in column x makes
                // x the new end, and since x only grows, the result is the rightmost such column,
                // or 0 if there is none.
                end = (b.getPixel(x, y) >>> 24) > 60 ? x : end;
            }
        }
        return end;
    }
}
