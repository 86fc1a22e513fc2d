package com.minolor.weather.model;

import java.util.ArrayList;

/**
 * A run of hourly forecast entries (the loaders put all hours of a location in one such bucket),
 * labelled with the first forecast day.
 */
public class DayForecast {

	/** The hourly entries in time order. */
	public ArrayList<HourlyForecast> hours = new ArrayList<HourlyForecast>();

	/** Date (yyMMdd) of the first day, its labels and names. */
	public String summary, date, label, icon, dayName, startDayName;

	/** Day of the week (Calendar.DAY_OF_WEEK) of the first day, and the period counters. */
	public int periodLength, periodCount, dayOfWeek, startDayOfWeek;

	/**
	 * This is the live list, so entries added through it belong to this bucket.
	 */
	public ArrayList<HourlyForecast> getHours() {
		return hours;
	}

	/**
	 * An index outside 0 to size - 1 throws IndexOutOfBoundsException.
	 */
	public HourlyForecast getHour(int index) {
		return hours.get(index);
	}
}
