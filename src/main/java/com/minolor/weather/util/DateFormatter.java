/*
 * Formats dates and calendars with SimpleDateFormat patterns, and turns a sunrise and a sunset
 * into a length-of-day text. The three format methods catch any exception, print it and return an
 * empty string instead of throwing.
 */
package com.minolor.weather.util;

import android.content.Context;

import com.minolor.weather.WeatherDetail;
import com.minolor.weather.WeatherFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateFormatter {
    public static String formatCalendar(Calendar cal, String format) {
        try {
            return new SimpleDateFormat(format).format(cal.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String formatDate(Date date, String zoneId, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // An empty zone id keeps the default zone; otherwise the offset is normalized first,
            // e.g. "-3" becomes the zone "GMT-03:00".
            if (!zoneId.equals("")) {
                sdf.setTimeZone(TimeZone.getTimeZone(TimeZones.toGmtOffsetString(zoneId)));
            }
            return sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String formatDateInZone(Date date, TimeZone zone, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            sdf.setTimeZone(zone);
            return sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String formatDuration(Context ctx, Calendar sunrise, Calendar sunset) {
        // A null sunrise or sunset leaves the result at "N/A".
        String str = "N/A";
        int minutes = 0;
        if (sunrise != null && sunset != null) {
            // Each instant is cut to whole minutes before subtracting.
            int nMinutes = (int) ((sunset.getTimeInMillis() / 60000L) - (sunrise.getTimeInMillis() / 60000L));
            if (sunrise.getTimeInMillis() > sunset.getTimeInMillis()) {
                // sunset falls on the following day
                nMinutes = (int) (((86400000L + sunset.getTimeInMillis()) / 60000L) - (sunrise.getTimeInMillis() / 60000L));
            }
            // Splits the total, e.g. 790 minutes gives 13 hours and 10 minutes.
            int hours = nMinutes / 60;
            nMinutes -= hours * 60;
            // Equal instants keep minutes at 0; hours becomes 24 when sunrise's Calendar.HOUR is 0
            // and the current month index is 0 to 9, and 0 otherwise.
            if (sunrise.getTimeInMillis() == sunset.getTimeInMillis()) {
                hours = sunrise.get(Calendar.HOUR) == 0 && Calendar.getInstance().get(Calendar.MONTH) <= 9 ? 24 : 0;
            } else {
                minutes = nMinutes;
            }
            str = WeatherFormatter.formatDetail(ctx, WeatherDetail.LENGTH_OF_DAY, String.valueOf(hours), String.valueOf(minutes));
        }
        return str;
    }
}
