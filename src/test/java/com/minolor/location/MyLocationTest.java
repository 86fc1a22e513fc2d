/*
 * Exercises MyLocation against Robolectric's LocationManager and a geocoder shadow that answers
 * every reverse lookup with a list the test sets. setUp registers an AppInterface built as a
 * dynamic proxy and replaces the shared location list. The tests cover four cases. A fix updates
 * entry 0, which is saved and broadcast. A request made from a thread without a looper still gets
 * its fix. The timeout path reports the last known location once. Index lookup finds only the
 * stored object.
 */
package com.minolor.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.minolor.weather.util.AppInterface;
import com.minolor.weather.util.AppRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyLocationTest.GeocoderWithAnswer.class)
public class MyLocationTest {
    /** The device's geocoder: answers every reverse lookup with the address set by the test. */
    @Implements(Geocoder.class)
    public static class GeocoderWithAnswer {
        /**
         * Static so a test can set it before MyLocation does its reverse lookup; it stays an empty
         * list until a test sets it.
         */
        public static List<Address> answer = Collections.emptyList();

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present, so code that checks Geocoder.isPresent() first goes
            // on to the lookup.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates and result limit are ignored.
            return answer;
        }
    }

    /**
     * The action the proxy hands out, so the broadcast sent after a fix can be matched.
     */
    private static final String LOCATION_UPDATED = "com.minolor.tcw.LOCATION_UPDATED";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the app's side of AppInterface that the location code asks for
        AppRegistry.setAppInterface((AppInterface) Proxy.newProxyInstance(AppInterface.class.getClassLoader(),
                new Class[]{AppInterface.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("getContext"))
                            return app;
                        if (method.getName().equals("getLocationUpdatedAction"))
                            return LOCATION_UPDATED;
                        if (method.getName().equals("getGeocoderLanguage"))
                            return "en";
                        // A proxy that returns null for a primitive return type throws
                        // NullPointerException, so boolean and int methods get false and 0; any
                        // other method gets null.
                        Class<?> type = method.getReturnType();
                        return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
                    }
                }));
        // The location list is static, so it is replaced to keep entries from another test out.
        MyLocation.locations = new LocationList();
        LocationStorage.context = null;
    }

    @Test
    public void aFixRewritesEntryZeroSavesItAndTellsTheWidgets() throws Exception {
        app.getSharedPreferences("com.minolor.forecastweather", Context.MODE_PRIVATE).edit()
                .putBoolean("useMyLocation", true).commit();
        Address address = new Address(Locale.US);
        address.setLocality("Pittsburgh");
        address.setAdminArea("Pennsylvania");
        address.setCountryName("United States");
        address.setCountryCode("US");
        address.setPostalCode("15222");
        address.setLatitude(40.44);
        address.setLongitude(-79.99);
        // Every reverse lookup in this test returns this Pittsburgh address.
        GeocoderWithAnswer.answer = Collections.singletonList(address);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The simulated fix below comes from GPS, so that provider is turned on first.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        MyLocation myLocation = new MyLocation(app, true);
        assertTrue(MyLocation.useMyLocation);
        assertEquals("entry 0 exists before any fix", 1, MyLocation.locations.getCount());
        // Held to show later that the fix updates this same record in place rather than replacing
        // it.
        LocationRecord own = MyLocation.locations.get(0);

        final Location[] reported = new Location[1];
        myLocation.requestLocation(new LocationCallback() {
            @Override
            public void onLocationResult(Location location) {
                reported[0] = location;
            }
        }, "test");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.44);
        fix.setLongitude(-79.99);
        fix.setTime(System.currentTimeMillis());
        // The fix has the same coordinates as the address, and the main looper is idled so its
        // delivery and callback run before the checks.
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(40.44, reported[0].getLatitude(), 1e-9);
        assertSame(own, MyLocation.locations.get(0));
        assertEquals(40.44, own.latitude, 1e-9);
        assertEquals(-79.99, own.longitude, 1e-9);
        assertEquals("Pittsburgh", own.locationName);
        assertEquals(own.name, myLocation.currentName);
        // The display name only has to start with the locality; locationName holds the locality
        // itself.
        assertTrue(own.name, own.name.startsWith("Pittsburgh"));
        assertEquals("US", own.countryCode);

        // Entry 0 was saved to the working copy with the new coordinates and name.
        LocationList saved = LocationStorage.load(new LocationList(), false, "test");
        assertEquals(40.44, saved.get(0).latitude, 1e-9);
        assertEquals(own.name, saved.get(0).name);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, so other intents sent earlier don't matter.
        assertEquals(LOCATION_UPDATED, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void aRequestFromAServiceWorkerThreadGetsItsFix() throws Exception {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final MyLocation myLocation = new MyLocation(app, true);
        final Location[] reported = new Location[1];
        // as UpdateService asks on a connectivity change, from its worker (no looper)
        Thread worker = new Thread(() -> myLocation.requestLocation(location -> reported[0] = location, "UpdateService"));
        // The request runs to completion on a thread with no Looper, and join waits for it.
        worker.start();
        worker.join();
        // Idled before the fix so anything the request posted to the main thread is in place when
        // the location arrives.
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(42.36);
        fix.setLongitude(-71.06);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(42.36, reported[0].getLatitude(), 1e-9);
        assertEquals(42.36, MyLocation.locations.get(0).latitude, 1e-9);
    }

    @Test
    public void aFixAfterTheTimeoutIsNotReportedAgain() throws Exception {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location last = new Location(LocationManager.GPS_PROVIDER);
        last.setLatitude(48.85);
        last.setLongitude(2.35);
        // A current last known location with an accuracy of 10 is set; no fix is simulated until
        // after the report.
        last.setAccuracy(10);
        last.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        List<Location> reported = new java.util.ArrayList<>();
        new MyLocation(app, true).requestLocation(reported::add, "test");
        // no fix within the timeout: the last known location is reported
        for (int i = 0; i < 100 && reported.isEmpty(); i++) {
            // Up to 100 rounds of 20 ms, about 2 seconds, wait for the timeout to report. Real
            // time has to pass for the timeout, and the looper is idled to run what it posts.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(48.85, reported.get(0).getLatitude(), 1e-9);
        // A copy of the last location moved to 40.44 arrives after the report and must not reach
        // the callback a second time.
        Location fix = new Location(last);
        fix.setLatitude(40.44);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("reported once", 1, reported.size());
    }

    @Test
    public void indexOfLocationFindsTheStoredEntryItself() {
        // Building MyLocation with false still leaves entry 0 in the list, so the record added
        // next sits at index 1.
        new MyLocation(app, false);
        LocationRecord second = new LocationRecord();
        MyLocation.locations.addLocation(second);

        assertEquals(1, MyLocation.indexOfLocation(second));
        // A copy made with the LocationRecord copy constructor is not found; only the stored
        // object itself is.
        assertEquals(-1, MyLocation.indexOfLocation(new LocationRecord(second)));
        assertNull(MyLocation.locations.get(0).weatherData);
    }
}
