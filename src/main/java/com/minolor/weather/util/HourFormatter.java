package com.minolor.weather.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class HourFormatter {
    /**
     * Formats the hour of today with minutes zeroed, e.g. 14 gives "14:00" or "2:00 PM" in the
     * default locale.
     */
    public static String formatHour(int hour, boolean use24Hour) {
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.HOUR_OF_DAY, hour);
        instance.set(Calendar.MINUTE, 0);
        return new SimpleDateFormat(use24Hour ? "H:00" : "h:00 a").format(instance.getTime());
    }
}
