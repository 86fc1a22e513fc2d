package com.minolor.weather.model;

import com.minolor.weather.WeatherCondition;

/**
 * Forecast of one hour (or of the time slot the provider gives).
 * Temperatures are degrees Celsius, speeds km/h; values are the provider's text.
 */
public class HourlyForecast {

	/** Condition mapped from the provider's code. */
	public WeatherCondition condition;

	/** Hour of the day (0-23) the entry starts at; toHour is where the slot ends. */
	public int hourOfDay, toHour, displayHour, localHour;

	/** Time stamp as the provider wrote it. */
	public String time;

	/** Temperatures: temperature, feels-like, wind chill, apparent temperature, heat index, dew point. */
	public String temperature, temperatureF, feelsLike, windChill, apparentTemperature, heatIndex, dewPoint;

	/** Provider texts: condition, icon and symbol codes, phenomena. */
	public String conditionText, conditionDescription, description, comment, iconCode, symbolId, phenomena, phenomenaAbbreviation;

	/** Humidity (percent), pressure, visibility, sight range, UV index, clouds. */
	public String humidity, pressure, visibility, sightRange, uvIndex, cloudCover, cloudiness;

	/** Precipitation: amount, chance (percent), rain and snow amounts. */
	public String precipitationAmount, precipitationChance, rainAmount, snowAmount;

	/** Wind: speed (km/h), gust and its caption, degrees, direction texts. */
	public String windSpeed, windGust, windGustCaption, windDegrees, windDirection, windDirectionShort;
}
