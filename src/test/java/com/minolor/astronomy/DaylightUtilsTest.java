package com.minolor.astronomy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.minolor.weather.util.TimeZones;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * DaylightUtils.isNight compares the current time of a place with its sunrise and sunset, which
 * the solar.times.calc stand-in gets from commons-suncalc. The places are picked so that their
 * clock now reads noon or midnight; the device zone is the place's zone, as on a phone there.
 */
public class DaylightUtilsTest {
    private TimeZone savedZone;

    @Before
    public void saveZone() {
        // Tests change the default zone; it is restored after each one.
        savedZone = TimeZone.getDefault();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    /** Whole-hour UTC offset (-11..+12) at which the clock now reads the given hour. */
    private static int offsetWhereClockReads(int localHour) {
        // At 15:00 UTC, noon gives 12 - 15 = -3 and midnight gives 0 - 15 = -15, wrapped to +9, so
        // the result stays in -11..+12.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = localHour - utcHour;
        if (offset > 12) {
            offset -= 24;
        } else if (offset < -11) {
            offset += 24;
        }
        return offset;
    }

    /** isNight for a place near the equator in the zone of the given offset, at its mean longitude. */
    private static boolean isNightNearEquator(int offset) {
        // The same offset string sets the device zone and is passed to isNight.
        String report = String.valueOf(offset);
        TimeZone.setDefault(TimeZone.getTimeZone(TimeZones.toGmtString(report)));
        // offset * 15 puts the place on the zone's mean meridian, so -3 gives -45.0 degrees;
        // latitude 1.0 is near the equator.
        return DaylightUtils.isNight(1.0, offset * 15.0, report);
    }

    @Test
    public void dayAtLocalNoonAndNightAtLocalMidnight() {
        assertFalse(isNightNearEquator(offsetWhereClockReads(12)));
        assertTrue(isNightNearEquator(offsetWhereClockReads(0)));
        // The same place half a day apart: where it is noon now, the place opposite has midnight.
        assertFalse(isNightNearEquator(offsetWhereClockReads(13)));
        // One hour from noon or midnight, so the answer holds in any season at the equator.
        assertTrue(isNightNearEquator(offsetWhereClockReads(23)));
    }

    @Test
    public void polarNightWithoutSunriseCountsAsNightAtNoon() {
        int month = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.MONTH);
        boolean northernWinter = month == Calendar.NOVEMBER || month == Calendar.DECEMBER || month == Calendar.JANUARY;
        boolean southernWinter = month == Calendar.MAY || month == Calendar.JUNE || month == Calendar.JULY;
        // The test runs only in months when the chosen polar place has no sunrise; in other months
        // it is skipped.
        assumeTrue(northernWinter || southernWinter);
        // Longyearbyen (78.2 N) or McMurdo Station (77.8 S): no sunrise in these months.
        double latitude = northernWinter ? 78.2 : -77.8;
        double longitude = northernWinter ? 15.6 : 166.7;
        String report = northernWinter ? "1" : "12";
        TimeZone.setDefault(TimeZone.getTimeZone(TimeZones.toGmtString(report)));
        assertTrue(DaylightUtils.isNight(latitude, longitude, report));
    }

    @Test
    public void noPositionCountsAsDay() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+0"));
        // 0,0 stands for no position and counts as day.
        assertFalse(DaylightUtils.isNight(0d, 0d, "0"));
    }
}
