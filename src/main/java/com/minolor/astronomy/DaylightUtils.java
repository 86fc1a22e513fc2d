package com.minolor.astronomy;

import solar.times.calc.SunTimes;
import solar.times.calc.geo.GeoLocation;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weather.util.TimeZones;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Helper class for working with dates and daylight
 *
 */
public final class DaylightUtils {
	/**
	 * Shared by every isNight call and mutated in place, so concurrent callers would overwrite
	 * each other's location and time zone.
	 */
	private static GeoLocation location = null;
	private static SunTimes sunTimes = null;

	/* normalize a date according to it's offset from gmt
	 * @param pDate UTC date
	 * @param pGmtOffset GMT Offset
	 */
	public static Calendar toZonedCalendar(Date pDate, String pGmtOffset) {
		return toZonedCalendar(pDate, TimeZone.getTimeZone(pGmtOffset));
	}
	
	/* normalize a date according to it's offset from gmt
	 * @param pDate UTC date
	 */
	private static Calendar toZonedCalendar(Date pDate, TimeZone pZone) {
		Calendar lUTCCal = new GregorianCalendar(pZone);
		lUTCCal.setTimeInMillis(pDate.getTime());
		
		// The fields are copied into a calendar in the default zone, so getTime() on the result
		// gives the wall-clock time of pZone read as if it were local.
		Calendar lLocalCal = Calendar.getInstance();
		lLocalCal.set(Calendar.YEAR, lUTCCal.get(Calendar.YEAR));
	    lLocalCal.set(Calendar.MONTH, lUTCCal.get(Calendar.MONTH));
	    lLocalCal.set(Calendar.DAY_OF_MONTH, lUTCCal.get(Calendar.DAY_OF_MONTH));
	    lLocalCal.set(Calendar.HOUR_OF_DAY, lUTCCal.get(Calendar.HOUR_OF_DAY));
	    lLocalCal.set(Calendar.MINUTE, lUTCCal.get(Calendar.MINUTE));
	    lLocalCal.set(Calendar.SECOND, lUTCCal.get(Calendar.SECOND));
	    lLocalCal.set(Calendar.MILLISECOND, lUTCCal.get(Calendar.MILLISECOND));
	    lLocalCal.set(Calendar.ZONE_OFFSET, lUTCCal.get(Calendar.ZONE_OFFSET));
	    
	    return lLocalCal;
	}
	
	@Deprecated
	public static boolean isNight(double pLatitude, double pLongitude, String pReportTimeString) {
		boolean result = false;
		if(pReportTimeString == null) {
			pReportTimeString = "";
		}
		// A null or empty report time falls back to the device's default zone; anything else goes
		// through TimeZones.toGmtString first.
		TimeZone reportTimeZone = pReportTimeString.equals("") ? TimeZone.getDefault() : TimeZone.getTimeZone(TimeZones.toGmtString(pReportTimeString));
		
		// Latitude and longitude both exactly zero are treated as "no position", and the result
		// stays false (day).
		if(pLatitude != 0d || pLongitude != 0d) {
			if(location == null) {
				location = new GeoLocation(pLatitude, pLongitude, reportTimeZone);
			} else {
				location.setTimeZone(reportTimeZone);
				// The location is reset before its coordinates change, and the time zone is set
				// first, so the new position is computed in the report's zone.
				location.reset();
				location.setLatitude(pLatitude);
				location.setLongitude(pLongitude);
			}
			
			if(sunTimes == null) {
				sunTimes = new SunTimes(location);
			} else {
				sunTimes.setLocation(location);
			}
			Date sunrise = sunTimes.getSunrise();
			if(sunrise != null) {
				Date sunset = sunTimes.getSunset();
				if(sunset != null) {
					Calendar currentCalendar = toZonedCalendar(new Date(), reportTimeZone);
					Date currentDate = currentCalendar.getTime();
					// Only the calendar date is moved onto today; the time of day from the sun
					// calculation is kept, so the comparison is by clock time alone.
					sunrise.setDate(currentDate.getDate());
					sunrise.setMonth(currentDate.getMonth());
					sunrise.setYear(currentDate.getYear());
					
					sunset.setDate(currentDate.getDate());
					sunset.setMonth(currentDate.getMonth());
					sunset.setYear(currentDate.getYear());
					
					// Night means at or before sunrise, or strictly after sunset.
					result = currentDate.getTime() <= sunrise.getTime() || currentDate.getTime() > sunset.getTime(); 
				}
			} else {
				// A missing sunrise with a known position counts as night; a missing sunset with a
				// known sunrise leaves the result false.
				result = true;
			}
		}
		return result;
	}
	
