/*
 * Static moon helpers built around getMoonAge, which turns a calendar date into a whole age from 0
 * to 29. getMoonPhaseName maps such an age to one of eight entries of a string-array resource,
 * read through the registered app context. The next-moon searches step a calendar forward one day
 * at a time until getMoonAge returns the age they want.
 */
package com.minolor.astronomy;

import android.content.Context;

import com.minolor.utilities.TimeZoneHelper;
import com.minolor.weather.ResourceIds;
import com.minolor.weather.util.AppRegistry;

import java.util.Calendar;
import java.util.Date;

public final class MoonUtils {
	/**
	 * A phaseAge of zero or more adds the offset; a negative phaseAge with a nonzero offset gives
	 * age + 30 - offset, for example age 10 and offset 2 give 38. A null phaseAge fails when it is
	 * unboxed.
	 */
	public static int applyOffset(int age, int offset, Double phaseAge) {
		if(phaseAge >= 0) {
			return age + offset;
		} else if (offset != 0) {
			return age + 30 - offset;
		}
		return age;
	}
	public static int getMoonAge(Calendar localCal) {
		
		int nYear = localCal.get(Calendar.YEAR);
		int nMonth = localCal.get(Calendar.MONTH) + 1;
		int nDay = localCal.get(Calendar.DAY_OF_MONTH);
	
		// Integer division makes (12-nMonth)/10 equal 1 only for January and February, so those
		// months count in the previous year, and M runs from 0 for March to 11 for February.
		double Y = nYear - Math.floor((12-nMonth)/10);
		double M = nMonth + 9; 
		if (M >= 12){
			M = M -12;
		}
		double D = nDay;
  
		int nDays = (int) ((Math.floor(365.25*(Y + 4712))) + (Math.floor(30.6*M+0.5)) + D + 59);
		if (nDays > 2299160) {
			nDays = nDays - (int) (Math.floor((Math.floor(Y/100) + 49)*0.75) - 38);
		}
		double Pha = nDays - 2451550.1; // days since the reference new moon
		Pha = Pha / 29.530588853;
		// Only the fractional part of the cycle is kept, so the floored result is 0 to 29 and the
		// % 30 below leaves it unchanged; only the date fields of localCal are read, never the
		// time of day.
		Pha = Pha - Math.floor(Pha);
		if (Pha < 0) {
			Pha++;
		}
		Pha = Math.floor(Pha * 29.530588853);
  
		nDays = (int) (Pha % 30);
		return nDays;
	}
	
	public static String getMoonPhaseName(int pCurrentPhase) {
		Context ctx = AppRegistry.getAppInterface().getContext();
		if(pCurrentPhase == 0) {
			return ctx.getResources().getStringArray(ResourceIds.moonPhaseNames)[0];
		} else if(pCurrentPhase == 7) {
			return ctx.getResources().getStringArray(ResourceIds.moonPhaseNames)[2];
		} else if(pCurrentPhase == 15) {
			return ctx.getResources().getStringArray(ResourceIds.moonPhaseNames)[4];
		} else if(pCurrentPhase == 23) {
			return ctx.getResources().getStringArray(ResourceIds.moonPhaseNames)[6];
		} else {
			if(pCurrentPhase > 0 && pCurrentPhase < 7) {
				return ctx.getResources().getStringArray(ResourceIds.moonPhaseNames)[1];
			} else if (pCurrentPhase > 7 && pCurrentPhase < 15) {
				return ctx.getResources().getStringArray(ResourceIds.moonPhaseNames)[3];
			} else if (pCurrentPhase > 15 && pCurrentPhase < 23) {
				return ctx.getResources().getStringArray(ResourceIds.moonPhaseNames)[5];
			} else {
				return ctx.getResources().getStringArray(ResourceIds.moonPhaseNames)[7];
			}
		}
	}

	/**
	 * The check starts tomorrow in pTimeZone; once the counter passes 30, the current time in the
	 * default zone is returned instead.
	 */
	public static Date getNextNewMoon(String pTimeZone) {
		Calendar moonCal = TimeZoneHelper.calendarForTimeZone(pTimeZone);
		moonCal.add(Calendar.DAY_OF_MONTH, 1);
		int i = 0;
		while(getMoonAge(moonCal) != 0 && i <= 30) {
			moonCal.add(Calendar.DAY_OF_MONTH, 1);
			i++;
		}
		
		if(i > 30) {
			//closest new moon not found	
			moonCal = Calendar.getInstance();
		}
		
		return moonCal.getTime();
	}
	
	public static Date getNextFullMoon(String pTimeZone) {
		Calendar moonCal = TimeZoneHelper.calendarForTimeZone(pTimeZone);
		moonCal.add(Calendar.DAY_OF_MONTH, 1);
		int i = 0;
		while(getMoonAge(moonCal) != 15 && i <= 30) {
			moonCal.add(Calendar.DAY_OF_MONTH, 1);
			i++;
		}
		
		if(i > 30) {
			//closest full moon not found	
			moonCal = Calendar.getInstance();
		}
		
		return moonCal.getTime();
	}
}
