/*
 * Builds one WeatherData for a location from three OpenWeatherMap XML feeds: current conditions, a
 * daily forecast and an hourly forecast. Both public entry points run the same pipeline in
 * getWeatherData. It resolves the location's time zone and loads current conditions, which create
 * the WeatherData, then shifts their times to local time. The daily and hourly loaders then get
 * that same object, its hour labels are converted, today's min and max are clamped around the
 * current temperature, and the precipitation chance is computed. Each loader fetches through
 * WeatherStreamFetcher with a per-location cache file and parses with a SAX handler while holding
 * the shared lock.
 */
package com.minolor.weather.owm;

import android.content.Context;

import com.minolor.location.LocationRecord;
import com.minolor.location.MyLocation;
import com.minolor.utilities.TimeZoneHelper;
import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.model.CurrentConditions;
import com.minolor.weather.model.HourlyForecast;
import com.minolor.weather.model.WeatherData;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weather.util.ErrorLogger;
import com.minolor.weather.util.TimeZones;
import com.minolor.weather.util.WeatherStreamFetcher;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Calendar;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class OwmWeatherFetcher {

	/**
	 * Static monitor taken by all three load methods, so at most one feed is fetched and parsed at
	 * a time across threads.
	 */
	protected static Object lock = new Object();

	/**
	 * Runs the same full pipeline as getForecastData and returns the combined result, not only the
	 * current day.
	 */
	public static WeatherData getCurrentDayData(final Context context, final LocationRecord location, final boolean forceRefresh,
			final String caller) {

		return getWeatherData(context, location, forceRefresh, caller);
	}

	/**
	 * Returns the object the current-conditions handler builds; on any failure the incoming
	 * weather comes back unchanged, which is null when called from getWeatherData.
	 */
	private static WeatherData loadCurrentDayData(WeatherData weather, LocationRecord location, boolean forceRefresh,
			String caller) {
		synchronized (OwmWeatherFetcher.lock) {
			AppRegistry.getAppInterface().log("[wea] getCurrentDayData called from " + caller + ", location/cityId = " + location.locationName + "/" + location.cityId);
			try {
				StringBuilder currentUrlBuilder = new StringBuilder();
				currentUrlBuilder.append("http://pro.openweathermap.org/data/2.5/weather?mode=xml");
				currentUrlBuilder.append("&units=metric");
				currentUrlBuilder.append("&" + "APPID" + "=" + "YOUR_OWM_APP_ID");
				currentUrlBuilder.append("&lat=" + location.latitude + "&lon=" + location.longitude);

				// The regex masks everything after APPID= up to the next '&', so the key never
				// reaches the log.
				AppRegistry.getAppInterface().log("[wea] Quering owm, " + currentUrlBuilder.toString().replaceAll("APPID=[^&]*", "APPID=***"));

				URL url = new URL(currentUrlBuilder.toString().replace(" ", "%20"));
				// The cache path is the app directory plus the lower-cased display name and a
				// feed-specific suffix, e.g. "Paris" gives ".../paris.omf_c"; the suffixes .omf_c,
				// .omfd and .omf_h keep the three feeds apart per location.
				InputStream cacheStream = WeatherStreamFetcher.fetchStream(url, location.displayName,
						MyLocation.indexOfLocation(location),
						getCachePrefix() + location.displayName.toLowerCase() + ".omf_c",
						forceRefresh);

				SAXParserFactory saxFactory = SAXParserFactory.newInstance();
				SAXParser saxParser = saxFactory.newSAXParser();
				XMLReader xmlReader = saxParser.getXMLReader();
				// Disabling external entities stops the parser from resolving entity references
				// found in the downloaded XML; a parser without these features goes on parsing
				// with its defaults.
				try {
					xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException ignored) {
					// the parser cannot switch external entities off
				}

				CurrentWeatherHandler currentWeatherHandler = new CurrentWeatherHandler();
				xmlReader.setContentHandler(currentWeatherHandler);
				// The reader itself decodes UTF-8; setEncoding on a character-stream source only
				// records the same name.
				InputStreamReader inputStreamReader = new InputStreamReader(cacheStream, "UTF-8");
				InputSource inputSource = new InputSource(inputStreamReader);
				inputSource.setEncoding("UTF-8");
				AppRegistry.getAppInterface().log("[wea] Parsing input stream");

				xmlReader.parse(inputSource);

				weather = currentWeatherHandler.getWeather();
				// Stamped only after a successful parse, so a failed fetch leaves lastUpdate as it
				// was.
				weather.setLastUpdate(Calendar.getInstance());
			}

			catch (Exception ex) {
				// Network, XML and handler errors all end here and are not rethrown.
				ErrorLogger.logException(ex);
			}

			return weather;
		}

	}

	/**
	 * Directory prefix, with trailing slash, shared by all three cache file names.
	 */
	private static String getCachePrefix() {
		return AppRegistry.getAppInterface().getAppDirectoryPath() + "/";
	}

	/**
	 * Sets today's daily max and min from at most the first eight hourly entries of day 0 and
	 * forces them to straddle the current temperature. Example: hours 12.4 and 15.8 with current
	 * 15.2: (int)15.8 = 15 <= 15, so max becomes 16.2, and (int)12.4 = 12 < 15, so min stays 12.4.
	 * The -1000 and 1000 sentinels survive only when no hour was read, and then nothing is
	 * written.
	 */
	private static void normalizeTemperatures(WeatherData weather) {

		try {
			float t = 0;
			float max = -1000;
			float min = 1000;
			for (int i = 0; (i < weather.getDay(0).getHours().size()) && (i < 8); i++) {
				try {
					// An unparsable temperature keeps t from the previous hour, or 0 for the first
					// entry, and that value still counts toward min and max.
					t = Float.parseFloat(weather.getDay(0).getHour(i).temperature);
				} catch (NumberFormatException ex) {
				};
				if (t < min)
					min = t;
				if (t > max)
					max = t;
			}

			if (max != -1000) {
				if ((int) max <= (int) weather.getCurrentConditions().temperature)
					max = weather.getCurrentConditions().temperature + 1;
				weather.getDailyForecast(0).maxTemperature = max;
			}

			if (min != 1000) {
				if ((int) min >= (int) weather.getCurrentConditions().temperature)
					min = weather.getCurrentConditions().temperature - 1;
				weather.getDailyForecast(0).minTemperature = min;
			}

		}

		catch (Exception ex) {
			// A missing day, daily forecast or current conditions only prints a trace; values
			// already written stay.
			ex.printStackTrace();
		}

	}

	public static WeatherData getForecastData(final Context context, final LocationRecord location, final boolean forceRefresh,
			final String caller) {

		return getWeatherData(context, location, forceRefresh, caller);

	}

	/**
	 * Hands the existing WeatherData to the daily handler and returns what that handler reports,
	 * or the input on failure.
	 */
	private static WeatherData loadForecastData(WeatherData weather, LocationRecord location, boolean forceRefresh, String caller) {
		synchronized (OwmWeatherFetcher.lock) {
			AppRegistry.getAppInterface().log("[wea] getForecastData called from " + caller + ", location/cityId = " + location.locationName + "/" + location.cityId);
			try {
				StringBuilder forecastUrlBuilder = new StringBuilder();
				forecastUrlBuilder.append("http://pro.openweathermap.org/data/2.5/forecast/daily?mode=xml");
				forecastUrlBuilder.append("&units=metric");
				forecastUrlBuilder.append("&" + "APPID" + "=" + "YOUR_OWM_APP_ID");
				forecastUrlBuilder.append("&lat=" + location.latitude + "&lon=" + location.longitude);

				URL url = new URL(forecastUrlBuilder.toString().replace(" ", "%20"));
				InputStream cacheStream = WeatherStreamFetcher.fetchStreamForMode(url, location.displayName,
						MyLocation.indexOfLocation(location),
						getCachePrefix() + location.displayName.toLowerCase() + ".omfd", forceRefresh);

				SAXParserFactory saxFactory = SAXParserFactory.newInstance();
				SAXParser saxParser = saxFactory.newSAXParser();
				XMLReader xmlReader = saxParser.getXMLReader();
				try {
					xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException ignored) {
					// the parser cannot switch external entities off
				}

				DailyForecastHandler forecastHandler = new DailyForecastHandler(weather);
				xmlReader.setContentHandler(forecastHandler);

				InputStreamReader inputStreamReader = new InputStreamReader(cacheStream, "UTF-8");
				InputSource inputSource = new InputSource(inputStreamReader);
				inputSource.setEncoding("UTF-8");

				xmlReader.parse(inputSource);// parse the inputSource by the
												// given xmlHandler

				weather.setLastUpdate(Calendar.getInstance());
				weather = forecastHandler.getWeather();
			} catch (Exception ex) {
				ErrorLogger.logException(ex);

			}
			return weather;
		}
	}

	/**
	 * Order matters: current conditions load first because they create the WeatherData that every
	 * later step reads and extends.
	 */
	private static WeatherData getWeatherData(Context context, LocationRecord location, boolean forceRefresh, String caller) {

		AppRegistry.getAppInterface().log("[wea] OWM Requesting weather for " + location.city);

		String timeZone = WeatherUtilities.getTimezone(context, location, "OwmWeatherParser.getWeatherData");
		// An empty result keeps the location's stored time zone and offset.
		if (!timeZone.equals("")) {
			location.timeZone = timeZone;
			location.timeZoneOffset = TimeZones.normalizeOffset(location.timeZone);
		}

		WeatherData weather = null;

		weather = loadCurrentDayData(weather, location, forceRefresh, caller);
		CurrentConditions conditions = weather.getCurrentConditions();

		// Equal sunrise and sunset instants are left unshifted; only distinct times are moved into
		// the location's zone.
		if (conditions.sunrise.getTimeInMillis() != conditions.sunset.getTimeInMillis()) {
			conditions.sunrise = TimeZoneHelper.shiftCalendarByTimeZone(conditions.sunrise, location.timeZone);
			conditions.sunset = TimeZoneHelper.shiftCalendarByTimeZone(conditions.sunset, location.timeZone);
		}

		conditions.observationTime = TimeZoneHelper.shiftCalendarByTimeZone(conditions.observationTime, location.timeZone);
		conditions.updateTime = TimeZoneHelper.shiftCalendarByTimeZone(conditions.updateTime, location.timeZone);

		// The return values are discarded, so daily and hourly data reach the caller only through
		// the object passed in.
		loadForecastData(weather, location, forceRefresh, caller);
		loadHourlyForecastData(weather, location, forceRefresh, caller);
		// Must follow the hourly load, whose entries it relabels, and precede
		// normalizeTemperatures, which reads those entries.
		shiftHoursToLocalTime(weather, location.timeZone);

		normalizeTemperatures(weather);

		WeatherUtilities.computePrecipChance(weather);

		return weather;
	}

	/**
	 * The hourly feed gives UTC hours; each entry gets its hour in the location's time zone.
	 */
	private static void shiftHoursToLocalTime(WeatherData weather, String timeZone) {
		// No first day means there are no hours to convert.
		if (weather.getFirstDay() == null)
			return;
		for (HourlyForecast hour : weather.getFirstDay().hours) {
			hour.hourOfDay = TimeZones.toLocalHour(hour.hourOfDay, timeZone);
			// toHour is set to the converted hour instead of being converted on its own.
			hour.toHour = hour.hourOfDay;
		}
	}

	/**
	 * Fetches the hourly feed under its own cache suffix and, like the daily loader, hands its
	 * handler the existing WeatherData.
	 */
	private static WeatherData loadHourlyForecastData(WeatherData weather, LocationRecord location, boolean forceRefresh,
			String caller) {
		synchronized (OwmWeatherFetcher.lock) {
			AppRegistry.getAppInterface().log("[wea] getHourlyForecastData called from " + caller + ", location/cityId = " + location.locationName + "/" + location.cityId);
			try {
				StringBuilder forecastUrlBuilder = new StringBuilder();
				forecastUrlBuilder.append("http://pro.openweathermap.org/data/2.5/forecast?mode=xml");
				forecastUrlBuilder.append("&units=metric");
				forecastUrlBuilder.append("&" + "APPID" + "=" + "YOUR_OWM_APP_ID");
				forecastUrlBuilder.append("&lat=" + location.latitude + "&lon=" + location.longitude);

				URL url = new URL(forecastUrlBuilder.toString().replace(" ", "%20"));
				InputStream cacheStream = WeatherStreamFetcher.fetchStreamForMode(url, location.displayName,
						MyLocation.indexOfLocation(location),
						getCachePrefix() + location.displayName.toLowerCase() + ".omf_h", forceRefresh);

				SAXParserFactory saxFactory = SAXParserFactory.newInstance();
				SAXParser saxParser = saxFactory.newSAXParser();
				XMLReader xmlReader = saxParser.getXMLReader();
				try {
					xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException ignored) {
					// the parser cannot switch external entities off
				}

				HourlyForecastHandler forecastHandler = new HourlyForecastHandler(weather);
				xmlReader.setContentHandler(forecastHandler);

				InputStreamReader inputStreamReader = new InputStreamReader(cacheStream, "UTF-8");
				InputSource inputSource = new InputSource(inputStreamReader);
				inputSource.setEncoding("UTF-8");

				xmlReader.parse(inputSource);// parse the inputSource by the
												// given xmlHandler
				weather.setLastUpdate(Calendar.getInstance());
				// As in the daily loader, the timestamp goes on the incoming object before the
				// handler's result replaces it.
				weather = forecastHandler.getWeather();
			} catch (Exception ex) {
				ErrorLogger.logException(ex);

			}
			return weather;
		}
	}

}
