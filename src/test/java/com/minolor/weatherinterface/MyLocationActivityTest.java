/*
 * Tests MyLocationActivity under Robolectric with a local WeatherServer, a shadowed Geocoder that
 * returns fixed street addresses, and a single location named Oslo as location zero. Setup resets
 * the shared AppState and MyLocation statics and creates the device location object before each
 * test. One test checks the shown name, address and map camera, toggles the map type and follows
 * the share button to a chooser intent carrying a PNG. The refresh tests feed a simulated network
 * fix in New York and use settle to wait until location zero has moved, has weather and no weather
 * tasks remain.
 */
package com.minolor.weatherinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.location.LocationList;
import com.minolor.location.LocationRecord;
import com.minolor.location.LocationStorage;
import com.minolor.location.MyLocation;
import com.minolor.utilities.PreferencesStore;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weatherserver.WeatherServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Installs StreetGeocoder in place of the framework Geocoder for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyLocationActivityTest.StreetGeocoder.class)
public class MyLocationActivityTest {
    private WeatherServer server;
    private Application app;

    /** The device's geocoder: a two-line street address in the city nearest to the coordinates (Oslo or New York). */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Only latitude picks the city: Oslo's 59.9 is above 50 and New York's 40.7 is not.
            // Longitude and maxResults are ignored, and exactly one address is returned.
            boolean oslo = latitude > 50;
            Address a = new Address(Locale.US);
            a.setAddressLine(0, oslo ? "Karl Johans gate 1" : "5th Avenue 1");
            a.setAddressLine(1, oslo ? "0154 Oslo" : "New York, NY 10001");
            a.setLocality(oslo ? "Oslo" : "New York");
            a.setAdminArea(oslo ? "Oslo" : "New York");
            a.setCountryCode(oslo ? "NO" : "US");
            a.setCountryName(oslo ? "Norway" : "United States");
            a.setLatitude(latitude);
            a.setLongitude(longitude);
            List<Address> out = new ArrayList<Address>();
            out.add(a);
            return out;
        }
    }

    @Before
    public void locationZeroInOslo() throws Exception {
        server = new WeatherServer();
        System.setProperty("forecastweather.server", server.start(0));
        app = RuntimeEnvironment.getApplication();
        // This counter is zeroed because the refresh test waits for it to reach 0, and a count
        // left by an earlier test would make that wait run to its limit.
        AppState.weatherAsyncTasks = 0;
        AppState.appContext = app;
        AppState.AppPreferences = new PreferencesStore(app, "com.minolor.forecastweather");
        AppState.AppPreferences.putString("weatherServer", "1");
        AppState.AppPreferences.putBoolean("useMyLocation", true);
        AppRegistry.setAppInterface(AppState.getSettings("MyLocationActivityTest"));
        MyLocation.locations = new LocationList();
        LocationRecord oslo = new LocationRecord();
        oslo.name = "Oslo";
        oslo.latitude = 59.9139;
        oslo.longitude = 10.7522;
        MyLocation.locations.add(oslo);
        // The refresh test that starts without a device location sets this back to null.
        AppState.currentLocation = new MyLocation(app, false);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("forecastweather.server");
    }

    /**
     * Polls up to 500 times at 20 ms, about ten seconds, without failing on timeout. The final
     * idle runs any work posted during the last sleep before the caller asserts.
     */
    private static void settle(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MyLocationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsLocationZeroWithItsAddressAndSharesTheMap() throws Exception {
        final MyLocationActivity activity = Robolectric.buildActivity(MyLocationActivity.class).setup().get();

        assertEquals("Oslo", text(activity, R.id.mlLocationName));
        // The expected text starts with both geocoder address lines and ends with Norway, and trim
        // ignores surrounding whitespace.
        assertEquals("Karl Johans gate 1, 0154 Oslo, Oslo, Norway", text(activity, R.id.mlAddress1).trim());
        assertEquals(59.9139, activity.map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(17f, activity.map.getCameraPosition().zoom, 0f);

        // btn_map_2 switches to satellite and makes btn_map_1 visible, and clicking btn_map_1
        // restores the normal map.
        activity.findViewById(R.id.btn_map_2).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, activity.map.getMapType());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_map_1).getVisibility());
        activity.findViewById(R.id.btn_map_1).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, activity.map.getMapType());

        activity.findViewById(R.id.btn_share).performClick();
        // Settle waits until an activity start is queued, and peek leaves it queued for
        // getNextStartedActivity below.
        settle(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent, whose EXTRA_STREAM uri points at the written
        // location.png file.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        File image = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(image.getName().equals("location.png") && image.length() > 0);
    }

    @Test
    public void refreshAfterTheAppCameBackOnThisScreenCreatesTheDeviceLocation() throws Exception {
        // Clearing the shared device location before running the refresh test makes the activity
        // work without a MyLocation already held in AppState.
        AppState.currentLocation = null;
        refreshMovesLocationZeroToTheNewFixAndFetchesItsWeather();
    }

    @Test
    public void refreshMovesLocationZeroToTheNewFixAndFetchesItsWeather() throws Exception {
        LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        ShadowLocationManager locations = shadowOf(manager);
        // Both providers are enabled and allowed in secure settings so the refresh has a provider
        // to listen on.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps,network");
        final MyLocationActivity activity = Robolectric.buildActivity(MyLocationActivity.class).setup().get();

        // Refresh is clicked before the fix is simulated, so the fix arrives after the refresh has
        // started.
        activity.findViewById(R.id.btn_refresh).performClick();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(40.7128);
        fix.setLongitude(-74.006);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        // The fix lies at New York's coordinates, so StreetGeocoder answers with the New York
        // address.
        locations.simulateLocation(fix);
        // Waits for weather on location zero and for every pending weather task to finish before
        // the screen is read.
        settle(() -> MyLocation.locations.get(0).weatherData != null && AppState.weatherAsyncTasks == 0);

        assertEquals(40.7128, MyLocation.locations.get(0).latitude, 1e-6);
        assertTrue(text(activity, R.id.mlLocationName).startsWith("New York"));
        assertTrue(text(activity, R.id.mlAddress1).startsWith("5th Avenue 1, New York, NY 10001"));
        assertEquals(40.7128, activity.map.getCameraPosition().target.latitude, 1e-6);
        assertNotNull(MyLocation.locations.get(0).weatherData.getCurrentConditions());
        // Loads a fresh list from LocationStorage to show that the renamed location zero was
        // saved, not only changed in memory.
        assertTrue(LocationStorage.load(new LocationList(), false, "test").get(0).name.startsWith("New York"));
    }
}
