/*
 * A SAX handler that adds one HourlyForecast per time element of a forecast XML document to the
 * last DayForecast of a WeatherData supplied by the caller. The forecast element picks that
 * DayForecast; when there is none, it creates one from the first daily forecast, so daily
 * forecasts must already be present in that case. Each time element creates currentSlot, and the
 * symbol, wind, temperature, precipitation, pressure and humidity elements after it fill that
 * slot. A forecast element must therefore precede the time elements.
 */
package com.minolor.weather.owm;

import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.model.DailyForecast;
import com.minolor.weather.model.DayForecast;
import com.minolor.weather.model.HourlyForecast;
import com.minolor.weather.model.WeatherData;
import com.minolor.weather.util.NumberParsing;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse an OWM forecast into hourly forecasts
 */
public final class HourlyForecastHandler extends DefaultHandler {
	private WeatherData weather = null;
	private boolean inForecast = false;
	DayForecast currentForecast = null;
	DailyForecast currentDay = null;
	HourlyForecast currentSlot = null;

	public HourlyForecastHandler(WeatherData oldWeather) {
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
			// Reuses the last existing DayForecast, so a repeated parse appends hours to the same
			// day entry.
			currentForecast = weather.getLastDay();
			if (currentForecast == null) {
				weather.getDays().add(new DayForecast());
				currentForecast = weather.getLastDay();
				currentDay = weather.getFirstDailyForecast();
				// The new day copies fields from the first daily forecast: its weekday number goes
				// to both periodLength and periodCount, its yyMMdd date to summary, and its label
				// to both label and icon.
				currentForecast.periodLength = currentDay.dayOfWeek;
				currentForecast.periodCount = currentDay.dayOfWeek;
				currentForecast.summary = currentDay.date;
				currentForecast.label = currentDay.dayLabel;
				currentForecast.icon = currentDay.dayLabel;
			}
		}
		if (localName.equalsIgnoreCase("time")) {
			currentSlot = new HourlyForecast();
			currentForecast.hours.add(currentSlot);
			// The start hour comes from the from attribute through NumberParsing; toHour is set to
			// the same hour.
			currentSlot.hourOfDay = NumberParsing.parseHourFromTimestamp(attributes.getValue("from"));
			currentSlot.toHour = currentSlot.hourOfDay;
		} else if (localName.equalsIgnoreCase("symbol")) {
			currentSlot.description = attributes.getValue("name");
			currentSlot.condition = ConditionMapper.toCondition(Integer
					.parseInt(attributes.getValue("number")));
		} else if (localName.equalsIgnoreCase("windDirection")) {
			try {
				// Degrees are truncated toward zero, so 247.9 becomes 247; a non-numeric value
				// gives 0.
				currentSlot.windDegrees = ""+(int)Float.parseFloat(attributes.getValue("deg"));
			} catch (NumberFormatException ex) {
				currentSlot.windDegrees = "0";
			}
			currentSlot.windDirection = attributes.getValue("code");
		} else if (localName.equalsIgnoreCase("windSpeed")) {
			try {
				// Converts the mps attribute into a double string by multiplying by 3.6, so 5
				// becomes 18.0.
				currentSlot.windSpeed = ""+Float.parseFloat(attributes.getValue("mps"))*3.6;
			} catch (NumberFormatException ex) {
				currentSlot.windSpeed = "0";
			}
		} else if (localName.equalsIgnoreCase("temperature")) {
			try {
				currentSlot.temperature = attributes.getValue("value");
				// Feels-like uses only the wind speed already stored; the humidity branch later
				// overwrites it.
				currentSlot.feelsLike = WeatherUtilities.computeWindChill(Float.parseFloat(attributes.getValue("value")), currentSlot.windSpeed);
			} catch (NumberFormatException ex) {
				currentSlot.temperature = "0";
				currentSlot.feelsLike = "0";
			}
		} else if (localName.equalsIgnoreCase("precipitation")) {
			try {
        // A precipitation element without a value attribute stores 0.
        if(attributes.getValue("value") == null) {
          currentSlot.precipitationAmount = "0";
        } else {
          currentSlot.precipitationAmount = attributes.getValue("value");
        }
      } catch (java.lang.Exception e) {
        currentSlot.precipitationAmount = "0";
      }
		} else if (localName.equalsIgnoreCase("pressure")) {
			currentSlot.pressure = attributes.getValue("value");
		} else if (localName.equalsIgnoreCase("humidity")) {
			currentSlot.humidity = attributes.getValue("value");
			// Replaces the feels-like value from the temperature branch and computes the dew point
			// from the stored temperature, so humidity must follow temperature for both values to
			// use it.
			currentSlot.feelsLike = WeatherUtilities.formatTemperatureString(currentSlot.temperature, currentSlot.windSpeed);
			currentSlot.dewPoint = WeatherUtilities.computeDewPointString(currentSlot.temperature, currentSlot.humidity);
		} else if (localName.equalsIgnoreCase("clouds")) {
		}
	}
}
