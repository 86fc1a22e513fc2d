package com.minolor.weather.model;

import com.minolor.weather.WeatherCondition;
import java.util.Calendar;

/**
 * Current weather of a location as the loaders read it. Temperatures are degrees Celsius,
 * speeds km/h; most values are kept as the provider's text.
 */
public class CurrentConditions {

	/** Condition mapped from the provider's code. */
	public WeatherCondition condition;

	/** Temperature in degrees Celsius. */
	public float temperature;

	/** Sun and moon times of today, and the times of the observation and of the update. */
	public Calendar sunrise, sunset, moonrise, moonset, observationTime, updateTime;

	/** Provider texts: condition, icon and symbol codes. */
	public String conditionCode, conditionText, description, icon, iconCode, iconId, symbolId, remark;

	/** Temperatures derived or given as text (feelsLike is the wind chill, dewPoint computed or given). */
	public String feelsLike, dewPoint, heatIndex, temperatureF, temperatureText;

	/** Humidity (percent), pressure, its trend, visibility, UV index, clouds. */
	public String humidity, pressure, pressureTrend, visibility, uvIndex, cloudCover, clouds;

	/** Precipitation: amount, chance (percent), amount over 24 h, rain and snow amounts, snow depth. */
	public String precipitationAmount, precipitationChance, precipitation24h, rainAmount, snowAmount, snowDepth;

	/** Wind: speed (km/h), gust, degrees, direction texts, and the description "<speed> kmph <direction>". */
	public String windSpeed, windGust, windDegrees, windDirection, windDirectionName, windDirectionText, windDescription;

	/** Observation station and place. */
	public String station, stationName, stationCity, stationCountry, placeName;

	/** Dates (yyMMdd) of the observation and of the update, and the zone offset the provider gave. */
	public String date, observationDate, updateDate, timeZone, timeZoneOffset;
}
