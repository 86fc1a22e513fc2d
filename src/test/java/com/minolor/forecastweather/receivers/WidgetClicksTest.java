/*
 * Drives a placed 4x3 widget through simulated taps and checks the activity each tap starts or the
 * change it makes to the widget's rendered views. Each test starts from Device.fresh with three
 * saved locations (Home, Oslo, Paris) and one widget, and runs the started services once so the
 * widget is rendered before any click. Device.click performs the view's click, idles the main
 * looper and delivers the explicit broadcasts it caused. Tests call Device.runServices after a
 * click whose effect is a re-render, before reading the views back. The server property points at
 * a closed port unless a test starts its own WeatherServer, and @After clears it.
 */
package com.minolor.forecastweather.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.BatteryInfoActivity;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.WidgetManagerShadow;
import com.minolor.forecastweather.Widget_4x3_c;
import com.minolor.forecastweather.preferences.PreferencesActivity;
import com.minolor.weather.util.ForecastType;
import com.minolor.weatherinterface.WeatherForecastActivity;
import com.minolor.weatherserver.WeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Taps on a home-screen widget: each hotspot's PendingIntent reaches WidgetBroadcastReceiver, which acts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WidgetManagerShadow.class, Device.CopyingPendingIntents.class})
public class WidgetClicksTest {
    // The Application from Device.fresh for this test, and the id placeWidget returned, used for
    // every click and view lookup.
    private Application app;
    private int widget;

    // Order matters: fresh resets statics and registers receivers first, and the locations are
    // added before the widget is placed so its first render already has them.
    @Before
    public void placeWidget() throws Exception {
        app = Device.fresh();
        Device.locations("Home", "Oslo", "Paris");
        widget = Device.placeWidget(app, Widget_4x3_c.class, R.layout.trans_4x3_c_1);
        Device.runServices(app);
    }

    // Device.fresh sets this property for every test and one test replaces it; clearing it keeps
    // the address from leaking into later test classes in the same JVM.
    @After
    public void noServer() {
        System.clearProperty("forecastweather.server");
    }

    // Takes the oldest activity start not yet consumed, so each assertion pairs with the click
    // just before it; an extra start from an earlier click would shift every later pairing.
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    // Reads txtLocation from the view tree the widget manager last rendered for this widget, so it
    // shows only updates already applied by runServices.
    private String locationShown() {
        return ((TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget).findViewById(R.id.txtLocation)).getText().toString();
    }

    @Test
    public void eachHotspotOpensItsScreen() throws Exception {
        // With default preferences the hour hotspot opens the system alarm list by action, not a
        // named app.
        Device.click(app, widget, R.id.imgHourHotspot);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, started().getAction());
        Device.click(app, widget, R.id.imgMinutesHotspot);
        assertEquals(PreferencesActivity.class.getName(), started().getComponent().getClassName());
        Device.click(app, widget, R.id.txtDate);
        // The date tap opens the calendar at a point in time, so only the URI prefix is fixed; the
        // time that follows varies.
        assertTrue(started().getData().toString().startsWith(CalendarContract.CONTENT_URI + "/time/"));
        Device.click(app, widget, R.id.batteryHotspot);
        assertEquals(BatteryInfoActivity.class.getName(), started().getComponent().getClassName());
        Device.click(app, widget, R.id.imgWifi);
        assertEquals("com.android.settings.wifi.WifiSettings", started().getComponent().getClassName());

        // the widget shows location 1: the forecast pages open there
        Device.click(app, widget, R.id.txtLocation);
        // One location tap moves the widget from index 0 (Home) to 1 (Oslo); the new name appears
        // only after this run renders it.
        Device.runServices(app);
        assertEquals("Oslo", locationShown());
        // Each row pairs a hotspot id with the ForecastType code the forecast screen must receive;
        // all three also carry location_index 1 because the widget now shows Oslo.
        int[][] pages = {{R.id.imgCurrentWeatherHotspot, ForecastType.CurrentForecast.code},
                {R.id.fcLayoutDailyForecast, ForecastType.FutureForecast.code},
                {R.id.imgMoonPhase, ForecastType.MoonForecast.code}};
        for (int[] page : pages) {
            Device.click(app, widget, page[0]);
            Intent forecast = started();
            assertEquals(WeatherForecastActivity.class.getName(), forecast.getComponent().getClassName());
            assertEquals(1, forecast.getIntExtra("location_index", -1));
            assertEquals(page[1], forecast.getIntExtra("forecast_type", -1));
        }

