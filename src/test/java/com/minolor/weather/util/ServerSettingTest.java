/*
 * ServerSetting.mapUrl rewrites request URLs while the system property forecastweather.server is
 * set, and returns the very same URL object when it is not. The setting's scheme, host and port
 * replace the URL's, the old host becomes the first path segment, and the path and query follow
 * unchanged. An https request is therefore sent over plain http to the local port.
 */
package com.minolor.weather.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.net.URL;

import org.junit.After;
import org.junit.Test;

public class ServerSettingTest {

    /**
     * The property is JVM-wide, so clearing it after each test keeps it from redirecting later
     * tests.
     */
    @After
    public void clearSetting() {
        System.clearProperty("forecastweather.server");
    }

    @Test
    public void withoutSettingTheUrlIsKept() throws Exception {
        System.clearProperty("forecastweather.server");
        URL url = new URL("http://api.yr.no/weatherapi/sunrise/1.0/?lat=1;lon=2&date=2020-01-01");
        assertSame(url, ServerSetting.mapUrl(url));
    }

    @Test
    public void settingTakesSchemeAndHostKeepsHostPathAndQuery() throws Exception {
        System.setProperty("forecastweather.server", "http://127.0.0.1:8089/");
        assertEquals("http://127.0.0.1:8089/pro.openweathermap.org/data/2.5/find?q=Paris&type=like",
                ServerSetting.mapUrl(new URL("https://pro.openweathermap.org/data/2.5/find?q=Paris&type=like")).toString());
        assertEquals("http://127.0.0.1:8089/forecast.example/?lat=1.0&lon=2.0",
                ServerSetting.mapUrl(new URL("http://forecast.example/?lat=1.0&lon=2.0")).toString());
    }
}
