package com.minolor.utilities;

import com.minolor.astronomy.DaylightUtils;
import com.minolor.weather.util.TimeZones;

import java.util.Calendar;
import java.util.Date;

/**
 * Wall-clock calendars in a location's time zone (an offset such as "+05:30" or "-3").
 */
public final class TimeZoneHelper {
    private TimeZoneHelper() {
    }

    /** Now, as the wall clock reads in the zone. */
    public static Calendar calendarForTimeZone(String timeZone) {
        // The offset text is normalised by TimeZones before DaylightUtils applies it.
        return DaylightUtils.toZonedCalendar(new Date(), TimeZones.toGmtOffsetString(timeZone));
    }

    /** Now plus the given number of days, in the zone. */
    public static Calendar calendarPlusDays(int days, String timeZone) {
        Calendar calendar = calendarForTimeZone(timeZone);
        // Adding to DAY_OF_MONTH rolls over months and years; negative days go back.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar;
    }

    /** The same instant as the wall clock reads in the zone; null stays null. */
    public static Calendar shiftCalendarByTimeZone(Calendar calendar, String timeZone) {
        if (calendar == null)
            return null;
        // Only the instant is used, so the zone of the given calendar does not matter.
        return DaylightUtils.toZonedCalendar(calendar.getTime(), TimeZones.toGmtOffsetString(timeZone));
    }
}
