package com.minolor.weather;

/**
 * Detail texts built from a format string; index is the position of the format in the
 * relative-time/detail format array (ResourceIds.relativeTimeFormats).
 */
public enum WeatherDetail {
	/**
	 * Order must match the format array. Reordering pairs a detail with another detail's format.
	 */
	LAST_UPDATE, LAST_UPDATE_MINUTES, LENGTH_OF_DAY;

	/** Position of this detail's format in the format array. */
	public final int index = ordinal();
}
