/*
 * Kinds of forecast, each tied to a fixed integer code from 0 to 5.
 */
package com.minolor.weather.util;

public enum ForecastType {
    ForecastNone(0),
    CurrentForecast(1),
    FutureForecast(2),
    HourlyForecast(3),
    WindHourlyForecast(4),
    MoonForecast(5);

    public final int code;

    ForecastType(int code) {
        this.code = code;
    }
}
