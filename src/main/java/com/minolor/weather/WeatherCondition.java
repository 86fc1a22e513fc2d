package com.minolor.weather;

/**
 * Weather conditions the providers' codes are mapped to.
 * <p>
 * labelIndex (also reachable as index) is the position of the condition's label in the condition
 * label array (R.array.weather_conditions); it equals ordinal(), because a stored labelIndex is read
 * back as values()[labelIndex]. Index 0 (UNAVAILABLE) is not offered for weather alerts.
 */
public enum WeatherCondition {
	/**
	 * Add new conditions only at the end. Inserting one shifts every later ordinal, so a stored
	 * labelIndex would read back as a different condition.
	 */
	UNAVAILABLE,
	CLOUDS_CLEAR,
	CLOUDS_FAIR,
	CLOUDS_SUNNY,
	CLOUDS_MOSTLY_SUNNY,
	CLOUDS_PARTLY_SUNNY,
	CLOUDS_PARTLY_CLOUDY,
	CLOUDS_MOSTLY_CLOUDY,
	CLOUDS_CLOUDY,
	CLOUDS_VERY_CLOUDY,
	CLOUDS_OVERCAST,
	RAIN_CHANCE_OF_RAIN,
	RAIN_SHOWERS_CLEAR,
	RAIN_DRIZZLE,
	RAIN_LIGHT_RAIN,
	RAIN_RAIN,
	RAIN_SCATTERED_SHOWERS,
	RAIN_SHOWERS,
	RAIN_HEAVY_SHOWERS,
	SNOW_CHANCE_OF_SNOW,
	SNOW_FREEZING_DRIZZLE,
	SNOW_LIGHT_SNOW,
	SNOW_SNOW,
	SNOW_HEAVY_SNOW,
	SNOW_SNOW_SHOWERS,
	SNOW_RAIN_AND_SNOW,
	ICE_SLEET,
	ICE_ICY,
	ICE_HAIL,
	STORM_CHANCE_OF_STORM,
	STORM_STORM,
	THUNDERSTORM_CHANCE_OF_THUNDERSTORM,
	THUNDERSTORM_SCATTERED_THUNDERSTORMS,
	THUNDERSTORM_THUNDERSTORM,
	EXTREME_TROPICAL_STORM,
	EXTREME_TORNADO,
	EXTREME_HURRICANE,
	EXTREME_COLD,
	EXTREME_HOT,
	OTHER_BEAUTIFUL,
	OTHER_COOL,
	OTHER_MILD,
	OTHER_WARM,
	OTHER_HUMID,
	OTHER_DRY,
	OTHER_BREEZY,
	OTHER_WINDY,
	OTHER_FLURRIES,
	OTHER_DUST,
	OTHER_SANDSTORM,
	OTHER_FOG,
	OTHER_MIST,
	OTHER_HAZE,
	/**
	 * The label array needs one entry per constant, in this order. With a shorter array,
	 * getConditionLabel throws for the last conditions.
	 */
	OTHER_SMOKE;

	/** Position of the condition's label in the label array; equal to ordinal(). */
	public final int labelIndex = ordinal();

	/** Same as labelIndex (used when indexing the condition strings directly). */
	public final int index = labelIndex;
}
