package com.minolor.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.HostRun;
import com.minolor.location.LocationList;
import com.minolor.location.LocationRecord;
import com.minolor.utilities.PreferencesStore;
import com.minolor.weather.forecast2.WeatherLoader;
import com.minolor.weather.geo.GeocodeParser;
import com.minolor.weather.geo.TimezoneFetcher;
import com.minolor.weather.model.WeatherData;
import com.minolor.weather.owm.LocationSearcher;
import com.minolor.weather.owm.OwmWeatherFetcher;
import com.minolor.weather.parser.ForecastLoader;
import com.minolor.weather.provider.LocationSearchParser;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weatherserver.Climate;
import com.minolor.weatherserver.WeatherServer;

import java.time.Instant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each provider's loader, search and the timezone lookup against the server stand-in, through the app's own code. */
@RunWith(RobolectricTestRunner.class)
public class ProviderFetchTest {
    private WeatherServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        System.setProperty("javax.xml.parsers.SAXParserFactory", HostRun.AndroidSaxParserFactory.class.getName());
        server = new WeatherServer();
        System.setProperty("forecastweather.server", server.start(0));
        context = RuntimeEnvironment.getApplication();
        AppState.appContext = context;
        AppState.AppPreferences = new PreferencesStore(context, "com.minolor.forecastweather");
        AppRegistry.setAppInterface(AppState.getSettings("ProviderFetchTest"));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("forecastweather.server");
        System.clearProperty("javax.xml.parsers.SAXParserFactory");
    }

    private Climate.Place place(String name) {
        return server.climate().byName(name, true).get(0);
    }

    private static LocationRecord location(Climate.Place p) {
        LocationRecord r = new LocationRecord();
        r.latitude = p.lat;
        r.longitude = p.lon;
        r.name = r.city = r.locationName = r.displayName = r.longName = p.name;
        r.code = r.locationKey = p.name.replace(" ", "").toLowerCase();
        return r;
    }

    private float temperatureNow(Climate.Place p) {
        return Math.round(server.climate().hour(p, Instant.now()).temp);
    }

    private static String offsetNow(Climate.Place p) {
        String id = p.zone.getRules().getOffset(Instant.now()).getId();
        return "Z".equals(id) ? "+00:00" : id;
    }

    @Test
    public void owmFillsCurrentDailyAndThreeHourly() {
        Climate.Place p = place("New York");
        LocationRecord loc = location(p);
        WeatherData wd = OwmWeatherFetcher.getForecastData(context, loc, true, "test");
        assertEquals(offsetNow(p), loc.timeZoneOffset);
        assertEquals(temperatureNow(p), wd.getCurrentConditions().temperature, 0);
        assertEquals(7, wd.getDailyForecasts().size());
        assertEquals(40, wd.getDay(0).getHours().size());
        assertNotNull(wd.getCurrentConditions().condition);
    }

    @Test
    public void wunFillsCurrentDailyAndHourly() {
        Climate.Place p = place("Chicago");
        LocationRecord loc = location(p);
        WeatherData wd = com.minolor.weather.provider.WeatherLoader.getWeather(loc, true);
        assertEquals(offsetNow(p), loc.timeZone);
        assertEquals((int) Math.round(server.climate().hour(p, Instant.now()).temp), wd.getCurrentConditions().temperature, 0);
        assertEquals(7, wd.getDailyForecasts().size());
        assertEquals(48, wd.getDay(0).getHours().size());
    }

    @Test
    public void yrFillsHoursDaysAndSunTimes() {
        Climate.Place p = place("Oslo");
        LocationRecord loc = location(p);
        WeatherData wd = ForecastLoader.getCurrentDayData(context, loc, true, "test");
        assertEquals(offsetNow(p), loc.timeZoneOffset);
        assertEquals(temperatureNow(p), wd.getCurrentConditions().temperature, 0);
        assertTrue(wd.getDay(0).getHours().size() > 48);
        assertTrue(wd.getDailyForecasts().size() >= 8);
        assertNotNull(wd.getCurrentConditions().sunrise);
    }

    @Test
    public void forecaFillsCurrentDailyHourlyAndHalfHourOffset() {
        Climate.Place p = place("Mumbai");
        LocationRecord loc = location(p);
        WeatherData wd = WeatherLoader.loadForecast(loc, true);
        assertEquals("+05:30", loc.timeZoneOffset);
        assertEquals((int) Math.round(server.climate().hour(p, Instant.now()).temp), wd.getCurrentConditions().temperature, 0);
        assertEquals(10, wd.getDailyForecasts().size());
        assertEquals(48, wd.getDay(0).getHours().size());
    }

    @Test
    public void searchesFindThePlacesWithCoordinates() {
        LocationList owm = LocationSearcher.findLocations("san francisco", "test");
        assertEquals(1, owm.getCount());
        assertEquals(37.7749, owm.getLocation(0).latitude, 1e-4);
        LocationList wun = LocationSearchParser.findMatchingLocations("bos", "test");
        assertEquals("Boston", wun.getLocation(0).city);
        assertEquals("MA", wun.getLocation(0).stateCode);
        LocationList google = GeocodeParser.findMatchingLocations("Paris", "test");
        assertEquals("Paris, Île-de-France, France", google.getLocation(0).longName);
        assertEquals(0, GeocodeParser.findMatchingLocations("Atlantis", "test").getCount());
    }

    @Test
    public void timezoneLookupGivesTheZoneOffsetNow() {
        for (String name : new String[] {"Kathmandu", "St. John's", "Adelaide", "London"}) {
            Climate.Place p = place(name);
            assertEquals(name, offsetNow(p), new TimezoneFetcher().requestTimezone(context, location(p), "", "test"));
        }
    }
}
