package com.minolor.weather.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class HourFormatter {
    /**
     * Formats hour n of today with minutes zeroed, e.g. 14 gives "14:00" or "2:00 PM" in the
     * default locale.
     */
    public static String formatHour(int n, boolean use24Hour) {
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.HOUR_OF_DAY, n);
        // Field 12 is Calendar.MINUTE.
        instance.set(12, 0);
        return new SimpleDateFormat(use24Hour ? "H:00" : "h:00 a").format(instance.getTime());
    }
}
