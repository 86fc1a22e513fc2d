/*
 * Tests WeatherUtilities.requestWeatherData when every HTTP request fails, because the server
 * property points at a local port that was just freed. host() supplies a dynamic-proxy
 * AppInterface, registered in AppRegistry, that counts weather tasks up and down. The callback
 * records each report as "index:received" and checks that it runs on the main thread.
 * waitForReports pumps the main looper until enough reports have arrived and the counter is back
 * at zero. Each test then checks the reports, the counter and each location's weatherData.
 */
package com.minolor.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.minolor.location.LocationList;
import com.minolor.location.LocationRecord;
import com.minolor.location.MyLocation;
import com.minolor.weather.model.CurrentConditions;
import com.minolor.weather.model.WeatherData;
import com.minolor.weather.util.AppInterface;
import com.minolor.weather.util.AppRegistry;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestWeatherDataTest {

    /**
     * A one-element array, so the anonymous InvocationHandler can change the count through a final
     * reference.
     */
    private final int[] weatherTasks = new int[1];
    private final List<String> reports = new ArrayList<String>();

    /** The host side of the library: the FORECA provider, the app context and the task counter. */
    private AppInterface host() {
        final Context context = RuntimeEnvironment.getApplication();
        // The proxy answers by method name. The increment and decrement calls fall through after
        // counting, and every unnamed method gets false for boolean, 0 for int and null otherwise,
        // so void calls return null.
        return (AppInterface) Proxy.newProxyInstance(AppInterface.class.getClassLoader(), new Class[] { AppInterface.class },
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        if (name.equals("getProvider"))
                            return WeatherProvider.FORECA;
                        if (name.equals("getContext"))
                            return context;
                        if (name.equals("getAppDirectoryPath"))
                            return context.getCacheDir().getAbsolutePath();
                        if (name.equals("incrementWeatherTasks"))
                            weatherTasks[0]++;
                        if (name.equals("decrementWeatherTasks"))
                            weatherTasks[0]--;
                        Class<?> type = method.getReturnType();
                        if (type == boolean.class)
                            return false;
                        if (type == int.class)
                            return 0;
                        return null;
                    }
                });
    }

    @Before
    public void setUp() throws Exception {
        AppRegistry.setAppInterface(host());
        // a port nothing listens on, so every request of the loader fails
        ServerSocket socket = new ServerSocket(0);
        // Port 0 lets the system pick a free port. Closing the socket frees it, so connections to
        // it are refused.
        int port = socket.getLocalPort();
        socket.close();
        // The tests aim the app's requests through this property; tearDown clears it again.
        System.setProperty("forecastweather.server", "http://127.0.0.1:" + port);
    }

    @After
    public void tearDown() {
        System.clearProperty("forecastweather.server");
        // MyLocation.locations is static and shared, so it is reset for the next test.
        MyLocation.locations = new LocationList();
    }

    private static LocationRecord locationWithWeather(String name, WeatherData weather) {
        LocationRecord location = new LocationRecord();
        location.name = name;
        location.latitude = 59.91;
        location.longitude = 10.75;
        location.weatherData = weather;
        return location;
    }

    private void waitForReports(int count) throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds. It also waits for the counter to reach
        // zero, because the decrement may come after the report.
        for (int i = 0; i < 200 && (reports.size() < count || weatherTasks[0] != 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last drain runs whatever the final sleep let through before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private final WeatherUpdateCallback callback = new WeatherUpdateCallback() {
        @Override
        public void onWeatherUpdate(Context context, boolean received, int locationIndex) {
            // Reports can only arrive on this thread because they are delivered when idle() runs
            // the main looper.
            assertSame("reported on the main thread", Looper.getMainLooper().getThread(), Thread.currentThread());
            // Recording "index:received" lets one toString comparison check order and outcome
            // together.
            reports.add(locationIndex + ":" + received);
        }
    };

    @Test
    public void failedFetchKeepsTheLastWeather() throws Exception {
        WeatherData last = new WeatherData();
        last.setCurrent(new CurrentConditions());
        MyLocation.locations = new LocationList();
        MyLocation.locations.addLocation(locationWithWeather("Oslo", last));

        WeatherUtilities.requestWeatherData(callback, 0, "test", true);
        // The counter is raised inside requestWeatherData before any background result, so it
        // reads 1 right after the call.
        assertEquals("the request counts as a pending weather task", 1, weatherTasks[0]);
        waitForReports(1);

        assertEquals("[0:false]", reports.toString());
        // assertSame proves the failed fetch left the very same WeatherData object in place, not a
        // replacement.
        assertSame(last, MyLocation.locations.getLocation(0).weatherData);
        assertEquals(0, weatherTasks[0]);
    }

    @Test
    public void allLocationsAreReportedInTurn() throws Exception {
        MyLocation.locations = new LocationList();
        MyLocation.locations.addLocation(locationWithWeather("Oslo", null));
        MyLocation.locations.addLocation(locationWithWeather("Bergen", null));

        // Index -1 requests every location. Reports come in list order, so the result reads
        // "[0:false, 1:false]".
        WeatherUtilities.requestWeatherData(callback, -1, "test", false);
        waitForReports(2);

        assertEquals("[0:false, 1:false]", reports.toString());
        assertEquals(0, weatherTasks[0]);
        // A location that had no weather stays null after a failed fetch.
        assertNull(MyLocation.locations.getLocation(1).weatherData);
    }
}
