/*
 * Converts loosely written UTC offsets such as "5", "+5:30", "-0330" or "5.5" into a signed
 * "+HH:MM" form and GMT zone ids. normalizeOffset does the parsing; toGmtOffsetString, toLocalHour
 * and decimalOffsetToClock build on it, while toGmtString only prefixes its input.
 */
package com.minolor.weather.util;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.TimeZone;

public final class TimeZones {
    public static String toGmtString(String tz) {
        try {
            // An empty or already signed offset is only prefixed, "-3" giving "GMT-3"; an unsigned
            // one gains a plus; a null input gives "GMT".
            if (tz.length() <= 0 || tz.startsWith("-") || tz.startsWith("+")) {
                return "GMT" + tz;
            }
            return "GMT+" + tz;
        } catch (Exception e) {
            e.printStackTrace();
            return "GMT";
        }
    }

    public static String toGmtOffsetString(String tz) {
        return "GMT" + normalizeOffset(tz);
    }

    /**
     * The hour that a UTC hour is at the given offset, e.g. hour 23 at "+2" gives 1.
     */
    public static int toLocalHour(int utcHour, String tz) {
        int offsetMinutes = TimeZone.getTimeZone(toGmtOffsetString(tz)).getRawOffset() / 60000;
        // Adding 1440 keeps negative sums positive, e.g. hour 1 at "-3": 60 - 180 + 1440 = 1320,
        // which is hour 22.
        return ((utcHour * 60 + offsetMinutes + 1440) % 1440) / 60;
    }

    public static String normalizeOffset(String tz) {
        // A null input, or a non-numeric part around a colon, throws and leaves this default.
        String str = "+00:00";
        try {
            // Dots count as colons, so "5.30" reads like "5:30".
            tz = tz.trim().replace(".", ":");
            int sign = 1;
            if (tz.startsWith("-")) {
                tz = tz.substring(1, tz.length()).trim();
                sign = -1;
            } else if (tz.startsWith("+")) {
                tz = tz.substring(1, tz.length()).trim();
            }
            switch (tz.length()) {
                case 1:
                    str = "0" + tz + ":00";
                    break;
                case 2:
                    str = tz + ":00";
                    break;
                case 3:
                case 4:
                case 5:
                    int i = tz.indexOf(":");
                    if (i > 0) {
                        str = padTwoDigits(tz.substring(0, i)) + ":" + padTwoDigits(tz.substring(i + 1, tz.length()));
                        break;
                    } else if (tz.length() == 4) {
                        str = tz.substring(0, 2) + ":" + tz.substring(2, 4);
                        break;
                    } else {
                        // Three or five characters without a colon, like lengths 0 or above five,
                        // give zero with the sign kept, e.g. "-123" gives "-00:00".
                        str = "00:00";
                        break;
                    }
                default:
                    str = "00:00";
                    break;
            }
            if (sign == -1) {
                str = "-" + str;
            } else {
                str = "+" + str;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String decimalOffsetToClock(String decimalOffset) {
        String result = decimalOffset;
        try {
            decimalOffset = normalizeOffset(decimalOffset);
            result = decimalOffset;
            // The last two digits are read as a fraction of an hour, e.g. "5.5" normalizes to
            // "+05:05", 0.5 × 60 = 30, giving "+05:30".
            int minutes = Integer.parseInt(decimalOffset.substring(decimalOffset.length() - 2, decimalOffset.length()));
            int clockMinutes = (int) (Double.parseDouble("0." + minutes) * 60.0d);
            result = decimalOffset.substring(0, decimalOffset.length() - 2) + padTwoDigits(String.valueOf(clockMinutes));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    private static String padTwoDigits(String number) {
        char[] zeroArray = new char[2];
        Arrays.fill(zeroArray, '0');
        // Pads to at least two digits, "5" giving "05"; non-integer text throws
        // NumberFormatException.
        return new DecimalFormat(String.valueOf(zeroArray)).format(Integer.parseInt(number));
    }

}
