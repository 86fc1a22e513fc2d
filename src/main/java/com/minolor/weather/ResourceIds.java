package com.minolor.weather;

import com.minolor.forecastweather.R;

/**
 * String-array resource ids used by the weather library.
 */
public final class ResourceIds {
	/** Formats indexed by WeatherDetail.index. */
	public static final int relativeTimeFormats = R.array.relativeTimeFormats;
	/** Condition labels indexed by WeatherCondition.labelIndex. */
	public static final int conditionNames = R.array.weather_conditions;
	/** The same array as conditionNames. */
	public static final int conditionStrings = R.array.weather_conditions;
	/** Eight moon phase names (MoonUtils). */
	public static final int moonPhaseNames = R.array.moonPhaseNames;
}
