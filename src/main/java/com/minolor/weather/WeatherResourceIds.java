/*
 * Exposes the value and label array ids of the temperature, wind speed, visibility distance and
 * pressure unit choices as constants from the app's R class.
 */
package com.minolor.weather;

import com.minolor.forecastweather.R;

/**
 * Unit code and label arrays; each VALUES array is parallel to its LABELS array.
 */
public final class WeatherResourceIds {
	/**
	 * Adding or reordering an entry in one array of a pair needs the same change in its partner,
	 * or a label would match the wrong value.
	 */
	public static final int TEMPERATURE_UNITS_VALUES = R.array.temperatureUnitValues;
	public static final int TEMPERATURE_UNITS_LABELS = R.array.temperatureUnitNames;
	public static final int SPEED_UNITS_VALUES = R.array.windSpeedUnitValues;
	public static final int SPEED_UNITS_LABELS = R.array.windSpeedUnitNames;
	public static final int DISTANCE_UNITS_VALUES = R.array.visibilityUnitValues;
	public static final int DISTANCE_UNITS_LABELS = R.array.visibilityUnitNames;
	public static final int PRESSURE_UNITS_VALUES = R.array.pressureUnitValues;
	public static final int PRESSURE_UNITS_LABELS = R.array.pressureUnitNames;
}
