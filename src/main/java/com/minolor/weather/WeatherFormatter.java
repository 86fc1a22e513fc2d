package com.minolor.weather;

import android.content.Context;

/**
 * Texts for weather values from the app's resources: condition labels and the formats of the
 * relative-time array.
 */
public final class WeatherFormatter {

	private WeatherFormatter() {
	}

	/**
	 * The label of the condition from the condition label array. At night a sunny sky reads as
	 * clear and a mostly or partly sunny one as partly cloudy.
	 */
	public static String getConditionLabel(Context context, WeatherCondition condition, boolean night) {
		// A null condition shows the UNAVAILABLE label.
		if (condition == null)
			condition = WeatherCondition.UNAVAILABLE;
		// Only these three sunny conditions change at night. The others keep their daytime label.
		if (night) {
			if (condition == WeatherCondition.CLOUDS_SUNNY)
				condition = WeatherCondition.CLOUDS_CLEAR;
			else if (condition == WeatherCondition.CLOUDS_MOSTLY_SUNNY || condition == WeatherCondition.CLOUDS_PARTLY_SUNNY)
				condition = WeatherCondition.CLOUDS_PARTLY_CLOUDY;
		}
		return context.getResources().getStringArray(ResourceIds.conditionNames)[condition.labelIndex];
	}

	/**
	 * Fills the format of the detail (its entry in the relative-time format array) with the
	 * arguments, e.g. LENGTH_OF_DAY with "13", "5" gives "13 h 5 min".
	 */
	public static String formatDetail(Context context, WeatherDetail detail, String... args) {
		// Every argument is a String, so the formats must use %s-style conversions. A %d throws.
		// Formatting uses the default locale.
		return String.format(context.getResources().getStringArray(ResourceIds.relativeTimeFormats)[detail.index], (Object[]) args);
	}
}
