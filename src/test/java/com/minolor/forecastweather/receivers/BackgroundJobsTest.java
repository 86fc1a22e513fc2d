/*
 * Robolectric tests of the widgets' background work: the minute tick, weather and hour alarms,
 * boot and package-replaced handling, screen on and off, connectivity changes, sounds and the
 * forecast notification. A test usually places a widget through Device, runs the services it
 * started, then fires scheduled alarms or sends broadcasts and checks alarms, started services,
 * broadcasts, notifications, location listeners and sounds. Alarms are found by the receiver class
 * or action their PendingIntent carries, and firing one idles the main looper and hands pending
 * work to Device before assertions run. The clock-based cases move the JVM's default time zone
 * rather than the instant, and @After puts it back.
 */
package com.minolor.forecastweather.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.WidgetManagerShadow;
import com.minolor.forecastweather.WidgetUtils;
import com.minolor.forecastweather.Widget_4x2;
import com.minolor.forecastweather.services.UpdateService;
import com.minolor.location.MyLocation;
import com.minolor.utilities.PreferencesStore;
import com.minolor.weather.WeatherPrefs;
import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.model.WeatherData;
import com.minolor.weather.util.UnitLookup;
import com.minolor.weatherinterface.WeatherForecastActivityLauncher;
import com.minolor.weatherserver.WeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/** The widgets' background: providers, UpdateService, the weather and hour alarms, boot, screen and notification. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WidgetManagerShadow.class, Device.CopyingPendingIntents.class})
public class BackgroundJobsTest {
    // The test application, rebuilt by Device.fresh() before each test.
    private Application app;
    // Only set by tests that need weather; @After stops it if set.
    private WeatherServer server;
    // The default zone at start, restored after each test because the hour and minute helpers
    // change it for the whole JVM.
    private final TimeZone zone = TimeZone.getDefault();
    /** Sounds started (MediaPlayer instances the app made). */
    private final AtomicInteger sounds = new AtomicInteger();

    @Before
    public void freshDevice() throws Exception {
        app = Device.fresh();
        // A fresh preference store for the app's preference file, so values from an earlier test
        // are not seen.
        AppState.AppPreferences = new PreferencesStore(app, "com.minolor.forecastweather");
        Device.locations("Home", "Oslo");
        // Every media source reports a 100 ms length and no preparing delay, so the app's sounds
        // can be prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Counts each MediaPlayer the app creates; the sound tests assert on this count.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.incrementAndGet());
    }

    @After
    public void restore() {
        // Put back before other tests read the clock.
        TimeZone.setDefault(zone);
        ShadowMediaPlayer.setCreateListener(null);
        if (server != null) {
            server.stop();
        }
        // Cleared even when no server ran, since clearing an unset property does nothing.
        System.clearProperty("forecastweather.server");
    }

    private void startServer() throws Exception {
        server = new WeatherServer();
        // Port 0 picks a free port; the app finds the server through this property.
        System.setProperty("forecastweather.server", server.start(0));
    }

    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /** The scheduled alarm whose PendingIntent targets this receiver class or sends this action, or null. */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(String target) {
        // Returns the first match in the shadow's schedule, so two alarms for the same target are
        // not told apart.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms()).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            // Matches either an action or a component class name, since the tick alarm sends an
            // action and the others target receiver classes.
            if (target.equals(i.getAction()) || (i.getComponent() != null && target.equals(i.getComponent().getClassName()))) {
                return a;
            }
        }
        return null;
    }

    /** The alarm goes off: the system sends its PendingIntent. */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // Sends the alarm's PendingIntent as the system would when the alarm goes off.
        shadowOf(alarms()).fireAlarm(alarm);
        // Idles the main looper before Device.deliver, so work queued on the main thread by the
        // alarm has run first.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Device.deliver(app);
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network at all; otherwise a connected network of that
        // type is reported.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The device's clock shows this hour (its time zone moves; the instant stays). */
    private static void atHour(int hour) {
        // Worked example: UTC hour 20 and wanted hour 3 give (3 - 20) % 24 = -17, then +24 and %
        // 24 give 7, so the zone becomes GMT+07:00.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is wrapped into 0 to 23 first, so a negative remainder from Java's % is
        // handled.
        int offset = ((hour - utc) % 24 + 24) % 24;
        // Offsets above 12 turn negative, keeping the zone between GMT-11 and GMT+12; wanted hour
        // 23 at UTC hour 2 gives 21, which becomes -3, so GMT-03:00.
        if (offset > 12) {
            offset -= 24;
        }
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    /** The device's clock shows this minute (its time zone moves by minutes). */
    private static void atMinute(int minute) {
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.MINUTE);
        // Only a positive offset of 0 to 59 minutes is used; for UTC minute 40 and wanted minute
        // 5, (5 - 40) % 60 + 60 gives 25, so GMT+00:25.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+00:%02d", ((minute - utc) % 60 + 60) % 60)));
    }

    // Polls every 20 ms for up to 3 seconds, idling the main looper so sounds started from posted
    // work can begin.
    private int awaitSounds(int atLeast) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (sounds.get() < atLeast && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // Returns the count even when the target was not reached, so the assertion reports the
        // actual number.
        return sounds.get();
    }

    @Test
    public void aPlacedWidgetStartsTheTickAlarmsAndScreenMonitorAndTicksRedrawIt() throws Exception {
        AppState.AppPreferences.putBoolean("playHourSound", true);
        int widget = Device.placeWidget(app, Widget_4x2.class, R.layout.trans_4x2);
        Device.runServices(app);
        ShadowAlarmManager.ScheduledAlarm tick = alarmFor("com.minolor.tcw.ACTION_TIME_TICK");
        // The tick repeats every minute and starts on a whole-minute boundary of epoch time.
        assertEquals(60000L, tick.getIntervalMs());
        assertEquals(0, tick.getTriggerAtMs() % 60000);
        assertNotNull(alarmFor(WeatherUpdateReceiver.class.getName()));
        assertNotNull(alarmFor(HourAlarmReceiver.class.getName()));
        // A placed widget also registers a receiver for screen on and off.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof ScreenReceiver));

        // the minute tick reaches UpdateService through the provider, with the provider's widgets
        fire(tick);
        Intent service = shadowOf(app).peekNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals("com.minolor.tcw.ACTION_TIME_TICK", service.getAction());
        // The service gets the widget ids the provider handles, led by the widget placed above.
        assertEquals(widget, service.getIntArrayExtra("com.minolor.forecastweather.EXTRA_WIDGET_IDS")[0]);
        // Exactly one service start came from the tick.
        assertEquals(1, Device.runServices(app));

        // the tick at the top of the hour also starts the alert check
        Calendar hourAgo = Calendar.getInstance();
        hourAgo.add(Calendar.HOUR, -1);
        // Marks the last top-of-hour check as an hour ago, so a later change shows a new check
        // ran.
        WidgetUtils.tickCalendar = hourAgo;
        // At minute 5 the tick must leave the mark alone; at minute 0 it must move it forward.
        atMinute(5);
        fire(alarmFor("com.minolor.tcw.ACTION_TIME_TICK"));
        Device.runServices(app);
        assertEquals(hourAgo, WidgetUtils.tickCalendar);
        atMinute(0);
        fire(alarmFor("com.minolor.tcw.ACTION_TIME_TICK"));
        Device.runServices(app);
        assertTrue(WidgetUtils.tickCalendar.after(hourAgo));

    }

    @Test
    public void enabledStartsTheTickWeatherAlarmAndScreenMonitorDisabledStopsTheMonitor() throws Exception {
        // The providers' enable and disable callbacks are called directly, as the system does for
        // the first widget placed and the last one removed.
        new Widget_4x2().onEnabled(app);
        assertNotNull(alarmFor("com.minolor.tcw.ACTION_TIME_TICK"));
        assertNotNull(alarmFor(WeatherUpdateReceiver.class.getName()));
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof ScreenReceiver));
        // the last widget is gone
        new Widget_4x2().onDisabled(app);
        assertFalse(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof ScreenReceiver));
    }

    @Test
    public void weatherAlarmFetchesBroadcastsNotifiesAndComesBack() throws Exception {
        startServer();
        AppState.AppPreferences.putBoolean("displayWeatherForecastNotification", true);
        // A 60-minute refresh period, so the first weather alarm is due about an hour from now.
        AppState.AppPreferences.putString("refreshPeriod", "60");
        Device.placeWidget(app, Widget_4x2.class, R.layout.trans_4x2);
        Device.runServices(app);
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(WeatherUpdateReceiver.class.getName());
        long inAnHour = System.currentTimeMillis() + 3600000L;
        // Allows a minute of slack for time spent between scheduling and this check.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - inAnHour) < 60000);

        fire(alarm);
        // Waits for the fetch the alarm started before reading the forecasts.
        Device.awaitWeather();
        WeatherData weather = AppState.getForecasts(0);
        assertNotNull(weather);
        Intent updated = null;
        // Keeps the last weather-updated broadcast, which must carry location index 0.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.minolor.tcw.WEATHER_UPDATED".equals(i.getAction())) {
                updated = i;
            }
        }
        assertEquals(0, updated.getIntExtra(WeatherPrefs.locationIndexKey, -1));
        // The broadcast leads to widget redraws, so at least one service runs.
        assertTrue(Device.runServices(app) > 0);

        // the notification: temperature icon, location, conditions; a tap opens the splash
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        int t = WeatherUtilities.convertTemperature(weather.getCurrentConditions().temperature, UnitLookup.isCelsius());
        // Worked example: 21 degrees gives tni_0_021 and -5 gives tni_0_n005, the icon names the
        // notification must use.
        String icon = t < 0 ? String.format("tni_0_n%03d", -t) : String.format("tni_0_%03d", t);
        assertEquals(icon, app.getResources().getResourceEntryName(n.getSmallIcon().getResId()));
        assertEquals("Home", shadowOf(n).getContentTitle().toString());
        assertEquals(WeatherForecastActivityLauncher.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // the next update is armed again
        assertTrue(alarmFor(WeatherUpdateReceiver.class.getName()).getTriggerAtMs() > System.currentTimeMillis() + 3000000L);
    }

    @Test
    public void weatherAlarmOfflineOrOffWifiFetchesNothingAndComesBack() throws Exception {
        startServer();
        // Arms the weather alarm without any widget, so only the scheduler is under test.
        WeatherAlarmScheduler.startAlarm(app, false);
        network(-1);
        fire(alarmFor(WeatherUpdateReceiver.class.getName()));
        Device.awaitWeather();
        assertNull(AppState.getForecasts(0));
        // A fetch skipped while offline asks for a forced update later, and the alarm stays armed.
        assertTrue(AppState.forceUpdate);
        assertNotNull(alarmFor(WeatherUpdateReceiver.class.getName()));

        // With the Wi-Fi-only setting, a mobile connection fetches nothing while Wi-Fi does.
        AppState.AppPreferences.putBoolean("update_only_on_wifi_available", true);
        network(ConnectivityManager.TYPE_MOBILE);
        fire(alarmFor(WeatherUpdateReceiver.class.getName()));
        Device.awaitWeather();
        assertNull(AppState.getForecasts(0));
        network(ConnectivityManager.TYPE_WIFI);
        fire(alarmFor(WeatherUpdateReceiver.class.getName()));
        Device.awaitWeather();
        assertNotNull(AppState.getForecasts(0));
    }

    @Test
    public void aRunningWeatherAlarmIsKeptUnlessForcedAndPeriodZeroIsOff() throws Exception {
        WeatherAlarmScheduler.startAlarm(app, false);
        long first = alarmFor(WeatherUpdateReceiver.class.getName()).getTriggerAtMs();
        // The sleeps make sure the clock has moved, so a re-armed alarm would have a later trigger
        // time.
        Thread.sleep(20);
        WeatherAlarmScheduler.startAlarm(app, false);
        // Unforced, a second start keeps the alarm already armed with its trigger time unchanged.
        assertEquals(first, alarmFor(WeatherUpdateReceiver.class.getName()).getTriggerAtMs());
        Thread.sleep(20);
        WeatherAlarmScheduler.startAlarm(app, true);
        assertTrue(alarmFor(WeatherUpdateReceiver.class.getName()).getTriggerAtMs() > first);

        WeatherAlarmScheduler.stopAlarm(app);
        assertNull(alarmFor(WeatherUpdateReceiver.class.getName()));
        AppState.AppPreferences.putString("refreshPeriod", "0");
        // A period of 0 means no alarm is armed.
        WeatherAlarmScheduler.startAlarm(app, false);
        assertNull(alarmFor(WeatherUpdateReceiver.class.getName()));
        // the settings screen arms it again when the period is set
        AppState.AppPreferences.putString("refreshPeriod", "30");
        WeatherAlarmScheduler.startAlarm(app, true);
        assertNotNull(alarmFor(WeatherUpdateReceiver.class.getName()));
    }

    @Test
    public void bootAndUpdateBringTheTickAndWeatherAlarmBack() throws Exception {
        // Broadcasts are sent through the app, and the idle lets the registered receivers handle
        // them.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(alarmFor("com.minolor.tcw.ACTION_TIME_TICK"));
        assertNotNull(alarmFor(WeatherUpdateReceiver.class.getName()));

        // Both alarms are removed first, so the package-replaced broadcast must bring them back
        // itself.
        alarms().cancel(alarmFor("com.minolor.tcw.ACTION_TIME_TICK").operation);
        WeatherAlarmScheduler.stopAlarm(app);
        assertNull(alarmFor(WeatherUpdateReceiver.class.getName()));
        // Carries this app's own package as data, as the system does for a replaced package.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(alarmFor("com.minolor.tcw.ACTION_TIME_TICK"));
        assertNotNull(alarmFor(WeatherUpdateReceiver.class.getName()));
    }

    @Test
    public void screenOffStopsLocationUpdatesAndScreenOnRedrawsAndRefreshes() throws Exception {
        startServer();
        // Written straight to the shared preference file, beside the store, so the setting is on
        // in both.
        app.getSharedPreferences("com.minolor.forecastweather", Context.MODE_PRIVATE).edit().putBoolean("useMyLocation", true).commit();
        AppState.AppPreferences.putBoolean("refreshWeatherOnUnlock", true);
        Device.placeWidget(app, Widget_4x2.class, R.layout.trans_4x2);
        Device.runServices(app);
        // Cached weather an hour old for the first location, so the refresh on unlock has
        // something older to replace.
        WeatherData cached = new WeatherData();
        Calendar hourAgo = Calendar.getInstance();
        hourAgo.add(Calendar.HOUR, -1);
        cached.setLastUpdate(hourAgo);
        MyLocation.locations.get(0).weatherData = cached;
        // Starts device location updates, so the test can show screen off removes the listeners
        // and screen on adds them back.
        AppState.currentLocation.startListening();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(AppState.screenOff);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(AppState.screenOff);
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        assertTrue(Device.runServices(app) > 0);
        Device.awaitWeather();
        // The fresh weather is newer than the cached copy.
        assertTrue(AppState.getForecasts(0).getLastUpdate().after(hourAgo));
    }

    @Test
    public void hourAlarmBeepsInsideTheWindowAcrossMidnightUnlessSilent() throws Exception {
        // The beep window runs from 22:00 to 6:00, across midnight.
        AppState.AppPreferences.putString("hourSoundStartTime", "22:0");
        AppState.AppPreferences.putString("hourSoundEndTime", "6:0");
        HourAlarmScheduler.startAlarm(app);
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(HourAlarmReceiver.class.getName());
        // Armed on a whole-hour boundary of epoch time; atHour moves the zone by whole hours, so
        // the alarm still lands on the hour in the new zone.
        assertEquals(0, alarm.getTriggerAtMs() % 3600000L);

        atHour(23);
        fire(alarm);
        // Both 23:00 and 03:00 are inside the window and each beeps once.
        assertEquals(1, awaitSounds(1));
        atHour(3);
        fire(alarmFor(HourAlarmReceiver.class.getName()));
        assertEquals(2, awaitSounds(2));
        atHour(12);
        fire(alarmFor(HourAlarmReceiver.class.getName()));
        // Waits long enough for any sound to start, then shows none was added at noon.
        Thread.sleep(300);
        assertEquals(2, sounds.get());
        atHour(23);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        fire(alarmFor(HourAlarmReceiver.class.getName()));
        Thread.sleep(300);
        assertEquals(2, sounds.get());
        // re-armed for the next top of the hour each time
        assertTrue(alarmFor(HourAlarmReceiver.class.getName()).getTriggerAtMs() > System.currentTimeMillis());
    }

    @Test
    public void weatherUpdateSoundPlaysOnlyWhenAsked() throws Exception {
        Device.placeWidget(app, Widget_4x2.class, R.layout.trans_4x2);
        Device.runServices(app);
        // The broadcast names location 0; with the update sound setting off, no sound follows.
        app.sendBroadcast(new Intent("com.minolor.tcw.WEATHER_UPDATED").putExtra(WeatherPrefs.locationIndexKey, 0));
        Device.runServices(app);
        Thread.sleep(300);
        assertEquals(0, sounds.get());
        AppState.AppPreferences.putBoolean("notifyOnWeatherUpdates", true);
        app.sendBroadcast(new Intent("com.minolor.tcw.WEATHER_UPDATED").putExtra(WeatherPrefs.locationIndexKey, 0));
        Device.runServices(app);
        assertEquals(1, awaitSounds(1));
        // a second update within the minute stays quiet
        app.sendBroadcast(new Intent("com.minolor.tcw.WEATHER_UPDATED").putExtra(WeatherPrefs.locationIndexKey, 0));
        Device.runServices(app);
        Thread.sleep(300);
        assertEquals(1, sounds.get());
    }

    @Test
    public void aNewConnectionAsksForTheDeviceLocationOnlyWhenFollowingIt() throws Exception {
        // Allows the network location provider in the secure settings, so the app can request
        // network location updates.
        android.provider.Settings.Secure.putString(app.getContentResolver(),
                android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "network");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Device.placeWidget(app, Widget_4x2.class, R.layout.trans_4x2);
        Device.runServices(app);
        // While the device location is not followed, a new connection adds no location listener.
        AppState.AppPreferences.putBoolean("useMyLocation", false);
        network(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Device.runServices(app);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());

        AppState.AppPreferences.putBoolean("useMyLocation", true);
        network(ConnectivityManager.TYPE_MOBILE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Device.runServices(app);
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        // The connection type from the latest network change is stored in the app's state.
        assertEquals(ConnectivityManager.TYPE_MOBILE, AppState.getConnectionStatus());
    }

    @Test
    public void notificationIconFollowsTheTemperature() {
        AppState.AppPreferences.putBoolean("displayWeatherForecastNotification", true);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Paired with icons by index: the expected names end at n021 below and at 121 above, and
        // -1000 gives the na icon.
        float[] temperatures = {21f, 0f, -5f, -20f, -30f, 130f, -1000f};
        String[] icons = {"tni_0_021", "tni_0_000", "tni_0_n005", "tni_0_n020", "tni_0_n021", "tni_0_121", "tni_0_na"};
        for (int i = 0; i < temperatures.length; i++) {
            com.minolor.apputilities.WeatherNotifier.showForecastNotification(app, temperatures[i], "Oslo", "Sunny");
            Notification n = shadowOf(nm).getNotification(1);
            assertEquals(icons[i], app.getResources().getResourceEntryName(n.getSmallIcon().getResId()));
        }
        // The text starts with the conditions followed by a dash.
        assertTrue(shadowOf(shadowOf(nm).getNotification(1)).getContentText().toString().startsWith("Sunny - "));
        // With the setting off, showing the notification posts nothing.
        AppState.AppPreferences.putBoolean("displayWeatherForecastNotification", false);
        nm.cancelAll();
        com.minolor.apputilities.WeatherNotifier.showForecastNotification(app, 21f, "Oslo", "Sunny");
        assertNull(shadowOf(nm).getNotification(1));
    }
}
