/*
 * A SAX handler that appends one DailyForecast per time element of a forecast XML document to the
 * WeatherData given to the constructor, creating a WeatherData only when none was given. Each time
 * element adds a new entry and makes it currentDay. The symbol, temperature, precipitation, wind,
 * pressure and humidity elements that follow write into that entry, so they must sit after their
 * time element. The first rain amount is also copied into the current conditions, which the passed
 * WeatherData must already hold.
 */
package com.minolor.weather.owm;

import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.model.DailyForecast;
import com.minolor.weather.model.WeatherData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse an OWM forecast into daily forecasts
 */
public final class DailyForecastHandler extends DefaultHandler {
	/**
	 * Shared with the other handlers; its daily list gains one DailyForecast per time element.
	 */
	private WeatherData weather = null;
	private boolean inForecast = false;
	private String buffer = "";
	private int depth = 0;
	DailyForecast currentDay = null;
	/**
	 * Set on the first rain precipitation so that only that amount reaches the current conditions;
	 * it is never reset.
	 */
	boolean rainRecorded = false;

	public DailyForecastHandler(WeatherData oldWeather) {
		weather = oldWeather;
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
		if (localName.equalsIgnoreCase("forecast")) {
			inForecast = false;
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
		if (localName.equalsIgnoreCase("forecast")) {
			inForecast = true;
		}
		if (localName.equalsIgnoreCase("time")) {
			// The new entry is read back through getLastDailyForecast, which is relied on to
			// return the entry just added.
			weather.getDailyForecasts().add(new DailyForecast());
			currentDay = weather.getLastDailyForecast();
			// Defaults to now, so the date, weekday and name still get values when the day
			// attribute does not parse as yyyy-MM-dd; a parsed day is rewritten as yyMMdd.
			Date theDay = Calendar.getInstance().getTime();
			try {
				theDay = new SimpleDateFormat("yyyy-MM-dd").parse(attributes.getValue("day"));
				currentDay.date = new SimpleDateFormat("yyMMdd").format(theDay);
			} catch (ParseException e) {
				currentDay.date = new SimpleDateFormat("yyMMdd").format(theDay);
			}
			// The weekday number feeds getDayNameForOffset, and the resulting name doubles as the
			// day label.
			currentDay.dayOfWeek = WeatherUtilities.getDayOfWeek(theDay);
			currentDay.dayName = WeatherUtilities.getDayNameForOffset(currentDay.dayOfWeek);
			currentDay.dayLabel = currentDay.dayName;
		} else if (localName.equalsIgnoreCase("sun")) {
			// Sunrise and sunset are not used
		} else if (localName.equalsIgnoreCase("symbol")) {
			currentDay.description = attributes.getValue("name");
			currentDay.condition = ConditionMapper.toCondition(Integer.parseInt(attributes.getValue("number")));
			currentDay.icon = "";
		} else if (localName.equalsIgnoreCase("temperature")) {
			// Max and min are rounded to whole degrees, so 21.6 becomes 22 and -0.4 becomes 0.
			currentDay.maxTemperature = (int) Math.round(Double.parseDouble(attributes.getValue("max")));
			currentDay.minTemperature = (int) Math.round(Double.parseDouble(attributes.getValue("min")));
		} else if (localName.equalsIgnoreCase("precipitation")) {
			// Only precipitation typed rain keeps its amount; any other type, or no type, stores
			// 0.
			if (attributes.getValue("type") != null 
			&&  attributes.getValue("type").equals("rain")) {
				currentDay.precipitationAmount = attributes.getValue("value");
				if (!rainRecorded) {
					rainRecorded = true;
					// Requires the shared WeatherData to already hold current conditions.
					weather.getCurrentConditions().precipitationAmount = currentDay.precipitationAmount;
				}
			} else {
				currentDay.precipitationAmount = "0";
			}
		} else if (localName.equalsIgnoreCase("temperature")) {
			try {
				currentDay.minTemperature = Float.parseFloat(attributes.getValue("max"));
			} catch (NumberFormatException ex) {
				currentDay.maxTemperature = 0;
			}
			try {
				currentDay.maxTemperature = Float.parseFloat(attributes.getValue("min"));
			} catch (NumberFormatException ex) {
				currentDay.maxTemperature = 0;
			}
		} else if (localName.equalsIgnoreCase("windSpeed")) {
			try {
				// The float is widened to double before the multiplication, so an mps of 5 gives
				// the string 18.0; a non-numeric value gives 0.
				currentDay.windSpeed = "" + Float.parseFloat(attributes.getValue("mps"))*3.6;
			} catch (NumberFormatException ex) {
				currentDay.windSpeed = "0";
			}
		} else if (localName.equalsIgnoreCase("windDirection")) {
			currentDay.windDegrees = attributes.getValue("deg");
			currentDay.windDirection = attributes.getValue("code");
			currentDay.windDirectionName = attributes.getValue("name");
		} else if (localName.equalsIgnoreCase("pressure")) {
			currentDay.pressure = attributes.getValue("value");
		} else if (localName.equalsIgnoreCase("humidity")) {
			currentDay.humidity = attributes.getValue("value");
		} else if (localName.equalsIgnoreCase("clouds")) {
		}
	}
}
