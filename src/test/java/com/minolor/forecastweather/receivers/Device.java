package com.minolor.forecastweather.receivers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.ForecastStyle;
import com.minolor.forecastweather.WidgetUtils;
import com.minolor.forecastweather.services.UpdateService;
import com.minolor.location.LocationList;
import com.minolor.location.LocationRecord;
import com.minolor.location.MyLocation;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * The device's part for the background tests: a fresh process, the manifest's receivers, the services the app
 * starts, and home-screen widgets as a launcher places them.
 */
public final class Device {
    /**
     * Static helpers only.
     */
    private Device() {
    }

    /**
     * The system keeps a copy of the Intent a PendingIntent is made from; Robolectric keeps the caller's object, so a
     * renderer that reuses one Intent for every hotspot would otherwise give all of them its last action.
     */
    @Implements(PendingIntent.class)
    public static class CopyingPendingIntents extends ShadowPendingIntent {
        @Implementation
        protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
            // The copy is what the PendingIntent keeps, so later edits to the caller's Intent no
            // longer reach it.
            return ShadowPendingIntent.getBroadcast(context, requestCode, new Intent(intent), flags);
        }
    }

    /** Broadcasts already looked at by {@link #deliver}. */
    private static int delivered;

    /**
     * Delivers the explicit broadcasts sent since the last call to the manifest receivers that declare no intent
     * filter (the system starts them by class name; Robolectric only serves registered filters).
     */
    static int deliver(Application app) throws Exception {
        // The delivered index survives between calls, so each broadcast is looked at once even
        // when deliver runs after every click.
        int count = 0;
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        while (delivered < sent.size()) {
            Intent intent = sent.get(delivered++);
            ComponentName c = intent.getComponent();
            // Receivers with a filter were registered in fresh() and Robolectric already delivered
            // to them; delivering them here as well would run them twice.
            if (c != null && c.getPackageName().equals(app.getPackageName()) && !filtered.contains(c)) {
                ((BroadcastReceiver) Class.forName(c.getClassName()).getDeclaredConstructor().newInstance()).onReceive(app, intent);
                count++;
                // Runs what the receiver posted to the main thread, which may send further
                // broadcasts.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                // The list is read again so broadcasts sent meanwhile are handled in this same
                // call.
                sent = shadowOf(app).getBroadcastIntents();
            }
        }
        return count;
    }

    /**
     * Receivers that fresh() registered by their filters; deliver leaves these out.
     */
    private static final java.util.Set<ComponentName> filtered = new java.util.HashSet<>();

    /** A new process of a new install: no statics left from an earlier test; the manifest's receivers listen. */
    static Application fresh() throws Exception {
        // Statics outlive a test in the same JVM, so each goes back to the value a new process
        // starts with.
        AppState.AppPreferences = null;
        AppState.theme = null;
        AppState.currentLocation = null;
        AppState.widgetRenderer = null;
        AppState.forecastStyle = ForecastStyle.forecast_default;
        AppState.weatherAsyncTasks = 0;
        AppState.manualRequest = false;
        AppState.forceUpdate = false;
        AppState.screenOff = false;
        AppState.lastWeatherRequest = 0;
        MyLocation.locations = new LocationList();
        // The field is private; set to null so the app registers its screen receiver again.
        Field screen = WidgetUtils.class.getDeclaredField("screenReceiver");
        screen.setAccessible(true);
        screen.set(null, null);
        // no real host is ever called: without the weather server stand-in a fetch meets a closed port
        System.setProperty("forecastweather.server", "http://127.0.0.1:1");
        Application app = RuntimeEnvironment.getApplication();
        // Private static of the shadow holding the manifest's filters per receiver.
        Field f = ShadowPackageManager.class.getDeclaredField("receiverFilters");
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<ComponentName, List<IntentFilter>> filters = (Map<ComponentName, List<IntentFilter>>) f.get(null);
        // A new application starts with an empty broadcast list, so the index starts over with it.
        delivered = 0;
        filtered.clear();
        for (Map.Entry<ComponentName, List<IntentFilter>> e : filters.entrySet()) {
            // Only this app's receivers with at least one filter; the others go through deliver.
            if (!e.getKey().getPackageName().equals(app.getPackageName()) || e.getValue().isEmpty()) {
                continue;
            }
            filtered.add(e.getKey());
            // One instance per receiver, registered once for each of its filters.
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(e.getKey().getClassName()).getDeclaredConstructor().newInstance();
            for (IntentFilter filter : e.getValue()) {
                app.registerReceiver(receiver, filter);
            }
        }
        return app;
    }

    /** Saved locations named as given (entry 0 is the device's own). */
    static void locations(String... names) {
        for (String name : names) {
            LocationRecord l = new LocationRecord();
            l.name = name;
            l.locationName = name;
            l.shortName = name;
            l.abbreviatedLocationName = name;
            l.fullLocationName = name;
            // Every location gets the same coordinates and zone; only the names differ.
            l.latitude = 40.7;
            l.longitude = -74.0;
            l.timeZone = "America/New_York";
            MyLocation.locations.add(l);
        }
    }

    /** Places a widget of this provider as a launcher does (the provider gets APPWIDGET_ENABLED and UPDATE). */
    static int placeWidget(Application app, Class<? extends AppWidgetProvider> cls, int initialLayout) {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, cls);
        widgets.addInstalledProvider(info);
        // The new widget's id.
        return widgets.createWidget(cls, initialLayout);
    }

    /** Lets the app's weather fetches finish (they run on their own threads and report on the main looper). */
    static void awaitWeather() throws InterruptedException {
        // Gives up after 30 s; sleeps at least once even with no fetch pending.
        long end = System.currentTimeMillis() + 30000;
        do {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        } while (AppState.weatherAsyncTasks > 0 && System.currentTimeMillis() < end);
    }

    /** Clicks a view of the widget as the user's finger does and lets the system deliver what it sends. */
    static void click(Application app, int widgetId, int viewId) throws Exception {
        android.view.View v = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(viewId);
        // performClick returns false when the view has no click listener, so a view without a
        // hotspot fails here.
        if (v == null || !v.performClick()) {
            throw new AssertionError("no click target " + app.getResources().getResourceEntryName(viewId));
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The hotspot's PendingIntent sends a broadcast; deliver routes it to its receiver.
        deliver(app);
    }

    /** Runs the services the app started (UpdateService's work, as its worker thread would), until none is left. */
    static int runServices(Application app) throws Exception {
        int ran = 0;
        Intent started;
        // Runs main-thread work due within 300 ms, which may start services.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // Other started services are taken off the queue without being run.
            if (UpdateService.class.getName().equals(started.getComponent().getClassName())) {
                UpdateService service = Robolectric.buildService(UpdateService.class, started).create().get();
                // onHandleIntent is protected; it is called on the test thread instead of the
                // service's worker thread.
                Method work = UpdateService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                work.setAccessible(true);
                work.invoke(service, started);
                ran++;
            }
            // Lets the work just done start more services before the queue is read again.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        }
        return ran;
    }
}
