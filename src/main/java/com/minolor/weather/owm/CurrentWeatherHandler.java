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

/**
 * Reads the current-weather XML into one CurrentConditions, driven only by element attributes,
 * never by text content.
 */
public final class CurrentWeatherHandler extends DefaultHandler {
	private WeatherData weather = null;
	private boolean inCity = false;
	private boolean inWind = false;
	CurrentConditions city = null;

	public CurrentWeatherHandler() {
		this.weather = null;
	}

	/**
	 * Parse timestamp of format yyyy-MM-dd'T'HH:mm:ss into a calendar
	 */
	private Calendar parseTime(String timeStamp) {
		Calendar cal = Calendar.getInstance();
		try {
			// Only a timestamp exactly 19 characters long is parsed; anything else, or a parse
			// failure, leaves the current time.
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
		// Seconds and milliseconds keep the values they had at creation, so two calls rarely give
		// equal instants.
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
			// Each city element starts a fresh CurrentConditions, so a second city in one document
			// replaces the first.
			weather.setCurrent(null);
			weather.setCurrent(new CurrentConditions());
			inCity = true;
			// Set current weather update time
			Date today = Calendar.getInstance().getTime();
			city = weather.getCurrentConditions();
			city.updateDate = new SimpleDateFormat("yyMMdd").format(today);
		} else if (localName.equalsIgnoreCase("sun")) {
			city.sunrise = parseTime(attributes.getValue("rise"));
			city.sunset = parseTime(attributes.getValue("set"));
			// Equal rise and set times mean both failed to parse, so both fall back to today at
			// midnight.
			if (city.sunrise.getTimeInMillis() == city.sunset.getTimeInMillis()) {
				city.sunrise = todayMidnight();
				city.sunset = todayMidnight();
			}
			city.updateTime = Calendar.getInstance();
			city.observationTime = Calendar.getInstance();
		} else if (localName.equalsIgnoreCase("temperature")) {
			// Rounded to a whole degree, so 21.6 becomes 22.
			long tempi = Math.round(Double.parseDouble(attributes.getValue("value")));
			city.temperature = tempi;
			city.temperatureText = "";
		} else if (localName.equalsIgnoreCase("humidity")) {
			city.humidity = attributes.getValue("value");
		} else if (localName.equalsIgnoreCase("pressure")) {
			city.pressure = WeatherUtilities.normalizeDecimal(attributes.getValue("value"));
			// Wind chill and dew point use the values read so far, so wind speed and humidity must
			// come before pressure in the document.
			city.feelsLike = WeatherUtilities.computeWindChill(city.temperature, city.windSpeed);
			city.dewPoint = WeatherUtilities.computeDewPoint(city.temperature, city.humidity);
		}

		// A separate if, not an else, so wind tracking runs whatever the chain above matched.
		if (localName.equalsIgnoreCase("wind")) {
			inWind = true;
		} else if (localName.equalsIgnoreCase("speed")) {
			if (inWind == true) {
				DecimalFormat df = new DecimalFormat("#.#");
				// Converts metres per second to kilometres per hour with at most one decimal, so
				// 5.2 becomes 18.7.
				String speed = df.format(Double.parseDouble(attributes
						.getValue("value")) * 3.6);
				city.windSpeed = speed;
			}
		} else if (localName.equalsIgnoreCase("direction")) {
			if (inWind == true) {
				// Uses the speed already read, so speed must precede direction inside wind.
				city.windDescription = city.windSpeed + " kmph " + attributes.getValue("code");
				city.windDegrees = attributes.getValue("value");
				city.windDirection = attributes.getValue("code");
				city.windDirectionName = attributes.getValue("name");
			}
		} else if (localName.equalsIgnoreCase("clouds")) {
			city.clouds = attributes.getValue("name");
		} else if (localName.equalsIgnoreCase("precipitation")) {
			// Placeholder; the daily forecast handler fills in the first rain amount
			city.precipitationAmount = "0";
		} else if (localName.equalsIgnoreCase("weather")) {
			city.description = attributes.getValue("value");
			city.condition = ConditionMapper.toCondition(Integer.parseInt(attributes.getValue("number")));
			city.icon = attributes.getValue("icon");
		} else if (localName.equalsIgnoreCase("lastupdate")) {
			// Not used by current weather
		}
	}
}
