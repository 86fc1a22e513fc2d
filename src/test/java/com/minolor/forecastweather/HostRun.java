package com.minolor.forecastweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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
import org.robolectric.shadows.ShadowLocationManager;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Starts the app as the device would, under Robolectric (not a test: surefire's default patterns skip it).
 * mvn -B test -Dtest=HostRun [-Dlaunch=class] [-Dclick=idName,...]
 * Each screen goes to target/screens/NN-name.png and its visible texts are printed.
 * The weather server stand-in answers the app's requests (system property forecastweather.server); the device
 * has a location fix at the first place of places.csv, a geocoder that names the nearest place, and every
 * permission the manifest asks for. SAX parsers report local names, as Android's do (AndroidSaxParserFactory).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostRun.PlaceGeocoder.class)
public class HostRun {
    private int screen;
    private final List<ActivityController<?>> started = new ArrayList<>();
    private static WeatherServer server;
    private static Location fix;
    private static int servedRequests;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
        server = new WeatherServer();
        server.setLog(true);
        System.setProperty("forecastweather.server", server.start(0));
        try {
            prepareDevice(app);
            launch(app);
        } finally {
            server.stop();
        }
    }

    private void launch(Application app) throws Exception {
        String launch = System.getProperty("launch", "com.minolor.forecastweather.LauncherActivity");
        String[] clicks = System.getProperty("click", "").isEmpty() ? new String[0] : System.getProperty("click").split(",");
        Class<?> cls;
        try {
            cls = Class.forName(launch);
        } catch (ClassNotFoundException e) {
            System.out.println("HostRun: " + launch + " is not in the build yet.");
            return;
        }
        if (AppWidgetProvider.class.isAssignableFrom(cls)) {
            runWidget(app, cls, clicks);
        } else {
            Activity current = start(new Intent(app, cls));
            for (String click : clicks) {
                View v = find(current, click);
                if (v == null) {
                    System.out.println("HostRun: no view " + click + " on " + current.getClass().getSimpleName());
                    continue;
                }
                System.out.println("HostRun: click " + click);
                v.performClick();
                idle();
                current = followStarted(current);
                show(current);
            }
        }
        idle();
    }

    private Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
        started.add(controller);
        Activity a = controller.get();
        idle();
        show(a);
        return followStarted(a);
    }

    /** Runs each activity the given one starts, in turn, and returns the last. */
    private Activity followStarted(Activity a) throws Exception {
        Intent next = shadowOf(a).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null || next.getComponent() == null
                || !next.getComponent().getPackageName().equals(a.getPackageName())) {
            if (next != null) {
                System.out.println("HostRun: started outside the app: " + next);
            }
            return a;
        }
        return start(next);
    }

    private void runWidget(Application app, Class<?> cls, String[] clicks) throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        ComponentName provider = new ComponentName(app, cls);
        android.appwidget.AppWidgetProviderInfo info = new android.appwidget.AppWidgetProviderInfo();
        info.provider = provider;
        widgets.addInstalledProvider(info);
        int id = widgets.createWidget(cls.asSubclass(AppWidgetProvider.class), 0);
        AppWidgetProvider p = (AppWidgetProvider) cls.getDeclaredConstructor().newInstance();
        p.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider));
        p.onUpdate(app, AppWidgetManager.getInstance(app), new int[] {id});
        idle();
        View view = widgets.getViewFor(id);
        render(view, cls.getSimpleName());
        for (String click : clicks) {
            View v = find(view, click);
            if (v == null) {
                System.out.println("HostRun: no view " + click + " on the widget");
                continue;
            }
            System.out.println("HostRun: click " + click);
            v.performClick();
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                start(next);
            } else if (next != null) {
                System.out.println("HostRun: started outside the app: " + next);
            }
            view = widgets.getViewFor(id);
            render(view, cls.getSimpleName());
        }
    }

    private static View find(Activity a, String idName) {
        return find(a.getWindow().getDecorView(), idName);
    }

    private static View find(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        if (id == 0) {
            id = root.getResources().getIdentifier(idName, "id", "android");
        }
        return id == 0 ? null : root.findViewById(id);
    }

    /** Grants the manifest's permissions and gives the device a location fix at the first place. */
    private static void prepareDevice(Application app) throws Exception {
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (permissions != null) {
            shadowOf(app).grantPermissions(permissions);
        }
        Climate.Place first = server.climate().places().get(0);
        fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(first.lat);
        fix.setLongitude(first.lon);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            locations.setProviderEnabled(provider, true);
            Location l = new Location(fix);
            l.setProvider(provider);
            locations.setLastKnownLocation(provider, l);
        }
        try {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps,network");
        } catch (RuntimeException e) {
            System.out.println("HostRun: LOCATION_PROVIDERS_ALLOWED not set: " + e);
        }
        System.out.println("HostRun: weather server " + System.getProperty("forecastweather.server") + ", location " + first.name);
    }

    /** Sends the fix again whenever the app has asked for location updates since the last one. */
    private static void deliverFix() {
        if (fix == null) {
            return;
        }
        ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Application.LOCATION_SERVICE));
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

    /** The device's geocoder: names the place of places.csv nearest to the coordinates, or the places a name matches. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> out = new ArrayList<>();
            if (server != null && maxResults > 0) {
                out.add(address(server.climate().nearest(latitude, longitude)));
            }
            return out;
        }

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            List<Address> out = new ArrayList<>();
            if (server != null) {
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
            a.setAddressLine(0, p.name + ", " + ("US".equals(p.countryCode) ? p.regionCode : p.region) + ", " + p.country);
            return a;
        }
    }

    private static void idle() {
        for (int i = 0; i < 20; i++) {
            deliverFix();
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void show(Activity a) throws Exception {
        render(a.getWindow().getDecorView(), a.getClass().getSimpleName());
    }

    private void render(View v, String name) throws Exception {
        if (v.getWidth() == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        File f = new File(dir, String.format("%02d-%s.png", ++screen, name));
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("HostRun: screen " + f.getPath());
        List<String> texts = new ArrayList<>();
        texts(v, texts);
        System.out.println("HostRun: texts " + texts);
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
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
