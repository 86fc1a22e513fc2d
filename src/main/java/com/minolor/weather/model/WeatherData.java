package com.minolor.weather.model;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The weather of one location: current conditions, the daily forecasts (getDailyForecasts) and
 * the buckets of hourly forecasts (getDays).
 */
public class WeatherData {

	private CurrentConditions currentConditions;
	private ArrayList<DailyForecast> dailyForecasts = new ArrayList<DailyForecast>();
	private ArrayList<DayForecast> days = new ArrayList<DayForecast>();
	private Calendar lastUpdate;

	public CurrentConditions getCurrentConditions() {
		return currentConditions;
	}

	public void setCurrent(CurrentConditions currentConditions) {
		this.currentConditions = currentConditions;
	}

	/** The daily forecasts, first day first. */
	public ArrayList<DailyForecast> getDailyForecasts() {
		return dailyForecasts;
	}

	public DailyForecast getDailyForecast(int index) {
		// Throws for an index outside the list; getFirstDailyForecast and getLastDailyForecast
		// give null instead.
		return dailyForecasts.get(index);
	}

	/** The first daily forecast, or null when there is none. */
	public DailyForecast getFirstDailyForecast() {
		return dailyForecasts.isEmpty() ? null : dailyForecasts.get(0);
	}

	/** The last daily forecast, or null when there is none. */
	public DailyForecast getLastDailyForecast() {
		return dailyForecasts.isEmpty() ? null : dailyForecasts.get(dailyForecasts.size() - 1);
	}

	/** The buckets of hourly forecasts. */
	public ArrayList<DayForecast> getDays() {
		return days;
	}

	public DayForecast getDay(int index) {
		return days.get(index);
	}

	/** The first bucket of hourly forecasts, or null when there is none. */
	public DayForecast getFirstDay() {
		return days.isEmpty() ? null : days.get(0);
	}

	/** The last bucket of hourly forecasts, or null when there is none (the loaders then add one). */
	public DayForecast getLastDay() {
		return days.isEmpty() ? null : days.get(days.size() - 1);
	}

	public Calendar getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Calendar lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	/** Whole minutes from the given time (epoch milliseconds) until now; negative when it lies ahead. */
	public static int minutesSince(long timeMillis) {
		// Integer division truncates toward zero: 90 s ago gives 1, and 30 s ahead gives 0, not
		// -1.
		return (int) ((System.currentTimeMillis() - timeMillis) / 60000L);
	}

	/**
	 * Makes this weather a copy of other (its own lists holding the same entries); a null other
	 * leaves it empty.
	 */
	public void copyFrom(WeatherData other) {
		currentConditions = other == null ? null : other.currentConditions;
		// New lists, so adding or removing on one side leaves the other unchanged. The entries and
		// currentConditions stay shared, so editing one changes both.
		dailyForecasts = other == null ? new ArrayList<DailyForecast>() : new ArrayList<DailyForecast>(other.dailyForecasts);
		days = other == null ? new ArrayList<DayForecast>() : new ArrayList<DayForecast>(other.days);
		lastUpdate = other == null ? null : other.lastUpdate;
	}
}
