package com.minolor.weather.model;

import com.minolor.weather.WeatherCondition;
import java.util.Calendar;

/**
 * Forecast of one day (the daily summaries WeatherData.getDailyForecasts() holds).
 * Temperatures are degrees Celsius, speeds km/h.
 */
public class DailyForecast {

	/** Condition mapped from the provider's code. */
	public WeatherCondition condition;

	/** Day of the week, Calendar.DAY_OF_WEEK (1 = Sunday). */
	public int dayOfWeek;

	/** Highest and lowest temperature of the day; -1000 when the provider gave none. */
	public float maxTemperature, minTemperature;

	/** Sun and moon times of the day. */
	public Calendar sunrise, sunset, moonrise, moonset;

	/** Date (yyMMdd) and day names. */
	public String date, dayName, dayLabel, label;

	/** Provider texts: condition, icon codes, notes. */
	public String conditionCode, conditionText, description, icon, iconCode, remark, note;

	/** Feels-like temperature (wind chill), dew point, humidity (percent), pressure, UV index, clouds. */
	public String feelsLike, dewPoint, humidity, pressure, uvIndex, cloudCover;

	/** Precipitation: amount, chance (percent), rain and snow amounts. */
	public String precipitationAmount, precipitationChance, rainAmount, snowAmount;

	/** Wind: speed (km/h), gust, degrees, direction texts, description. */
	public String windSpeed, windGust, windDegrees, windDirection, windDirectionName, windDirectionText, windDescription;

	/** Moon phase and illumination. */
	public String moonPhase, moonIllumination;
}
