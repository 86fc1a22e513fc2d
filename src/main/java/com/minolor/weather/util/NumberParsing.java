/*
 * Parses numbers without throwing on bad text, returning a fixed fallback instead.
 */
package com.minolor.weather.util;

public final class NumberParsing {
    public static float parseFloatOrDefault(String s) {
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException e) {
            // -1000 marks text that is not a float.
            return -1000.0f;
        }
    }

    public static int parseHourFromTimestamp(String s) {
        try {
            // Hour digits at indices 11 and 12, as in yyyy-MM-ddTHH:mm; any failure gives 0.
            return Integer.parseInt(s.substring(11, 13));
        } catch (Exception e) {
            return 0;
        }
    }
}
