/*
 * JUnit tests that start one WeatherServer for the whole class on a free port with a fixed UTC
 * clock, then call it over real HTTP. Each request path begins with the host name of the service
 * being answered, so one server handles all of them. Responses are parsed with the DOM parser or
 * org.json. They are checked for the nearest named place, sun times, entry counts and local
 * timestamps, which the fixed clock makes exact.
 */
package com.minolor.weatherserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** The server stand-in over HTTP: each host's format, the values worked out from places.csv, 404, repeatability. */
public class WeatherServerTest {
    /**
     * Shared by every test: started once in start() and stopped once in stop(); base is the
     * address prefix that start(0) returns.
     */
    private static WeatherServer server;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        // Fixed at 12:20 UTC so every derived time is exact; for example, the hourly list's first
        // slot, 15:00, is the next three-hour mark after it.
        server = new WeatherServer(Clock.fixed(Instant.parse("2026-01-15T12:20:00Z"), ZoneOffset.UTC));
        // Port 0 lets the system pick any free port.
        base = server.start(0);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * Fails with the path as message when the status differs. Error bodies are read from the error
     * stream, because getInputStream throws for codes of 400 and up; the body is decoded as UTF-8.
     */
    private static String get(String path, int status) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        assertEquals(path, status, c.getResponseCode());
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static Document xml(String path) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new InputSource(new StringReader(get(path, 200))));
    }

    /**
     * Finds the first element with that tag anywhere in the document; a missing tag gives null,
     * and the next call on it fails the test.
     */
    private static Element first(Document d, String tag) {
        return (Element) d.getElementsByTagName(tag).item(0);
    }

    @Test
    public void owmAnswersTheNearestPlaceWithItsSunAndForecasts() throws Exception {
        // Central London coordinates; the answer must name the nearest place the server knows.
        String q = "?mode=xml&units=metric&APPID=K&lat=51.49&lon=-0.10";
        Document cur = xml("/pro.openweathermap.org/data/2.5/weather" + q);
        assertEquals("London", first(cur, "city").getAttribute("name"));
        String rise = first(cur, "sun").getAttribute("rise");
        // Timestamps in one ISO format sort as strings, so compareTo keeps sunrise within ten
        // minutes either side of eight.
        assertTrue(rise, rise.compareTo("2026-01-15T07:50") > 0 && rise.compareTo("2026-01-15T08:10") < 0);
        double t = Double.parseDouble(first(cur, "temperature").getAttribute("value"));
        assertTrue(t > -10 && t < 20);
        Document daily = xml("/pro.openweathermap.org/data/2.5/forecast/daily" + q);
        assertEquals(7, daily.getElementsByTagName("time").getLength());
        assertEquals("2026-01-15", first(daily, "time").getAttribute("day"));
        Document hourly = xml("/pro.openweathermap.org/data/2.5/forecast" + q);
        assertEquals(40, hourly.getElementsByTagName("time").getLength());
        assertEquals("2026-01-15T15:00:00", first(hourly, "time").getAttribute("from"));
        // The query repeats type=like; the prefix San must still find San Francisco first.
        Document find = xml("/pro.openweathermap.org/data/2.5/find?q=San&type=like&mode=xml&units=metric&type=like&APPID=K");
        assertEquals("San Francisco", first(find, "city").getAttribute("name"));
        assertEquals("US", first(find, "country").getTextContent());
        assertEquals("0", first(xml("/pro.openweathermap.org/data/2.5/find?q=Atlantis&type=like&mode=xml"), "count").getTextContent());
    }

    @Test
    public void weatherComAndAutocompleteAnswerJson() throws Exception {
        String prefix = "/api.weather.com/v1/geocode/40.71/-74.0";
        String keys = "?apiKey=K&language=en-US&units=m";
        JSONObject obs = new JSONObject(get(prefix + "/observations/current.json" + keys, 200)).getJSONObject("observation");
        // 12:20 UTC is 07:20 at -0500, and the observation time is cut to the hour; the first
        // hourly forecast below is the next hour, 08:00.
        assertEquals("2026-01-15T07:00:00-0500", obs.getString("obs_time_local"));
        assertTrue(obs.getJSONObject("metric").has("temp"));
        assertEquals(7, new JSONObject(get(prefix + "/forecast/daily/7day.json" + keys, 200)).getJSONArray("forecasts").length());
        JSONArray hours = new JSONObject(get(prefix + "/forecast/hourly/48hour.json" + keys, 200)).getJSONArray("forecasts");
        assertEquals(48, hours.length());
        assertEquals("2026-01-15T08:00:00-0500", hours.getJSONObject(0).getString("fcst_valid_local"));
        // query is given twice, first empty and then bos; the answer must follow the non-empty
        // one.
        JSONObject boston = new JSONObject(get("/autocomplete.wunderground.com/aq?query=&query=bos", 200))
                .getJSONArray("RESULTS").getJSONObject(0);
        assertEquals("Boston, Massachusetts", boston.getString("name"));
        assertEquals(42.36, Double.parseDouble(boston.getString("lat")), 0.01);
    }

    @Test
    public void yrGivesHourlyPointsAndSunTimesIncludingPolarNight() throws Exception {
        Document f = xml("/api.yr.no/weatherapi/locationforecastlts/1.2/?lat=59.91;lon=10.75");
        Element time = first(f, "time");
        assertEquals("2026-01-15T12:00:00Z", time.getAttribute("from"));
        assertTrue(f.getElementsByTagName("temperature").getLength() > 48);
        // Every entry with a temperature must also carry a symbol.
        assertEquals(f.getElementsByTagName("temperature").getLength(), f.getElementsByTagName("symbol").getLength());
        Document oslo = xml("/api.yr.no/weatherapi/sunrise/1.0/?lat=59.91;lon=10.75&date=2026-01-15");
        assertTrue(first(oslo, "sun").getAttribute("rise").startsWith("2026-01-15T08:"));
        // At this latitude in midwinter the sun does not rise, so never_rise is reported instead
        // of a rise time.
        Document tromso = xml("/api.yr.no/weatherapi/sunrise/1.0/?lat=69.65;lon=18.96&date=2026-01-01");
        assertEquals("true", first(tromso, "sun").getAttribute("never_rise"));
    }

    @Test
    public void forecaUsesTheLocalHalfHourZone() throws Exception {
        JSONObject data = new JSONObject(get("/forecast.example/?lat=19.07&lon=72.88&key=K", 200));
        // These coordinates lie in a UTC+05:30 zone: 12:20 UTC becomes 17:50 local, so current
        // conditions are stamped 17:00 and the first hourly entry 18:00.
        assertEquals("+05:30", data.getJSONObject("location").getString("tzdiff"));
        assertEquals("2026-01-15 17:00", data.getJSONObject("cc").getString("dt"));
        assertEquals(10, data.getJSONArray("daily").length());
        assertEquals("2026-01-15 18:00", data.getJSONArray("hourly").getJSONObject(0).getString("dt"));
    }

    @Test
    public void googleGeocodeAndTimezone() throws Exception {
        JSONObject paris = new JSONObject(get("/maps.googleapis.com/maps/api/geocode/json?sensor=false&address=paris&language=en", 200))
                .getJSONArray("results").getJSONObject(0);
        assertEquals("FR", paris.getJSONArray("address_components").getJSONObject(2).getString("short_name"));
        assertEquals(48.86, paris.getJSONObject("geometry").getJSONObject("location").getDouble("lat"), 0.01);
        // An unknown address still answers 200, with ZERO_RESULTS as its status.
        assertEquals("ZERO_RESULTS", new JSONObject(get("/maps.googleapis.com/maps/api/geocode/json?address=Atlantis", 200))
                .getString("status"));
        String tz = "/maps.googleapis.com/maps/api/timezone/xml?sensor=false&location=-34.93,138.6&timestamp=";
        Document summer = xml(tz + Instant.parse("2026-01-15T00:00:00Z").getEpochSecond());
        // 34200 s is 9.5 hours. In January this southern location is on daylight time; in July its
        // dst_offset is zero.
        assertEquals(34200.0, Double.parseDouble(first(summer, "raw_offset").getTextContent()), 0);
        assertTrue(first(summer, "time_zone_name").getTextContent().contains("Daylight"));
        Document winter = xml(tz + Instant.parse("2026-07-15T00:00:00Z").getEpochSecond());
        assertEquals("0.0000000", first(winter, "dst_offset").getTextContent());
        JSONObject kathmandu = new JSONObject(get("/maps.googleapis.com/maps/api/timezone/json?location=27.7,85.3&timestamp=1768435200", 200));
        // 20700 s is 5 hours 45 minutes.
        assertEquals(20700, kathmandu.getInt("rawOffset"));
    }

    @Test
    public void unknownPathsAre404AndAnswersRepeat() throws Exception {
        get("/unknown.example.com/", 404);
        get("/pro.openweathermap.org/data/2.5/nothing?mode=xml", 404);
        String path = "/forecast.example/?lat=-33.87&lon=151.2";
        // Two calls to the same path must return the same body, so an answer cannot vary between
        // requests.
        assertEquals(get(path, 200), get(path, 200));
    }
}
