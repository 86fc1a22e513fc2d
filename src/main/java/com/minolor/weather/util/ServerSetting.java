package com.minolor.weather.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The server setting: when the system property forecastweather.server is set (for example
 * "http://127.0.0.1:8089"), every request goes to that server instead of the host the code names.
 */
public final class ServerSetting {

    private ServerSetting() {
    }

    /**
     * scheme://host/path?query becomes &lt;setting&gt;/host/path?query; with no setting the URL is kept.
     */
    public static URL mapUrl(URL url) throws MalformedURLException {
        String server = System.getProperty("forecastweather.server");
        if (server == null || server.trim().length() == 0)
            return url;
        server = server.trim();
        // The trailing slash is dropped so that the host is not preceded by "//".
        if (server.endsWith("/"))
            server = server.substring(0, server.length() - 1);
        // getFile keeps the path and query; the original scheme, port and fragment are dropped.
        return new URL(server + "/" + url.getHost() + url.getFile());
    }
}
