/*
 * A SAX handler that turns a current-weather XML document into the CurrentConditions of a new
 * WeatherData, which the caller reads back through getWeather. startDocument creates the
 * container, and a city element installs fresh conditions in it. Later elements then write their
 * attributes into that shared current object, so a city element must come before them. The inWind
 * flag, held between the wind start and end tags, makes speed and direction elements count only
 * inside wind. Character data is ignored; every value comes from attributes.
 */
package com.minolor.weather.owm;

import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.model.CurrentConditions;
import com.minolor.weather.model.WeatherData;
import com.minolor.weather.util.ErrorLogger;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class CurrentWeatherHandler extends DefaultHandler {
	private WeatherData weather = null;
	private boolean inCity = false;
	private boolean inWind = false;
	CurrentConditions current = null;

	public CurrentWeatherHandler() {
		this.weather = null;
	}

	/**
	 * Parse timestamp of format yyyy-MM-dd'T'HH:mm:ss into a calendar
	 */
	private Calendar parseTime(String timeStamp) {
		// Falls back to the current time when the stamp is empty, not exactly 19 characters long,
		// or fails to parse; a parse error is only printed.
		Calendar cal = Calendar.getInstance();
		try {
			if (ErrorLogger.isEmptyString(timeStamp) == false && timeStamp.length() == 19) {
				cal.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
						.parse(timeStamp.substring(0, 19)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cal;
	}

	/**
	 * Creates a date instance set to today and midnight
	 */
	private Calendar todayMidnight() {
		// Hour and minute are zeroed, while seconds and milliseconds keep their present values.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
		cal.set(Calendar.MONTH, Calendar.getInstance().get(Calendar.MONTH));
		cal.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		return cal;
	}

	public final WeatherData getWeather() {
		return weather;
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
	}

	@Override
	public final void endDocument() {
	}

	@Override
	public final void endElement(String uri, String localName, String name) {
		if (localName.equalsIgnoreCase("city")) {
			inCity = false;
		} else if (localName.equalsIgnoreCase("wind")) {
			inWind = false;
		}
	}

	@Override
	public final void startDocument() {
		if (this.weather == null)
			this.weather = new WeatherData();
	}

	@Override
	public final void startElement(String uri, String localName, String name,
			Attributes attributes) {

		if (localName.equalsIgnoreCase("city")) {
			// Replaces any earlier conditions so that a second city element starts a clean record.
			// updateDate holds the local date in yyMMdd form.
			weather.setCurrent(null);
			weather.setCurrent(new CurrentConditions());
			inCity = true;
			// Set current weather update time
			Date today = Calendar.getInstance().getTime();
			current = weather.getCurrentConditions();
			current.updateDate = new SimpleDateFormat("yyMMdd").format(today);
		} else if (localName.equalsIgnoreCase("sun")) {
			current.sunrise = parseTime(attributes.getValue("rise"));
			current.sunset = parseTime(attributes.getValue("set"));
			// Equal rise and set instants are treated as unusable, and both become today's
			// midnight.
			if (current.sunrise.getTimeInMillis() == current.sunset.getTimeInMillis()) {
				current.sunrise = todayMidnight();
				current.sunset = todayMidnight();
			}
			current.updateTime = Calendar.getInstance();
			current.observationTime = Calendar.getInstance();
		} else if (localName.equalsIgnoreCase("temperature")) {
			current.temperature = Math.round(Double.parseDouble(attributes.getValue("value")));
			current.temperatureText = "";
		} else if (localName.equalsIgnoreCase("humidity")) {
			current.humidity = attributes.getValue("value");
		} else if (localName.equalsIgnoreCase("pressure")) {
			// Feels-like and dew point are derived from the temperature, wind speed and humidity
			// already stored, so they reflect only elements that appeared before pressure.
			current.pressure = WeatherUtilities.normalizeDecimal(attributes.getValue("value"));
			current.feelsLike = WeatherUtilities.computeWindChill(current.temperature, current.windSpeed);
			current.dewPoint = WeatherUtilities.computeDewPoint(current.temperature, current.humidity);
		}

		if (localName.equalsIgnoreCase("wind")) {
			inWind = true;
		} else if (localName.equalsIgnoreCase("speed")) {
			if (inWind == true) {
				// Multiplies by 3.6, converting to the km/h unit named in the kmph label, and
				// keeps at most one decimal: 3.1 becomes 11.16 and is formatted as 11.2.
				DecimalFormat df = new DecimalFormat("#.#");
				String speed = df.format(Double.parseDouble(attributes
						.getValue("value")) * 3.6);
				current.windSpeed = speed;
			}
		} else if (localName.equalsIgnoreCase("direction")) {
			if (inWind == true) {
				// Uses the string set by a preceding speed element, giving for example "11.2 kmph"
				// followed by the direction code, so speed must come before direction inside wind.
				current.windDescription = current.windSpeed + " kmph " + attributes.getValue("code");
				current.windDegrees = attributes.getValue("value");
				current.windDirection = attributes.getValue("code");
				current.windDirectionName = attributes.getValue("name");
			}
		} else if (localName.equalsIgnoreCase("clouds")) {
			current.clouds = attributes.getValue("name");
		} else if (localName.equalsIgnoreCase("precipitation")) {
			// Placeholder; the daily forecast handler fills in the first rain amount
			current.precipitationAmount = "0";
		} else if (localName.equalsIgnoreCase("weather")) {
			current.description = attributes.getValue("value");
			// The number attribute must be an integer string; otherwise Integer.parseInt throws,
			// and the exception leaves the handler and ends the parse.
			current.condition = ConditionMapper.toCondition(Integer.parseInt(attributes.getValue("number")));
			current.icon = attributes.getValue("icon");
		} else if (localName.equalsIgnoreCase("lastupdate")) {
			// Not used by current weather
		}
	}
}
