package com.minolor.forecastweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import com.minolor.weatherserver.Climate;
import com.minolor.weatherserver.WeatherServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Starts the app as the device would, under Robolectric (not a test: surefire's default patterns skip it).
 * <pre>
 * mvn -B test -Dtest=HostRun [-Dlaunch=class] [-Dclick=step,...] [-Dprovider=1|4|5|6] [-Dplace=name] [-Drestart=true]
 * </pre>
 * -Dlaunch: the activity or widget provider to start (default the app's launcher, LauncherActivity). Each activity
 * it starts runs in turn, as on a device (Back returns to the one below, results go back to the caller).
 * -Dclick: steps done in order on the top window (a dialog or popup when one is showing, else the screen):
 * <ul>
 * <li>{@code idName}: click that view (a widget view sends its PendingIntent);</li>
 * <li>{@code idName=text}: type text into that EditText ({@code idName=N}: on a SeekBar, touch it at value N);</li>
 * <li>{@code idName#N}: click item N (from 0) of that list/grid/spinner (performItemClick); {@code #N}: of the
 * first list on the top window (a preference screen, a dialog's choices); {@code idName#N/button}: that button
 * of row N; {@code =text}: type into the first text field of the top window; {@code drag:idName#3>1}: drag row 3
 * onto row 1;</li>
 * <li>{@code text:Words}: click the view showing these words (a list row is clicked as its item);</li>
 * <li>{@code back}: press Back;</li>
 * <li>{@code menu:Title}: choose the options-menu item with that title (or id name);</li>
 * <li>{@code wait:N}: the user waits N seconds (the app runs meanwhile);</li>
 * <li>{@code swipe:down|up|left|right}: draw a finger across the window (down: pull to refresh; left: next page);</li>
 * <li>{@code widget:Provider}: put that widget (class in com.minolor.forecastweather) on the home screen and render it
 * (again, when it is there); with no screen open, a step names a view of that widget to tap;</li>
 * <li>{@code alarms}, {@code offline}, {@code online}, {@code place:Name}: the app's alarms go off, the network
 * goes or comes back (wifi), the device moves to that place;</li>
 * <li>{@code restart}: start the launcher again, as a user reopening the app (statics stay, as in a live process).</li>
 * </ul>
 * -Dprovider: stores the weatherServer setting ("1" OWM, "4" WUN, "5" YR, "6" FORECA) before the start, as the
 * settings screen does (preference file com.minolor.forecastweather). -Dplace: the device's location fix is at
 * that place of stubs/weather-server/places.csv (default its first line, New York). -Devents=Title@hours;...: the
 * device's calendar holds those events, each starting that many hours from now. -Dalarm=text: the clock app's next
 * alarm, as the system shows it. -Drestart=true: after the
 * steps, start the launcher once more (the second start of a user who finished the setup).
 * Nothing is kept between runs: each run is a new user on a new device.
 * Each screen goes to target/screens/NN-name.png (-Dscreens.dir) and its texts on screen are printed; dialogs and
 * popups as NN-name-window.png; the text of the latest toast is printed too, and each notification posted or changed.
 * The device is a phone of 411 x 891 dp; a PendingIntent keeps a copy of its Intent, as the system does.
 * The weather server stand-in answers the app's requests (system property forecastweather.server); the device
 * has a location fix, a geocoder that names the nearest place, and every permission the manifest asks for; it
 * delivers broadcasts to the manifest's receivers and runs the services the app starts. SAX parsers report local
 * names, as Android's do (AndroidSaxParserFactory).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp", shadows = {HostRun.PlaceGeocoder.class, WidgetManagerShadow.class, HostRun.DeviceViewAnimator.class,
        com.minolor.forecastweather.receivers.Device.CopyingPendingIntents.class})
public class HostRun {
    private static final String LAUNCHER = "com.minolor.forecastweather.LauncherActivity";
    private int screen;
    private int toasts;
    /** Activities whose screen was written. */
    private final java.util.Set<Activity> shown = new java.util.HashSet<>();
    /** The app's activities, bottom first (the task's back stack). */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    // These are static because the static geocoder shadow and the static helpers read them.
    private static WeatherServer server;
    private static Location fix;
    private static int servedRequests;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This must be set before anything asks SAXParserFactory.newInstance() for a parser, so
        // that every parser the app makes is namespace-aware.
        System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
        server = new WeatherServer();
        server.setLog(true);
        // The property holds the address start returns. It is set before the device is prepared
        // and the app started, so every request the app makes goes to this server.
        System.setProperty("forecastweather.server", server.start(0));
        try {
            prepareDevice(app);
            String provider = System.getProperty("provider", "");
            if (!provider.isEmpty()) {
                // commit() writes before it returns, so the setting is there when the first screen
                // reads it.
                app.getSharedPreferences("com.minolor.forecastweather", Context.MODE_PRIVATE).edit()
                        .putString("weatherServer", provider).commit();
                System.out.println("HostRun: weatherServer = " + provider);
            }
            launch(app);
        } finally {
            // The server is stopped even when a step throws.
            server.stop();
        }
    }

    private void launch(Application app) throws Exception {
        String launch = System.getProperty("launch", LAUNCHER);
        List<String> steps = new ArrayList<>();
        // Steps are comma-separated, so a typed text cannot hold a comma. An empty -Dclick gives
        // no steps.
        for (String step : System.getProperty("click", "").split(",")) {
            if (!step.trim().isEmpty()) {
                steps.add(step.trim());
            }
        }
        // Added after the click steps, so it runs last.
        if (Boolean.getBoolean("restart")) {
            steps.add("restart");
        }
        Class<?> cls;
        try {
            cls = Class.forName(launch);
        } catch (ClassNotFoundException e) {
            System.out.println("HostRun: " + launch + " is not in the build yet.");
            return;
        }
        if (AppWidgetProvider.class.isAssignableFrom(cls)) {
            showWidget(app, cls);
        } else {
            start(new Intent(app, cls).setAction(Intent.ACTION_MAIN));
            settle();
            showAll();
        }
        {
            for (String step : steps) {
                System.out.println("HostRun: step " + step);
                if (step.equals("restart")) {
                    // the user backs out of every screen, then opens the app again from the home screen
                    while (!stack.isEmpty()) {
                        top().finish();
                        closeTop();
                    }
                    start(new Intent(app, Class.forName(LAUNCHER)).setAction(Intent.ACTION_MAIN)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    settle();
                    showAll();
                    continue;
                }
                if (step.startsWith("widget:")) {
                    // the user puts that widget on the home screen (it shows what the screens stored)
                    showWidget(app, Class.forName("com.minolor.forecastweather." + step.substring(7)));
                    continue;
                }
                // Device steps are tried first, so a view whose id name is "alarms", "offline" or
                // "online" cannot be clicked by a plain id step.
                if (!device(app, step)) {
                    if (top() == null) {
                        // the home screen: a step names a view of the last widget shown
                        if (!clickWidget(step)) {
                            // A step that could not be done is skipped with no settle and no
                            // screenshot, and the run goes on with the next step.
                            continue;
                        }
                    } else if (!perform(top(), topWindow(), step)) {
                        continue;
                    }
                }
                settle();
                showAll();
                // The provider may have changed the widget's views during the step, so the widget
                // is drawn again.
                if (top() == null && lastWidget != null) {
                    renderWidget(lastWidget);
                }
            }
        }
        settle();
    }

    /** The top activity, or null when the app has no activity left. */
    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Does one step on the window; false when it could not be done. */
    private boolean perform(Activity a, View window, String step) {
        if (step.equals("back")) {
            // A key press is a down and an up. The top window gets it, so an open dialog closes
            // before the screen does.
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                window.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
            }
            return true;
        }
        if (step.startsWith("swipe:")) {
            swipe(window, step.substring(6));
            return true;
        }
        if (step.startsWith("drag:")) {
            return drag(a, window, step.substring(5));
        }
        if (step.startsWith("menu:")) {
            return chooseMenuItem(a, step.substring(5));
        }
        if (step.startsWith("text:")) {
            View v = findText(window, step.substring(5));
            if (v == null) {
                System.out.println("HostRun: no view shows \"" + step.substring(5) + "\"");
                return false;
            }
            return clickView(v);
        }
        int eq = step.indexOf('=');
        int hash = step.indexOf('#');
        // '=' wins over '#'. "city=Rome" gives idName "city", "list#2" gives "list", "#2" gives ""
        // (the first list) and "=Rome" gives "" (the first text field).
        String idName = eq >= 0 ? step.substring(0, eq) : hash >= 0 ? step.substring(0, hash) : step;
        View v = idName.isEmpty() ? firstOf(window, eq >= 0 ? android.widget.EditText.class : AdapterView.class) : find(window, idName);
        // When the top window is a dialog without that id, the activity's own screen is searched
        // as well.
        if (v == null && !idName.isEmpty()) {
            v = find(a.getWindow().getDecorView(), idName);
        }
        if (v == null) {
            System.out.println("HostRun: no view " + (idName.isEmpty() ? "list" : idName) + " on " + a.getClass().getSimpleName());
            return false;
        }
        if (eq >= 0 && v instanceof android.widget.SeekBar) {
            // a finger put down and lifted at that value of the bar
            android.widget.SeekBar bar = (android.widget.SeekBar) v;
            // The touch point lies on the track between the paddings. Width 300, paddings 20 and
            // 20, max 10, value 5: 20 + 260 * 5 / 10 = 150.
            float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
                    * Integer.parseInt(step.substring(eq + 1)) / (float) bar.getMax();
            long t = android.os.SystemClock.uptimeMillis();
            // Both events share the same down time, and the up comes 100 ms after the down.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
            return true;
        }
        if (eq >= 0) {
            // Focus moves to the field first, as when the user taps it. The id must name a
            // TextView; any other kind of view fails the cast.
            v.requestFocus();
            ((TextView) v).setText(step.substring(eq + 1));
            return true;
        }
        if (hash >= 0) {
            String item = step.substring(hash + 1);
            int slash = item.indexOf('/');
            if (slash < 0) {
                return clickItem((AdapterView<?>) v, Integer.parseInt(item));
            }
            // a button inside that row
            AdapterView<?> list = (AdapterView<?>) v;
            // Only rows laid out on screen can be reached: a row scrolled away gives null here.
            View row = list.getChildAt(Integer.parseInt(item.substring(0, slash)) - list.getFirstVisiblePosition());
            View button = row == null ? null : find(row, item.substring(slash + 1));
            if (button == null) {
                System.out.println("HostRun: no " + item + " in the list");
                return false;
            }
            return button.performClick();
        }
        return v.performClick();
    }

    /**
     * Steps on the device rather than a window: {@code wait:N}, {@code alarms} (each alarm the app set goes off
     * once, as when its time comes), {@code offline} / {@code online} (the network goes and comes back, wifi),
     * {@code place:Name} (the device moves to that place of places.csv: a new fix). False when not one of them.
     */
    private boolean device(Application app, String step) throws Exception {
        if (step.startsWith("wait:")) {
            // The deadline is wall-clock time, and each idle() lasts about a second. So wait:3
            // gives about three seconds of the app's time, and wait:0 does nothing.
            long end = System.currentTimeMillis() + 1000L * Integer.parseInt(step.substring(5));
            while (System.currentTimeMillis() < end) {
                idle();
                runStartedServices();
            }
            return true;
        }
        if (step.equals("alarms")) {
            org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            // The list is copied because an alarm that goes off may set new ones. Those do not go
            // off in this step.
            for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
                System.out.println("HostRun: alarm " + alarm.operation);
                alarms.fireAlarm(alarm);
                settle();
            }
            return true;
        }
        if (step.equals("offline") || step.equals("online")) {
            // Offline is no active network at all. The broadcast lets the registered receivers
            // hear the change, as on a device.
            shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    step.equals("offline") ? null : org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                            android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                            android.net.NetworkInfo.State.CONNECTED));
            app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
            return true;
        }
        if (step.startsWith("place:")) {
            // moveTo resets the count of served location requests, so listeners already registered
            // get the new fix at the next idle().
            moveTo(app, server.climate().byName(step.substring(6), true).get(0));
            return true;
        }
        return false;
    }

    /** {@code list#3>1}: presses row 3 of that list (or {@code #3>1}, the first list) and moves it onto row 1. */
    private static boolean drag(Activity a, View window, String what) {
        // The step must hold '#' and '>'. For "list#3>1", hash is 4 and to is 6, so row 3 is
        // dragged onto row 1.
        int hash = what.indexOf('#'), to = what.indexOf('>');
        View v = hash == 0 ? firstOf(window, AdapterView.class) : find(window, what.substring(0, hash));
        if (v == null) {
            v = find(a.getWindow().getDecorView(), what.substring(0, hash));
        }
        if (!(v instanceof AdapterView)) {
            System.out.println("HostRun: no list " + what);
            return false;
        }
        AdapterView<?> list = (AdapterView<?>) v;
        View from = list.getChildAt(Integer.parseInt(what.substring(hash + 1, to)) - list.getFirstVisiblePosition());
        View onto = list.getChildAt(Integer.parseInt(what.substring(to + 1)) - list.getFirstVisiblePosition());
        if (from == null || onto == null) {
            System.out.println("HostRun: the list has no such rows: " + what);
            return false;
        }
        // The finger moves from the middle of one row to the middle of the other in ten moves, 50
        // ms apart, and lifts at 550 ms, after the last move at 500.
        float x = list.getWidth() / 2f, y0 = from.getTop() + from.getHeight() / 2f, y1 = onto.getTop() + onto.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 550, MotionEvent.ACTION_UP, x, y1, 0));
        return true;
    }

    /** A finger drawn across the middle of the window: down pulls from the upper third, left turns a page on. */
    private static void swipe(View window, String direction) {
        // Any other direction, including a misspelt one, swipes right. On a window 1800 high,
        // "down" runs from y 600 to 1500.
        float w = window.getWidth(), h = window.getHeight();
        float x0 = w / 2, y0 = h / 2, x1 = x0, y1 = y0;
        switch (direction) {
            case "down": y0 = h / 3; y1 = h * 5 / 6; break;
            case "up": y0 = h * 5 / 6; y1 = h / 3; break;
            case "left": x0 = w * 5 / 6; x1 = w / 6; break;
            default: x0 = w / 6; x1 = w * 5 / 6; break;
        }
        long t = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static boolean clickItem(AdapterView<?> list, int position) {
        if (list.getAdapter() == null || position >= list.getAdapter().getCount()) {
            System.out.println("HostRun: the list has no item " + position);
            return false;
        }
        // A Spinner reports a choice through onItemSelected, not item clicks, so the position is
        // selected instead.
        if (list instanceof android.widget.Spinner) {
            list.setSelection(position);
            return true;
        }
        // The row is null when the item is off screen; the listener still gets the position and
        // id.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** Clicks the view, or its list item when it is a row of a list, or its nearest clickable parent. */
    private static boolean clickView(View v) {
        // A row inside a list counts as its item even when a view deeper in the row is clickable,
        // because the walk checks the list parent before clickability.
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                return clickItem(list, list.getPositionForView(c));
            }
            if (c.isClickable()) {
                return c.performClick();
            }
        }
        return v.performClick();
    }

    private static boolean chooseMenuItem(Activity a, String title) {
        // Robolectric has no options menu until it is opened once, so the menu is opened and the
        // looper run.
        Menu menu = shadowOf(a).getOptionsMenu();
        if (menu == null) {
            a.openOptionsMenu();
            idle();
            menu = shadowOf(a).getOptionsMenu();
        }
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Items with no id (0) match by title only. Titles match ignoring case, id names
            // exactly.
            String idName = item.getItemId() > 0 ? a.getResources().getResourceEntryName(item.getItemId()) : "";
            if (title.equalsIgnoreCase(String.valueOf(item.getTitle())) || title.equals(idName)) {
                return a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
            }
        }
        System.out.println("HostRun: no menu item " + title + " on " + a.getClass().getSimpleName());
        return false;
    }

    /**
     * Starts the activity the intent names as the system would: the one below pauses (and stops unless it
     * finishes), CLEAR_TOP brings a running one of that class to the top with the new intent.
     */
    private void start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // With CLEAR_TOP, the search runs from the top down, and everything above the nearest
        // activity of that class is finished. That activity gets the intent through onNewIntent.
        // Without the flag a new instance is always pushed, even over one of the same class.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass() == c) {
                    while (stack.size() > i + 1) {
                        stack.get(stack.size() - 1).get().finish();
                        closeTop();
                    }
                    ActivityController<? extends Activity> existing = stack.get(i);
                    existing.pause().newIntent(intent).resume();
                    return;
                }
            }
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // The order follows a device: the screen below pauses, the new one is created and resumed,
        // then the one below stops. An activity that called finish() before starting the next is
        // destroyed instead of stopped.
        if (below != null && !below.get().isFinishing()) {
            below.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
        stack.add(controller);
        idle();
        if (below != null) {
            if (below.get().isFinishing()) {
                stack.remove(below);
                below.pause().stop().destroy();
            } else {
                below.stop();
            }
        }
    }

    /**
     * Lets the app work: runs the main looper, started services and background work until the app rests, and
     * each activity the app starts meanwhile (a screen left for another is shown first).
     */
    private void settle() throws Exception {
        // The loop ends 1.6 s after the last activity start once AppState shows no weather task
        // running, and 15 s after it at the latest. Each pass takes about a second in idle(), so
        // at least two passes run before the quiet case can end it.
        long begin = System.currentTimeMillis();
        while (true) {
            idle();
            runStartedServices();
            Activity a = top();
            // Activities below the top that finished are destroyed here without handing on a
            // result; only the top one goes through closeTop.
            for (int i = stack.size() - 2; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    stack.remove(i).destroy();
                }
            }
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                ViewGroup content = a == null ? null : (ViewGroup) a.findViewById(android.R.id.content);
                // The screen being left is saved before the new one covers it, once per activity.
                if (content != null && content.getChildCount() > 0 && !shown.contains(a)) {
                    showAll();
                }
                // An implicit intent is resolved through the package manager. Only the app's own
                // activities are started; others are printed and dropped.
                if (intent.getComponent() == null) {
                    ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
                    if (r != null && r.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                        intent.setClassName(r.activityInfo.packageName, r.activityInfo.name);
                    }
                }
                if (intent.getComponent() == null || !intent.getComponent().getPackageName()
                        .equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    System.out.println("HostRun: started outside the app: " + intent);
                    continue;
                }
                start(intent);
                begin = System.currentTimeMillis();
                continue;
            }
            if (a != null && a.isFinishing()) {
                closeTop();
                continue;
            }
            long spent = System.currentTimeMillis() - begin;
            boolean busy = AppState.weatherAsyncTasks > 0 || AppState.weatherAlertsAsyncTasks > 0;
            if (spent > 15000 || (spent > 1600 && !busy)) {
                return;
            }
        }
    }

    /** The top activity has finished: it goes, its result goes to the one below, which comes back. */
    private void closeTop() {
        // The order matches a device: the finished screen pauses, the one below gets the result
        // and comes back (onRestart, onStart, onResume), and only then is the finished one stopped
        // and destroyed.
        ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
        Activity finished = done.get();
        done.pause();
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            try {
                shadowOf(below.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                        shadowOf(finished).getResultIntent());
            } catch (RuntimeException notForResult) {
                // started without asking for a result
            }
            // restart() then resume() gives onRestart, onStart and onResume, as when a screen on
            // top closes.
            below.restart().resume();
        } else {
            System.out.println("HostRun: the app has no screen left (closed)");
        }
        done.stop().destroy();
    }

    /** Runs each service the app started, as the system would (an IntentService handles its intent on a worker). */
    private static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
                continue;
            }
            Class<? extends Service> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(c, intent).create().get();
            if (service instanceof IntentService) {
                // onHandleIntent is protected, hence the reflection. It runs on its own thread so
                // that work it posts to the main looper can run meanwhile.
                java.lang.reflect.Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                final Intent work = intent;
                Thread worker = new Thread(() -> {
                    try {
                        handle.invoke(service, work);
                    } catch (Exception e) {
                        // invoke wraps what the service throws, so the cause is the service's own
                        // exception.
                        System.out.println("HostRun: " + c.getSimpleName() + " failed: " + e.getCause());
                    }
                }, c.getSimpleName());
                worker.start();
                // The main looper is run every 50 ms for up to 300 rounds, 15 s. After that the
                // worker may still be running when the loop goes on.
                for (int i = 0; i < 300 && worker.isAlive(); i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(50);
                }
            } else {
                // Every start gets flags 0 and startId 1, and it runs on the calling thread.
                service.onStartCommand(intent, 0, 1);
            }
        }
    }

    /** The widgets on the home screen, by provider class; the last one shown. */
    private final java.util.Map<Class<?>, Integer> placed = new java.util.HashMap<>();
    private Class<?> lastWidget;

    /** Puts a widget of this provider on the home screen as a launcher does, or shows the one placed again. */
    private void showWidget(Application app, Class<?> cls) throws Exception {
        // Set first, so a widget shown again also becomes the one that later taps go to.
        lastWidget = cls;
        if (placed.containsKey(cls)) {
            renderWidget(cls);
            return;
        }
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        ComponentName provider = new ComponentName(app, cls);
        android.appwidget.AppWidgetProviderInfo info = new android.appwidget.AppWidgetProviderInfo();
        info.provider = provider;
        // the provider info the manifest names (meta-data android.appwidget.provider) gives the initial layout
        android.os.Bundle meta = app.getPackageManager().getReceiverInfo(provider, PackageManager.GET_META_DATA).metaData;
        int xml = meta == null ? 0 : meta.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        if (xml != 0) {
            android.content.res.XmlResourceParser parser = app.getResources().getXml(xml);
            while (parser.next() != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == org.xmlpull.v1.XmlPullParser.START_TAG && "appwidget-provider".equals(parser.getName())) {
                    info.initialLayout = parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
                }
            }
        }
        widgets.addInstalledProvider(info);
        int id = widgets.createWidget(cls.asSubclass(AppWidgetProvider.class), info.initialLayout);
        placed.put(cls, id);
        AppWidgetProvider p = (AppWidgetProvider) cls.getDeclaredConstructor().newInstance();
        // ENABLED comes before the first update, as when a launcher adds the first widget of a
        // provider.
        p.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider));
        p.onUpdate(app, AppWidgetManager.getInstance(app), new int[] {id});
        settle();
        renderWidget(cls);
    }

    private void renderWidget(Class<?> cls) throws Exception {
        render(shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(placed.get(cls)), cls.getSimpleName());
    }

    /** Clicks that view of the last widget shown (it sends its PendingIntent); false when it has none. */
    private boolean clickWidget(String idName) {
        View v = lastWidget == null ? null
                : find(shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(placed.get(lastWidget)), idName);
        if (v == null) {
            System.out.println("HostRun: no view " + idName + (lastWidget == null ? " (the app is closed)" : " on the widget"));
            return false;
        }
        return v.performClick();
    }

    /** The windows of the top activity, bottom first: its screen, then its dialogs and popups. */
    private List<View> windows() {
        List<View> out = new ArrayList<>();
        Activity a = top();
        if (a == null) {
            return out;
        }
        out.add(a.getWindow().getDecorView());
        try {
            // mViews is private and lists the root views in the order they were added, so the
            // latest dialog or popup comes last. It is copied so that windows opening meanwhile do
            // not disturb the loop.
            java.lang.reflect.Field f = WindowManagerGlobal.class.getDeclaredField("mViews");
            f.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<View> roots = new ArrayList<>((List<View>) f.get(WindowManagerGlobal.getInstance()));
            for (View root : roots) {
                if (root != a.getWindow().getDecorView() && root.isAttachedToWindow()
                        && root.getVisibility() == View.VISIBLE && activityOf(root.getContext()) == a) {
                    out.add(root);
                }
            }
        } catch (ReflectiveOperationException e) {
            System.out.println("HostRun: windows not found: " + e);
        }
        return out;
    }

    private View topWindow() {
        List<View> w = windows();
        // windows() holds at least the decor view whenever there is a top activity. Steps only
        // reach this with one.
        return w.get(w.size() - 1);
    }

    private static Activity activityOf(Context c) {
        // Dialogs and popups often hold a wrapper around the activity, so wrappers are unwrapped
        // until the activity or a non-wrapper is reached.
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    private static View find(View root, String idName) {
        // The app's ids come first, then the platform's (for example android:id/list).
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        if (id == 0) {
            id = root.getResources().getIdentifier(idName, "id", "android");
        }
        return id == 0 ? null : root.findViewById(id);
    }

    private static View firstOf(View v, Class<?> type) {
        // The search is depth-first, with the root checked first. An invisible match is skipped,
        // but its children are still searched.
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = firstOf(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match after trimming, ignoring case. Invisible subtrees and views
        // scrolled off screen are skipped.
        if (v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString().trim()) && onScreen(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Grants the manifest's permissions and gives the device a location fix at the first place. */
    private static void prepareDevice(Application app) throws Exception {
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // requestedPermissions is null when the manifest asks for none.
        if (permissions != null) {
            shadowOf(app).grantPermissions(permissions);
        }
        String place = System.getProperty("place", "");
        Climate.Place first = place.isEmpty() ? server.climate().places().get(0) : server.climate().byName(place, true).get(0);
        moveTo(app, first);
        try {
            // A failure is printed and the run goes on.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps,network");
        } catch (RuntimeException e) {
            System.out.println("HostRun: LOCATION_PROVIDERS_ALLOWED not set: " + e);
        }
        registerManifestReceivers(app);
        // the alarm set in the device's clock app: -Dalarm=text (as the system shows it)
        if (!System.getProperty("alarm", "").isEmpty()) {
            Settings.System.putString(app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, System.getProperty("alarm"));
        }
        // the device's calendar: -Devents=Title@hours;... (events starting that many hours from now, one hour long)
        String events = System.getProperty("events", "");
        if (!events.isEmpty()) {
            Robolectric.setupContentProvider(com.minolor.utilities.calendar.CalendarEventFinderTest.CalendarProviderStandIn.class,
                    android.provider.CalendarContract.AUTHORITY);
            android.database.sqlite.SQLiteDatabase db = com.minolor.utilities.calendar.CalendarEventFinderTest.CalendarProviderStandIn.db;
            db.execSQL("INSERT INTO calendars VALUES (1, 'Personal')");
            int id = 0;
            for (String event : events.split(";")) {
                long begin = System.currentTimeMillis() + (long) (Double.parseDouble(event.substring(event.indexOf('@') + 1)) * 3600000L);
                db.execSQL("INSERT INTO instances VALUES (?, 1, ?, ?, ?, 0)",
                        new Object[] {++id, event.substring(0, event.indexOf('@')), begin, begin + 3600000L});
            }
        }
        // a device always has a battery state (the widgets' battery panel and BatteryInfoActivity read it)
        app.sendStickyBroadcast(new android.content.Intent(android.content.Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57)
                .putExtra("scale", 100).putExtra("temperature", 312).putExtra("status", 2).putExtra("plugged", 1).putExtra("present", true));
        System.out.println("HostRun: weather server " + System.getProperty("forecastweather.server") + ", location " + first.name);
    }

    /** The device is at that place: its fix, last known locations, and the next fix sent to those who listen. */
    private static void moveTo(Application app, Climate.Place place) {
        fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(place.lat);
        fix.setLongitude(place.lon);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        // Elapsed realtime is set too, so checks on the fix's age find it fresh.
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        // Both providers get the fix as their last known location, so the app finds one whichever
        // it asks.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            locations.setProviderEnabled(provider, true);
            Location l = new Location(fix);
            l.setProvider(provider);
            locations.setLastKnownLocation(provider, l);
        }
        servedRequests = 0;
        System.out.println("HostRun: the device is at " + place.name);
    }

    /** Receivers the manifest declares without an intent filter: the system starts them by class name. */
    private static final java.util.Set<String> unfiltered = new java.util.HashSet<>();
    private static int delivered;

    /** Delivers the explicit broadcasts sent since the last call (alarms, widget clicks) to those receivers. */
    private static void deliverExplicit() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // delivered is an index into every broadcast sent so far, so each one is handled only
        // once. The list is read again after a delivery because the receiver may send more.
        while (delivered < sent.size()) {
            Intent intent = sent.get(delivered++);
            if (intent.getAction() != null && intent.getAction().startsWith("com.minolor")) {
                System.out.println("HostRun: broadcast " + intent.getAction());
            }
            // Only receivers without filters get explicit broadcasts here. The others were
            // registered with their filters and get broadcasts through that. Each delivery makes a
            // new receiver, as the system does for a manifest receiver.
            if (intent.getComponent() != null && unfiltered.contains(intent.getComponent().getClassName())) {
                try {
                    ((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).getDeclaredConstructor()
                            .newInstance()).onReceive(app, intent);
                } catch (ReflectiveOperationException e) {
                    System.out.println("HostRun: " + intent.getComponent() + " not delivered: " + e);
                }
                sent = shadowOf(app).getBroadcastIntents();
            }
        }
    }

    /** The system delivers broadcasts to the receivers the manifest declares with intent filters. */
    private static void registerManifestReceivers(Application app) throws Exception {
        java.lang.reflect.Field f = ShadowPackageManager.class.getDeclaredField("receiverFilters");
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        java.util.Map<ComponentName, List<IntentFilter>> filters = (java.util.Map<ComponentName, List<IntentFilter>>) f.get(null);
        for (android.content.pm.ActivityInfo r : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers) {
            List<IntentFilter> declared = filters.get(new ComponentName(r.packageName, r.name));
            if (declared == null || declared.isEmpty()) {
                unfiltered.add(r.name);
            }
        }
        // Broadcasts sent before this point are not handed to the receivers without filters.
        delivered = shadowOf(app).getBroadcastIntents().size();
        for (java.util.Map.Entry<ComponentName, List<IntentFilter>> e : filters.entrySet()) {
            if (!e.getKey().getPackageName().equals(app.getPackageName())) {
                continue;
            }
            // One receiver instance per class is registered for all of its filters.
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(e.getKey().getClassName()).getDeclaredConstructor().newInstance();
            for (IntentFilter filter : e.getValue()) {
                app.registerReceiver(receiver, filter);
            }
        }
    }

    /** Sends the fix again whenever the app has asked for location updates since the last one. */
    private static void deliverFix() {
        if (fix == null) {
            return;
        }
        ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Application.LOCATION_SERVICE));
        // A fix goes out only when the number of listeners and pending intents grows. Removing one
        // listener and adding another keeps the count, so no new fix is sent.
        int requests = locations.getLocationUpdateListeners().size() + locations.getLocationUpdatePendingIntents().size();
        if (requests > servedRequests) {
            servedRequests = requests;
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location l = new Location(fix);
                l.setProvider(provider);
                l.setTime(System.currentTimeMillis());
                locations.simulateLocation(l);
            }
        }
    }

    /**
     * Android's SAXParserFactory.newInstance() gives parsers with namespaces on, so handlers get local names; the
     * JVM's default factory is namespace-unaware and passes an empty localName. This one is the JVM's with
     * namespaces on (system property javax.xml.parsers.SAXParserFactory).
     */
    public static class AndroidSaxParserFactory extends SAXParserFactory {
        private final SAXParserFactory jdk =
                SAXParserFactory.newInstance("com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl", null);

        public AndroidSaxParserFactory() {
            setNamespaceAware(true);
        }

        @Override
        public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
            // The settings are copied at every call, so a change made after construction applies
            // to the next parser.
            jdk.setNamespaceAware(isNamespaceAware());
            jdk.setValidating(isValidating());
            return jdk.newSAXParser();
        }

        @Override
        public void setFeature(String name, boolean value)
                throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
            jdk.setFeature(name, value);
        }

        @Override
        public boolean getFeature(String name)
                throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
            return jdk.getFeature(name);
        }
    }

    /**
     * ViewAnimator as on a device (the screens' ImageSwitcher backgrounds): Robolectric's own shadow keeps a child
     * index of its own, which the real showNext and getNextView don't see, so a switched image never showed.
     */
    @Implements(android.widget.ViewAnimator.class)
    public static class DeviceViewAnimator extends org.robolectric.shadows.ShadowViewGroup {
    }

    /** The device's geocoder: names the place of places.csv nearest to the coordinates, or the places a name matches. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // true, so the app uses the geocoder at all.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> out = new ArrayList<>();
            // The nearest place is given however far away it is. maxResults 0 gives an empty list.
            if (server != null && maxResults > 0) {
                out.add(address(server.climate().nearest(latitude, longitude)));
            }
            return out;
        }

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            List<Address> out = new ArrayList<>();
            if (server != null) {
                // Only the part before the first comma is matched, so "Paris, France" looks up
                // "Paris". At most maxResults places are returned.
                for (Climate.Place p : server.climate().byName(locationName.split(",")[0], false)) {
                    if (out.size() < maxResults) {
                        out.add(address(p));
                    }
                }
            }
            return out;
        }

        private static Address address(Climate.Place p) {
            Address a = new Address(Locale.getDefault());
            a.setLocality(p.name);
            a.setAdminArea(p.region);
            a.setCountryCode(p.countryCode);
            a.setCountryName(p.country);
            a.setLatitude(p.lat);
            a.setLongitude(p.lon);
            // For a US place the address line uses the region code, elsewhere the region's full
            // name.
            a.setAddressLine(0, p.name + ", " + ("US".equals(p.countryCode) ? p.regionCode : p.region) + ", " + p.country);
            return a;
        }
    }

    /** About a second of the device's life: its clock moves with real time (animations, delayed posts). */
    private static void idle() {
        // 20 rounds of 50 ms looper time and 50 ms sleep: about one second of both app time and
        // wall time. An interrupt ends it early.
        for (int i = 0; i < 20; i++) {
            deliverFix();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            deliverExplicit();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Renders the top activity's screen, then each dialog or popup over it. */
    private void showAll() throws Exception {
        // Only the latest toast is printed, even when several were shown since the last call.
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > toasts) {
            toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
            System.out.println("HostRun: toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        showNotifications();
        Activity a = top();
        if (a == null) {
            return;
        }
        shown.add(a);
        List<View> w = windows();
        for (int i = 0; i < w.size(); i++) {
            render(w.get(i), a.getClass().getSimpleName() + (i == 0 ? "" : "-window"));
        }
    }

    /** The notifications shown, by id: each one posted or changed is printed, and its own view is drawn. */
    private final java.util.Map<Integer, android.app.Notification> notified = new java.util.HashMap<>();

    private void showNotifications() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (android.service.notification.StatusBarNotification posted : ((android.app.NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            android.app.Notification n = posted.getNotification();
            // put returns the earlier Notification. The same object is not printed twice, but a
            // repost with a new object is.
            if (notified.put(posted.getId(), n) != n) {
                System.out.println("HostRun: notification " + posted.getId() + (n.contentView != null ? ", its view:"
                        : " [" + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + ", "
                        + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT) + "]"));
                if (n.contentView != null) {
                    render(n.contentView.apply(app, null), "notification");
                }
            }
        }
    }

    private void render(View v, String name) throws Exception {
        // a widget on the home screen is laid out again when its views changed
        if (v.getWidth() == 0 || (!v.isAttachedToWindow() && v.isLayoutRequested())) {
            // The bounds are in pixels, and the view may be smaller.
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        // Files are numbered in order across the run, with two digits up to 99.
        File f = new File(dir, String.format("%02d-%s.png", ++screen, name));
        // createBitmap does not take a zero size, so an empty view still gives a 1 x 1 image.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        // a first frame starts the view animations (fades), the frame half a second later is the one shown
        v.draw(new Canvas(b));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // The first frame is cleared so that the saved image holds only the later frame.
        b.eraseColor(0);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("HostRun: screen " + f.getPath());
        List<String> texts = new ArrayList<>();
        texts(v, texts);
        System.out.println("HostRun: texts " + texts);
    }

    /** Some of the view is inside the window (not on a page scrolled aside, not scrolled out of its list). */
    private static boolean onScreen(View v) {
        // getGlobalVisibleRect is false when no part of the view is inside the window.
        return v.getGlobalVisibleRect(new android.graphics.Rect());
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; the order is depth-first, as the views are drawn.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && onScreen(v)) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
    }
}