	public static boolean isNightHour(int pCurrentHour, int pSunriseHour, int pSunsetHour) {
		boolean result = false;
		// Sunrise and sunset both zero means no sun times, so the result is false.
		if(pSunriseHour != pSunsetHour || pSunriseHour != 0) {
			// A sunset before the sunrise gets 24 added, for example 22 to 6 becomes 22 to 30.
			pSunsetHour = pSunsetHour < pSunriseHour ? pSunsetHour + 24 : pSunsetHour;
			if(pCurrentHour >= pSunsetHour) {
				result = true;
			} else if(pCurrentHour < pSunriseHour) {
				result = true;
			}
		}
		return result;
	}
	
	@Deprecated
	public static boolean isNightBetween(Calendar pSunrise, Calendar pSunset, String pReportTimeString) {
		boolean result = false;
		try {
			if(pSunrise != null && pSunset != null) {
				// Any parse or calendar failure is caught below and the result stays false.
				Calendar nowCal = toZonedCalendar(new Date(), TimeZones.toGmtOffsetString(pReportTimeString));
				// The passed calendars are changed in place; only their date is set to today, and
				// their time of day is kept.
				pSunrise.set(nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH), nowCal.get(Calendar.DATE));
				pSunset.set(nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH), nowCal.get(Calendar.DATE));
				result = nowCal.getTimeInMillis() <= pSunrise.getTimeInMillis() || nowCal.getTimeInMillis() >= pSunset.getTimeInMillis();				
			} else {
				AppRegistry.getAppInterface().log("[misc] Sunrise or sunset is null, isNight cannot be calculated");				
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	public static boolean isNightBetween(Calendar pCurrentTime, Calendar pSunrise, Calendar pSunset) {
		boolean result = true;
		// Equal sunrise and sunset has no real day; the result then depends on the 12-hour HOUR
		// field and the current month, not on pCurrentTime.
		if(pSunrise.getTimeInMillis() == pSunset.getTimeInMillis()) { 
			if(pSunrise.get(Calendar.HOUR) == 0 && Calendar.getInstance().get(Calendar.MONTH) <= 9)  {
				result = false;
			} else  {
				result = true;
			}
		} else {
			// pSunrise and pSunset are changed in place onto pCurrentTime's date.
			pSunrise.set(pCurrentTime.get(Calendar.YEAR), pCurrentTime.get(Calendar.MONTH), pCurrentTime.get(Calendar.DATE));
			pSunset.set(pCurrentTime.get(Calendar.YEAR), pCurrentTime.get(Calendar.MONTH), pCurrentTime.get(Calendar.DATE));
			// When the sunrise falls after the sunset on the same day, the sunset moves to the next day;
			// set() with day-of-month plus one rolls over month ends, for example 31 to 32 becomes
			// the 1st.
			if(pSunrise.getTimeInMillis() > pSunset.getTimeInMillis()) {
				pSunset.set(Calendar.DAY_OF_MONTH, pSunset.get(Calendar.DAY_OF_MONTH) + 1);
			}
			
			result = pCurrentTime.getTimeInMillis() <= pSunrise.getTimeInMillis() || pCurrentTime.getTimeInMillis() >= pSunset.getTimeInMillis();		
		}
		return result;
	}
}
