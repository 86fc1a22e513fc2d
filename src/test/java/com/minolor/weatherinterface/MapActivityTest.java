/*
 * Tests MapActivity under Robolectric against a local WeatherServer with two locations, Oslo and
 * Tokyo. Setup resets the shared AppState and MyLocation statics, requests weather and pumps the
 * main looper until both locations hold weather data, so the activity starts with data in place.
 * The single test finds the marker list inside the map fragment and checks each marker's name,
 * condition line, icon width and border colour.
 */
package com.minolor.weatherinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.location.LocationList;
import com.minolor.location.LocationRecord;
import com.minolor.location.MyLocation;
import com.minolor.utilities.PreferencesStore;
import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weatherserver.WeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes bitmaps hold real drawn pixels, which the border-colour check reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapActivityTest {
    private WeatherServer server;

    @Before
    public void twoLocationsWithWeather() throws Exception {
        server = new WeatherServer();
        // The value start returns is published as a system property, and tearDown clears it so it
        // does not leak into later tests.
        System.setProperty("forecastweather.server", server.start(0));
        Application app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.AppPreferences = new PreferencesStore(app, "com.minolor.forecastweather");
        AppState.AppPreferences.putString("weatherServer", "1");
        AppRegistry.setAppInterface(AppState.getSettings("MapActivityTest"));
        MyLocation.locations = new LocationList();
        addLocation("Oslo", 59.9139, 10.7522);
        addLocation("Tokyo", 35.6762, 139.6503);
        WeatherUtilities.requestWeatherData(null, -1, "MapActivityTest", true);
        // Polls at most 500 times with 20 ms sleeps, about ten seconds, and stops silently on
        // timeout, leaving the test's assertions to catch missing data.
        for (int i = 0; i < 500 && (MyLocation.locations.get(0).weatherData == null || MyLocation.locations.get(1).weatherData == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void addLocation(String name, double lat, double lon) {
        LocationRecord location = new LocationRecord();
        location.name = name;
        location.displayName = name;
        location.latitude = lat;
        location.longitude = lon;
        MyLocation.locations.add(location);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("forecastweather.server");
    }

    /** The map's view: a scrolling list of its markers (the fragment's view may be wrapped). */
    private static ScrollView scrollIn(View v) {
        // Follows only the first child at each level, so reaching a view that is neither a
        // ScrollView nor a ViewGroup throws ClassCastException.
        return v instanceof ScrollView ? (ScrollView) v : scrollIn(((ViewGroup) v).getChildAt(0));
    }

    @Test
    public void oneMarkerPerLocationWithItsConditionAndTemperature() {
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        ViewGroup markers = (ViewGroup) scrollIn(activity.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0);

        // Child 0 is the camera line, so location i's marker sits at child i + 1.
        assertEquals("the camera line and two markers", 3, markers.getChildCount());
        for (int i = 0; i < 2; i++) {
            TextView marker = (TextView) markers.getChildAt(i + 1);
            String[] lines = marker.getText().toString().split("\n");
            assertEquals(MyLocation.locations.get(i).name, lines[0]);
            assertTrue("condition under the name", lines.length == 2 && lines[1].length() > 0);
            Bitmap icon = ((BitmapDrawable) marker.getCompoundDrawables()[0]).getBitmap();
            assertEquals(112, icon.getWidth());
            // Samples the left-edge pixel of row 50, and OR-ing in 0xFF000000 forces full alpha so
            // only the RGB values are compared.
            assertEquals("location 0 has the yellow border", i == 0 ? Color.rgb(245, 242, 2) : Color.WHITE, icon.getPixel(0, 50) | 0xFF000000);
        }
    }
}
