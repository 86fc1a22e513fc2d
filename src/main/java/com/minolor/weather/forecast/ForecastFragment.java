/*
 * Base fragment for one saved location, chosen by an index into the shared MyLocation.locations
 * list. The index comes from the "location_index" argument in onCreate. onAttach requires the host
 * activity to implement OnLocationChangeListener, and each onResume reports the index to it.
 * Weather, the location record and night state are all looked up through that list by index.
 * Subclasses override the color getters and the loading hooks.
 */
package com.minolor.weather.forecast;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.minolor.astronomy.DaylightUtils;
import com.minolor.location.LocationRecord;
import com.minolor.location.MyLocation;
import com.minolor.weather.ThemeColors;
import com.minolor.weather.model.WeatherData;
import com.minolor.weather.util.TimeZones;

import java.util.Calendar;

public class ForecastFragment extends Fragment {

	private final int defaultIndex = 0;

	public OnLocationChangeListener listener;
	private int locationIndex = 0;

	public ForecastFragment() {
	}

	private WeatherData getWeatherData(int locationIndex){
		return MyLocation.locations.getLocation(locationIndex).weatherData;
	}

	public final int getLocationIndex() {
		return locationIndex;
	}

	/**
	 * Rounds to the nearest hour, with minutes above 30 rounding up: 14:30 gives 14 and 14:31
	 * gives 15. The result never wraps past midnight, so 23:50 gives 23 instead of 0.
	 */
	public final int getHourOfDay(Calendar calendar) {

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		if (calendar.get(Calendar.MINUTE) > 30){
			hour +=1;
		}
		if (hour >=24){
			hour -= 1;
		}

		return hour;
	}

	public final void setLocationIndex(int locationIndex) {
		this.locationIndex = locationIndex;
	}

	/**
	 * Same rounding as getHourOfDay: 9:45 gives 10 and 23:59 gives 23.
	 */
	public final int getNearestHour(Calendar calendar) {
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		if (calendar.get(Calendar.MINUTE) > 30) {
			hour += 1;
		}
		if (hour >= 24) {
			hour -= 1;
		}

		return hour;
	}

	public final LocationRecord getLocation(){
		return MyLocation.locations.getLocation(locationIndex);
	}

	/**
	 * Whether it is night at the location. Index 0 uses the device clock, and other indexes use the
	 * saved location's zone; any error gives false.
	 */
	public final boolean isNight(final int locationIndex){
		boolean night = false;
		try {
			Calendar adjustedDate = Calendar.getInstance();
			if ( locationIndex != 0 )
			adjustedDate = DaylightUtils.toZonedCalendar(adjustedDate.getTime(), TimeZones.toGmtOffsetString(MyLocation.locations.getLocation(locationIndex).timeZone));
			// Sunrise and sunset come from the location's current conditions; a missing location
			// or missing weather data throws and leaves night false.
			night = DaylightUtils.isNightBetween(adjustedDate, getWeatherData(locationIndex).getCurrentConditions().sunrise, getWeatherData(locationIndex).getCurrentConditions().sunset);
		} catch (Exception e){
			e.printStackTrace();
		}
		return night;
	}

	/**
	 * Same rounding as getHourOfDay, so 7:31 gives 8 and 7:30 gives 7.
	 */
	public final int getClosestHour(Calendar calendar) {
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		if (calendar.get(Calendar.MINUTE) > 30) {
			hour += 1;
		}
		if (hour >= 24) {
			hour = hour - 1;
		}

		return hour;
	}

	public final WeatherData getCurrentWeather(){
		// An index past the end is clamped to the last entry and stored, so later calls use it
		// too. For example, index 3 with two locations becomes 1. A negative index is not changed,
		// and an empty list sets the index to -1.
		locationIndex = locationIndex < MyLocation.locations.getCount() ? locationIndex : MyLocation.locations.getCount()-1;
		return MyLocation.locations.getLocation(locationIndex).weatherData;
	}

	/**
	 * No-op hook that subclasses override to react when data starts loading.
	 */
	public void onDataLoading(){

	}

	/**
	 * No-op hook that subclasses override to refresh once data has loaded.
	 */
	public void onDataLoaded(){

	}

	/**
	 * Tells the host which location index is shown. If the listener is null before attach or after
	 * detach, the exception is printed.
	 */
	public void notifyListener(){
		try {
			listener.onLocationChanged(locationIndex);
		} catch ( Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The base class returns theme constants; subclasses override these getters to give their own
	 * colors.
	 */
	public int getPrimaryColor(){
		return ThemeColors.PRIMARY;
	}

	public int getSecondaryColor(){
		return ThemeColors.SECONDARY;
	}

	public int getBackgroundRes(){
		return ThemeColors.TERTIARY;
	}

	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement the interface fails at attach time rather than later,
		// when notifyListener runs.
		if ( !(activity instanceof OnLocationChangeListener) ) {
			throw new ClassCastException(
					activity.toString() + " must implemenet OnUpdate"
			);
		} else {
			listener = (OnLocationChangeListener) activity;
		}
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A null arguments bundle throws and is printed, keeping index 0; a bundle without the
			// key also gives 0.
			locationIndex = getArguments().getInt("location_index");
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override public void onDetach() {
		super.onDetach();
		// Clearing the reference keeps the fragment from holding the detached activity.
		listener = null;
	}

	@Override public void onResume() {
		super.onResume();
		// Each time the fragment returns to the foreground, the host learns which page is visible.
		notifyListener();
	}
}
