/*
 * Checks text offsets and number fallbacks. normalizeOffset pads the hours to two digits and adds
 * a sign, so 0530 becomes +05:30 and -3 becomes -03:00, and unreadable text gives +00:00. A
 * decimal 5.5 becomes 5 hours and 30 minutes. NumberParsing falls back to -1000 for a float, and
 * to hour 0 for a timestamp too short to hold an hour.
 */
package com.minolor.weather.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeZonesTest {
    @Test
    public void normalizeOffsetPadsAndSigns() {
        assertEquals("+05:30", TimeZones.normalizeOffset("0530"));
        assertEquals("-03:00", TimeZones.normalizeOffset("-3"));
        assertEquals("+10:00", TimeZones.normalizeOffset("+10"));
        assertEquals("+00:00", TimeZones.normalizeOffset("bad text"));
        assertEquals("GMT+3", TimeZones.toGmtString("3"));
        assertEquals("GMT-2", TimeZones.toGmtString("-2"));
    }

    @Test
    public void decimalOffsetBecomesClockMinutes() {
        assertEquals("+05:30", TimeZones.decimalOffsetToClock("5.5"));
    }

    @Test
    public void numberParsingFallsBack() {
        assertEquals(-1000f, NumberParsing.parseFloatOrDefault("n/a"), 0f);
        assertEquals(7, NumberParsing.parseHourFromTimestamp("2020-01-01T07:30"));
        assertEquals(0, NumberParsing.parseHourFromTimestamp("short"));
    }
}
