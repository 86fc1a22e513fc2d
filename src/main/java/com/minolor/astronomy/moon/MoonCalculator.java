/*
 * Computes the moon's age in days and its illuminated percentage once, in the constructor, for the
 * instant of the given calendar; the getters only return the stored results. The instant becomes a
 * fractional Julian day from its UTC fields, then days since a fixed epoch. Those days feed the
 * sun and moon angle terms, whose final angle l2 yields both results. The private helpers
 * normalize angles, solve Kepler's equation and approximate the arc tangent.
 */
package com.minolor.astronomy.moon;

import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

public final class MoonCalculator {
    public static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
    // year, month and first and last skipped day of the Gregorian calendar reform
    public static final int[] GREGORIAN_CUTOVER = {1582, 10, 5, 14};

    private Calendar calendar;
    private double julianDay;
    private double ageDays;
    private double illuminationPercent;
    private TimeZone timeZone = TimeZone.getDefault();
    private Context context; 

    public MoonCalculator(Context context, final Calendar pCalendar)
    {
    	this.context = context;
        calendar = pCalendar;

        timeZone = TimeZone.getDefault();

        // The formulas below take the date and time in UTC.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(calendar.getTimeInMillis());

        long year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);

        int day = cal.get(Calendar.DAY_OF_MONTH);

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        int seconds = cal.get(Calendar.SECOND);

        // determine if Gregorian calendar is used (if it is later than the cutover date)
        boolean gregorian = year >= 1582 && (year != 1582 || month >= Calendar.OCTOBER && (month != Calendar.OCTOBER || day >= 5));

        month++;      // because Calendar months range from 0-11, not 1-12

        int a;
        // January and February are treated as months 13 and 14 of the previous year.
        if (month <= 2) {
            month += 12;
            --year;
        }

        // For 2000-01-01 00:00 UTC this gives month 13 of 1999 and a = 2 - 19 + 4 = -13; then b =
        // 2452653 and c = 428, so julianDay = -13 + 2452653 + 428 + 1 - 1524.5 = 2451544.5.
        if (gregorian) {
            a = (int)(year/100);
            a = (2 - a + (int)(a/4));
        } else {
            a = 0;
        }

        long b = (long) (365.25 * (year + 4716));
        int c = (int) (30.6001 * (month + 1));

        julianDay = a + b + c + day - 1524.5;

        // The 60l keeps the seconds sum in long arithmetic; a time of 12:00 UTC adds 0.5 day.
        julianDay += (seconds + 60 * (minutes + 60l * hour)) / (60. * 60. * 24.);
        // ^ add in the fractional part of the day

        double daysSinceEpoch = julianDay - 2444238.5;

        final double meanAnomalyInDegrees = normalizeDegrees(normalizeDegrees(0.9856473320990837 * daysSinceEpoch) + 278.83354 - 282.596403);
        final double eccentricAnomaly = eccentricAnomalyKepler(meanAnomalyInDegrees);

        final double rightAscDegrees = normalizeDegrees(
        		arcTangent(Math.tan(eccentricAnomaly / 2.0) * Math.sqrt(1.0340044870138985)) * (180.0 / Math.PI) * 2.0
                        + 282.596403);

        final double moonLongitude = normalizeDegrees(13.1763966 * daysSinceEpoch + 64.975464);
        final double moonAnomaly = normalizeDegrees(moonLongitude - 0.1114041 * daysSinceEpoch - 349.383063);

        final double evection = 1.2739 * Math.sin((2.0 * (moonLongitude - rightAscDegrees) - moonAnomaly) * (Math.PI / 180.0));
        final double annualEquation = 0.1858 * Math.sin((Math.PI / 180.0) * meanAnomalyInDegrees);
        final double correctedAnomaly = moonAnomaly + evection - annualEquation - Math.sin(meanAnomalyInDegrees * (Math.PI / 180.0)) * 0.37;

        final double H = 6.2886 * Math.sin((Math.PI / 180.0) * correctedAnomaly);	
        double newPhase = Math.sin(correctedAnomaly * 2.0 * (Math.PI / 180.0)) * 0.214 + (H + (moonLongitude + evection) - annualEquation);

        double l2 = newPhase + 0.6583 * Math.sin(2.0 * (newPhase - rightAscDegrees) * (Math.PI / 180.0)) - rightAscDegrees;

        // An l2 of 0 degrees gives 0 percent and 180 gives 100; when normalized l2 is above 180,
        // the value is negated to mark the second half of the cycle, and getIlluminationPercent
        // removes that sign.
        illuminationPercent = (1.0 - Math.cos((Math.PI / 180.0) * l2)) / 2.0 * 100.0;

        if(0 < normalizeDegrees(l2) - 180)	{
            illuminationPercent = -illuminationPercent;
        }

        // The normalized l2 is scaled over one cycle, so 180 degrees gives about 14.77 days; the
        // value is never negative.
        ageDays = normalizeDegrees(l2) / 360 * 29.53058868;
    }

    /**
     * Maps any angle into [0, 360), for example -30 becomes 330 and 725 becomes 5.
     */
    private static double normalizeDegrees(double degrees) {
        return degrees - Math.floor(degrees / 360.0) * 360.0;
    }

    // solves Kepler's equation iteratively, returns the eccentric anomaly in radians
    private static double eccentricAnomalyKepler(double meanAnomalyDegrees) {
        double anomaly;
        double meanAnomaly = anomaly = meanAnomalyDegrees * (Math.PI / 180.0);
        double delta;
        // Newton steps start at the mean anomaly and repeat until the correction is no more than
        // 1e-06 radians.
        do {
            delta = anomaly - Math.sin(anomaly) * 0.016718 - meanAnomaly;
            anomaly -= delta / (1.0 - Math.cos(anomaly) * 0.016718);
        } while (Math.abs(delta) - 1e-06 > 0.0);
        return anomaly;
    }

    // arc tangent approximation using range reduction and a rational polynomial
    private static double arcTangent(double x) {
        // The sign is removed first and put back last; an input above 1 is replaced by its
        // reciprocal, and the result is later subtracted from a constant. Each pass of the first
        // loop shrinks x by a fixed step and is counted; after the polynomial, each counted pass
        // adds a fixed angle back.
        int reductions = 0;
        boolean negative;
        if (x < 0.0) {
            x = -x;
            negative = true;
        } else {
            negative = false;
        }
        boolean inverted;
        if (x > 1.0) {
            inverted = true;
            x = 1.0 / x;
        } else {
            inverted = false;
        }
        for (; x > 0.2617993877991494; x = (x * 1.7320508075688772 - 1.0) * (1.0 / (x + 1.7320508075688772))) {
            reductions++;
        }
        double xSquared = x * x;
        double result = x * (0.55913709 / (1.4087812 + xSquared) + 0.60310579 - xSquared * 0.05160454);
        for (; reductions > 0; reductions--) {
            result += 0.5235987755982988;
        }
        if (inverted) {
            result = 1.5707963267948966 - result;
        }
        return negative ? -result : result;
    }

    /**
     * Returns the age of the moon in # of days since the last new moon.
     */
	public final Double getPhaseAge() {
        return ageDays;
    }

    /**
     * Returns the illuminated percentage of the moon at the previously provided time.
     */
	public final double getIlluminationPercent() {
        // Only the magnitude is returned, so the negative sign set for the second half of the
        // cycle never reaches callers.
        double illuminationPercentage = Math.abs(this.illuminationPercent);

        return illuminationPercentage;
    }
}