        // the next calendar event the widget shows
        AppState.nextEventId = 42;
        // The event id and times are set on AppState just before the tap and must come back
        // unchanged in the event intent: id 42 appended to the events URI, 1000 and 2000 as begin
        // and end extras.
        AppState.nextEventBeginTime = 1000L;
        AppState.nextEventEndTime = 2000L;
        Device.click(app, widget, R.id.txtNextEvent);
        Intent event = started();
        assertEquals(CalendarContract.Events.CONTENT_URI + "/42", event.getData().toString());
        assertEquals(1000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(2000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    public void clicksOpenTheAppsChosenInSettings() throws Exception {
        // Setting a useDefault flag to false makes the matching tap open the package and class
        // stored beside it instead of the default action.
        AppState.AppPreferences.putBoolean("useDefaultAlarmApplication", false);
        AppState.AppPreferences.putString("hourClickPackageName", "com.example.clock");
        AppState.AppPreferences.putString("hourClickClassName", "com.example.clock.Main");
        AppState.AppPreferences.putBoolean("useDefaultDateAction", false);
        AppState.AppPreferences.putString("dateClickPackageName", "com.example.cal");
        AppState.AppPreferences.putString("dateClickClassName", "com.example.cal.Agenda");
        Device.click(app, widget, R.id.imgHourHotspot);
        assertEquals("com.example.clock.Main", started().getComponent().getClassName());
        // The minutes preferences are written only after the hour click, so the minutes tap shows
        // they are read when the tap happens.
        AppState.AppPreferences.putBoolean("useDefaultMinutesAction", false);
        AppState.AppPreferences.putString("minutesClickPackageName", "com.example.clock");
        AppState.AppPreferences.putString("minutesClickClassName", "com.example.clock.Timer");
        Device.click(app, widget, R.id.imgMinutesHotspot);
        assertEquals("com.example.clock.Timer", started().getComponent().getClassName());
        // The date preferences set at the start still apply; the custom app is opened with
        // CATEGORY_LAUNCHER, as a launcher start would.
        Device.click(app, widget, R.id.txtDate);
        Intent date = started();
        assertEquals("com.example.cal.Agenda", date.getComponent().getClassName());
        assertTrue(date.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    // Taps step through the three locations and wrap: 0 to 1 (Oslo) to 2 (Paris) to 0 (Home). Two
    // taps happen before the first run, so one run renders the latest of two pending changes.
    @Test
    public void locationClicksCycleThroughTheSavedLocations() throws Exception {
        Device.click(app, widget, R.id.txtLocation);
        Device.click(app, widget, R.id.txtLocation);
        Device.runServices(app);
        assertEquals("Paris", locationShown());
        Device.click(app, widget, R.id.txtLocation);
        Device.runServices(app);
        assertEquals("Home", locationShown());
        // Checks the stored index wrapped to 0, not only the shown text.
        assertEquals(0, AppState.getLocationIndex(widget));
    }

    @Test
    public void toggleFlipsTheForecastPanel() throws Exception {
        // The first render shows the daily panel; dailyHourlyHotspot swaps it for the hourly one
        // and a second tap swaps it back.
        View w = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
        assertEquals(View.VISIBLE, w.findViewById(R.id.fcLayoutDailyForecast).getVisibility());
        Device.click(app, widget, R.id.dailyHourlyHotspot);
        Device.runServices(app);
        // The view is read again after the run so the assertions check the latest render.
        w = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
        assertEquals(View.GONE, w.findViewById(R.id.fcLayoutDailyForecast).getVisibility());
        assertEquals(View.VISIBLE, w.findViewById(R.id.fcLayoutHourlyForecast).getVisibility());
        // While the hourly panel shows, tapping it opens the hourly forecast page.
        Device.click(app, widget, R.id.fcLayoutHourlyForecast);
        assertEquals(ForecastType.HourlyForecast.code, started().getIntExtra("forecast_type", -1));
        Device.click(app, widget, R.id.dailyHourlyHotspot);
        Device.runServices(app);
        w = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
        assertEquals(View.VISIBLE, w.findViewById(R.id.fcLayoutDailyForecast).getVisibility());
    }

    @Test
    public void temperatureFetchesTheWeatherNowOrToastsWhenOffline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the offline case: the tap only toasts the unable-to-update
        // message and no forecast is stored for location 0.
        shadowOf(cm).setActiveNetworkInfo(null);
        Device.click(app, widget, R.id.txtDegrees);
        assertEquals(app.getString(R.string.msg_unable_to_update_weather), ShadowToast.getTextOfLatestToast());
        assertNull(AppState.getForecasts(0));

        // A connected Wi-Fi network lets the next tap fetch; the address server.start(0) returns
        // replaces the closed-port address fresh set.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        WeatherServer server = new WeatherServer();
        System.setProperty("forecastweather.server", server.start(0));
        try {
            Device.click(app, widget, R.id.txtDegrees);
            // manualRequest is already set when the click returns, before the fetch threads
            // finish.
            assertTrue(AppState.manualRequest);
            // awaitWeather idles the main looper until weatherAsyncTasks reaches 0 or 30 seconds
            // pass.
            Device.awaitWeather();
            assertNotNull(AppState.getForecasts(0));
            // Forecasts exist for location 0 and location 2, so the manual fetch covers saved
            // locations beyond the one shown.
            assertNotNull(AppState.getForecasts(2));
        } finally {
            // Stops the server even when an assertion fails, so it does not outlive the test.
            server.stop();
        }
    }
}
