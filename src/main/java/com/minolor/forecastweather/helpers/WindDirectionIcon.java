/*
 * Maps a wind bearing, given as text, to one of sixteen compass-point arrow drawables by cutting
 * the circle into sectors about 22.5 degrees wide. North covers the band around 0/360 and is also
 * the fallback for any value that can't be parsed.
 */
package com.minolor.forecastweather.helpers;

import com.minolor.forecastweather.R;

/**
 *  Returns icon resource ID for a wind direction icon based on the wind direction data sent along
 *  with weather data.
 */
public final class WindDirectionIcon {

    // windDegrees holds the wind angle in degrees; a comma is accepted as decimal separator
    public static int getWindIcon(final String windDegrees) {

        // North is the default for angles below 11 or above 349, for negative angles and for
        // strings that fail to parse.
        int id = R.drawable.ic_w_wind_n_0;

        // For example, "12,5" becomes "12.5" before parsing.
        String normalized = windDegrees.replace(",",".");
        int angle = 0;
        try {
            double angleValue = Double.parseDouble(normalized);
            // The cast truncates toward zero: 33.9 becomes 33, which maps to NNE, and -5.7 becomes
            // -5, which maps to north. A value such as 370 falls outside the range below and also
            // gives north.
            angle = (int) angleValue;
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }

        // Each branch's upper bound is exclusive, so 100 gives E while 101 gives ESE, and 349 is
        // the last angle that gives NNW.
        if (angle >= 11 && angle <= 349) {
            if (angle < 34) {
                id = R.drawable.ic_w_wind_nne_0;
            } else if (angle < 56) {
                id = R.drawable.ic_w_wind_ne_0;
            } else if (angle < 79) {
                id = R.drawable.ic_w_wind_ene_0;
            } else if (angle < 101) {
                id = R.drawable.ic_w_wind_e_0;
            } else if (angle < 124) {
                id = R.drawable.ic_w_wind_ese_0;
            } else if (angle < 146) {
                id = R.drawable.ic_w_wind_se_0;
            } else if (angle < 169) {
                id = R.drawable.ic_w_wind_sse_0;
            } else if (angle < 191) {
                id = R.drawable.ic_w_wind_s_0;
            } else if (angle < 214) {
                id = R.drawable.ic_w_wind_ssw_0;
            } else if (angle < 236) {
                id = R.drawable.ic_w_wind_sw_0;
            } else if (angle < 259) {
                id = R.drawable.ic_w_wind_wsw_0;
            } else if (angle < 281) {
                id = R.drawable.ic_w_wind_w_0;
            } else if (angle < 304) {
                id = R.drawable.ic_w_wind_wnw_0;
            } else if (angle < 326) {
                id = R.drawable.ic_w_wind_nw_0;
            } else if (angle <= 349) {
                id = R.drawable.ic_w_wind_nnw_0;
            }
        }

        return id;
    }

}
