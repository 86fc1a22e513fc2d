/*
 * Two forecast layout styles, each holding an integer code, 0 or 1.
 */
package com.minolor.forecastweather;

public enum ForecastStyle {
    forecast_default(0),
    forecast_alt_1(1);

    private int code;

    ForecastStyle(int code) {

        this.code = code;
    }

}
