/*
 * Holds the request strings for the Wunderground endpoints, built once in the static initializer
 * when the class loads.
 */
package com.minolor.weather.provider;

public final class WundergroundUrls {
    /**
     * AGGREGATE_PATH names three products in one request and uses language en, while the other
     * paths append en-US and metric units.
     */
    public static final String AGGREGATE_PATH;
    public static final String CURRENT_PATH;
    public static final String DAILY_FORECAST_PATH;
    /**
     * Unlike the four paths, which start with "/", this is a full URL ending in /geolookup/q/ so a
     * query can follow it directly.
     */
    public static final String GEOLOOKUP_URL_PREFIX;
    public static final String HOURLY_FORECAST_PATH;

    static {
        AGGREGATE_PATH = new StringBuilder("/aggregate.json?products=conditions,fcstdaily10,fcsthourly48&language=en&units=m&apiKey=YOUR_WUNDERGROUND_API_KEY").toString();
        CURRENT_PATH = new StringBuilder("/observations/current.json?apiKey=YOUR_WUNDERGROUND_API_KEY").append("&language=en-US&units=m").toString();
        DAILY_FORECAST_PATH = new StringBuilder("/forecast/daily/7day.json?apiKey=YOUR_WUNDERGROUND_API_KEY").append("&language=en-US&units=m").toString();
        HOURLY_FORECAST_PATH = new StringBuilder("/forecast/hourly/48hour.json?apiKey=YOUR_WUNDERGROUND_API_KEY").append("&language=en-US&units=m").toString();
        GEOLOOKUP_URL_PREFIX = new StringBuilder("http://api.wunderground.com/api/YOUR_WUNDERGROUND_API_KEY").append("/geolookup/q/").toString();
    }
}
