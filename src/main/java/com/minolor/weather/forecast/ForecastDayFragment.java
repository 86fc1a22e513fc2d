/*
 * Narrows the location forecast fragment to a single forecast day. The day number comes from the
 * "forecast_day" argument in onCreate. Every onResume of the base class calls notifyListener,
 * which here sends that day number instead of the location index. The day's data is read through
 * the clamped current-location weather.
 */
package com.minolor.weather.forecast;

import android.os.Bundle;

import com.minolor.weather.ThemeColors;
import com.minolor.weather.model.DailyForecast;

public class ForecastDayFragment extends ForecastFragment {

	private int forecastDay = 0;

	public ForecastDayFragment() {
	}

	public final void setForecastDay(int forecastDay) {
		this.forecastDay = forecastDay;
	}

	public final DailyForecast getDayForecast(int forecastDay){
		// The daily forecast of the current location for the given day number.
		return getCurrentWeather().getDailyForecast(forecastDay);
	}

	@Override
	public final void notifyListener(){
		try {
			// The host gets the day number here; a listener left null after onDetach throws, and
			// the exception is printed.
			listener.onLocationChanged(forecastDay);
		} catch ( Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public final int getPrimaryColor(){
		return ThemeColors.PRIMARY;
	}

	@Override
	public final int getSecondaryColor(){
		return ThemeColors.SECONDARY;
	}

	@Override
	public int getBackgroundRes(){
		return ThemeColors.TERTIARY;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// With no arguments, getArguments() is null and the exception is printed, keeping the
			// earlier value; a missing key reads as 0.
			forecastDay = getArguments().getInt("forecast_day");
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}
