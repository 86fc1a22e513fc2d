package com.minolor.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.minolor.forecastweather.helpers.WindDirectionIcon;
import com.minolor.location.LocationData;
import com.minolor.location.LocationList;
import com.minolor.location.LocationRecord;
import com.minolor.location.LocationStorage;
import com.minolor.location.MyLocation;
import com.minolor.utilities.TimeZoneHelper;
import com.minolor.weather.geo.TimezoneFetcher;
import com.minolor.weather.model.CurrentConditions;
import com.minolor.weather.model.DailyForecast;
import com.minolor.weather.model.DayForecast;
import com.minolor.weather.model.HourlyForecast;
import com.minolor.weather.model.WeatherData;
import com.minolor.weather.owm.CacheCleaner;
import com.minolor.weather.owm.OwmWeatherFetcher;
import com.minolor.weather.parser.ForecastLoader;
import com.minolor.weather.util.AppInterface;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weather.util.PrecipUnit;
import com.minolor.weather.util.PressureUnit;
import com.minolor.weather.util.SpeedUnit;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The weather library's entry points: fetching the weather of the stored locations, and the
 * conversions and texts the loaders, screens and widgets share. Temperatures are kept in Celsius,
 * wind speeds in km/h, pressures in hPa and precipitation in mm.
 */
public final class WeatherUtilities {

	/** The value the loaders store for a temperature they could not read. */
	private static final float NO_TEMPERATURE = -1000f;

	/**
	 * Clockwise from north in 22.5° steps, so index i is i * 22.5 degrees. getWindDirectionName
	 * and getDayWindIcon both rely on this order.
	 */
	private static final String[] COMPASS = { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW",
			"WSW", "W", "WNW", "NW", "NNW" };

	private WeatherUtilities() {
	}

	// ---------------------------------------------------------------------------------------------
	// Fetching

	/**
	 * Fetches the weather of one stored location (its index in MyLocation.locations), or of all of
	 * them for -1, with the loader of the provider setting, off the UI thread. Each location that
	 * gets weather keeps it in weatherData; a failed fetch keeps the weather it had. The locations
	 * are saved, and for each location the callback is told on the main thread whether new
	 * weather arrived; unless the callback reloads the pages itself, new weather is broadcast
	 * (AppInterface.getWeatherUpdatedAction).
	 */
	public static void requestWeatherData(final WeatherUpdateCallback callback, final int locationIndex,
			final String caller, final boolean forceRefresh) {
		final AppInterface app = AppRegistry.getAppInterface();
		final LocationList locations = MyLocation.locations;
		if (app == null || locations == null)
			return;
		// Any negative index means all locations. An index past the end is clamped to the last
		// location.
		final int first = locationIndex < 0 ? 0 : locationIndex;
		// An empty list gives last = -1, so the check below returns before a task is counted.
		final int last = locationIndex < 0 ? locations.getCount() - 1 : Math.min(locationIndex, locations.getCount() - 1);
		if (first > last)
			return;
		app.log("[wea] requestWeatherData(" + locationIndex + ") called from " + caller + ", force = " + forceRefresh);
		// Counted before the thread starts; see the finally for the matching decrement.
		app.incrementWeatherTasks();
		// Callbacks and the decrement run on the main thread, whatever thread called this.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// getCount is checked again on each pass, because the list may shrink while
					// the thread runs.
					for (int i = first; i <= last && i < locations.getCount(); i++) {
						// A fixed copy for the posted Runnable, since i keeps changing.
						final int index = i;
						final boolean received = fetchLocation(app, locations.getLocation(i), forceRefresh, caller);
						// Saved after every location, so weather fetched before a later failure is
						// kept.
						LocationStorage.save(locations, false);
						if (callback != null)
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.onWeatherUpdate(app.getContext(), received, index);
								}
							});
						// Only new weather is broadcast. After a failed fetch the pages keep what
						// they show.
						if (received && (callback == null || !callback.reloadsPages()))
							// the weather-updated broadcast (getWeatherUpdatedAction) tells the widgets and the open
							// forecast screens
							app.getContext().sendBroadcast(new android.content.Intent(app.getWeatherUpdatedAction())
									.putExtra(WeatherPrefs.locationIndexKey, index));
					}
				} finally {
					// In finally, so every incrementWeatherTasks is matched even when a save or
					// broadcast throws.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							app.decrementWeatherTasks();
						}
					});
				}
			}
		}, "weather-" + caller).start();
	}

	/**
	 * Runs the loader of the provider setting for the location; true when it gave weather with
	 * current conditions, which the location then keeps.
	 */
	private static boolean fetchLocation(AppInterface app, LocationRecord location, boolean forceRefresh, String caller) {
		WeatherData data = null;
		try {
			// Unlike the location search, YR and FORECA (default) use different loaders here.
			switch (app.getProvider()) {
				case OWM:
					data = OwmWeatherFetcher.getCurrentDayData(app.getContext(), location, forceRefresh, caller);
					break;
				case WUN:
					data = com.minolor.weather.provider.WeatherLoader.getWeather(location, forceRefresh);
					break;
				case YR:
					data = ForecastLoader.getCurrentDayData(app.getContext(), location, forceRefresh, caller);
					break;
				default:
					data = com.minolor.weather.forecast2.WeatherLoader.loadForecast(location, forceRefresh);
					break;
			}
		} catch (Exception e) {
			// A throwing loader counts as no weather, like a null result.
			app.log("[wea] weather request failed: " + e);
		}
		// Data without current conditions is rejected whole, so a location never trades its
		// weather for a partial result.
		if (data == null || data.getCurrentConditions() == null) {
			app.log("[wea] no weather for " + location.name + ", keeping the last weather");
			return false;
		}
		// Only new data gets the current time. Kept weather keeps its old update time.
		data.setLastUpdate(Calendar.getInstance());
		location.weatherData = data;
		return true;
	}

	/**
	 * The location's UTC offset ("+HH:MM") from the time zone service, or "" when the lookup did
	 * not finish in time (the caller then keeps the zone it has). Blocks up to about 5 s.
	 */
	public static String getTimezone(Context context, LocationData location, String caller) {
		// Any other LocationData is wrapped in a new LocationRecord for the fetcher.
		LocationRecord record = location instanceof LocationRecord ? (LocationRecord) location : new LocationRecord(location);
		return new TimezoneFetcher().requestTimezone(context, record, caller, caller);
	}

	/**
	 * Deletes the weather and time zone cache files in the folder.
	 */
	public static boolean clearCache(String directory) {
		return CacheCleaner.clearCache(directory);
	}

	/**
	 * Fills the precipitation chance that a provider does not give from the precipitation amount:
	 * no precipitation is 0 %, then 20 % plus 40 % per mm, at most 100 %. A day takes the largest
	 * chance of its hours when the day's own amount gives less; the current conditions take the
	 * chance of the first hour.
	 */
	public static void computePrecipChance(WeatherData weather) {
		if (weather == null)
			return;
		// -1 means no hour seen yet. The chance of the first hour, after filling, feeds the
		// current conditions.
		int firstHourChance = -1;
		for (DayForecast day : weather.getDays())
			for (HourlyForecast hour : day.hours) {
				// Only missing or blank chances are filled. A provider's own value is never
				// replaced.
				if (isEmpty(hour.precipitationChance))
					hour.precipitationChance = String.valueOf(chanceForAmount(hour.precipitationAmount));
				if (firstHourChance < 0)
					firstHourChance = parseIntOrDefault(hour.precipitationChance, 0);
			}
		for (int i = 0; i < weather.getDailyForecasts().size(); i++) {
			DailyForecast day = weather.getDailyForecast(i);
			if (!isEmpty(day.precipitationChance))
				continue;
			int chance = chanceForAmount(day.precipitationAmount);
			// Only day 0 looks at hours, and only at those of getFirstDay.
			if (i == 0 && weather.getFirstDay() != null)
				for (HourlyForecast hour : weather.getFirstDay().hours)
					chance = Math.max(chance, parseIntOrDefault(hour.precipitationChance, 0));
			day.precipitationChance = String.valueOf(chance);
		}
		CurrentConditions current = weather.getCurrentConditions();
		// With no hours at all, the current conditions use their own amount.
		if (current != null && isEmpty(current.precipitationChance))
			current.precipitationChance = String.valueOf(firstHourChance >= 0 ? firstHourChance
					: chanceForAmount(current.precipitationAmount));
	}

	private static int chanceForAmount(String amountMm) {
		// Missing or unreadable amounts count as 0 mm and give 0 %.
		float amount = parseFloatOrDefault(amountMm, 0f);
		if (amount <= 0f)
			return 0;
		// For example, 0.1 mm gives 24 % and 0.5 mm gives 40 %. 2 mm and more reach the 100 % cap.
		return Math.min(100, Math.round(20f + 40f * amount));
	}

	// ---------------------------------------------------------------------------------------------
	// Hours and days

	/**
	 * The current hour of day (0-23) at the stored location, from its UTC offset; the device's
	 * hour when the location has no offset.
	 */
	public static int getHourOfDay(int locationIndex) {
		String timeZone = "";
		// A missing list or an index out of range leaves timeZone empty, which falls back to the
		// device hour.
		try {
			timeZone = MyLocation.locations.getLocation(locationIndex).timeZone;
		} catch (Exception e) {
			// no such location
		}
		if (isEmpty(timeZone))
			return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		return TimeZoneHelper.calendarForTimeZone(timeZone).get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * The index, in the hours of day 0, of the entry the current hour at the location falls in:
	 * the last entry that starts at or before now, counting hours past midnight as the next day.
	 * An hour up to 6 hours before the first entry (a forecast starts at most that far ahead), or no
	 * hours, gives 0.
	 */
	public static int findHourIndex(WeatherData weather, int locationIndex) {
		if (weather == null || weather.getFirstDay() == null || weather.getFirstDay().hours.isEmpty())
			return 0;
		return findHourIndex(weather.getFirstDay(), getHourOfDay(locationIndex));
	}

	/**
	 * Shared by findHourIndex and getPressureTrend. day must have at least one hour.
	 */
	static int findHourIndex(DayForecast day, int hourNow) {
		int firstHour = day.getHour(0).hourOfDay;
		int now = hourNow;
		// An hour before the first entry is either just before the forecast starts (up to 6 h,
		// giving entry 0) or past midnight. For example, first 21 and now 2 give now 26.
		if (now < firstHour) {
			if (firstHour - now <= 6)
				return 0;
			now += 24;
		}
		// Stays 0 when even the first entry is later than now.
		int index = 0;
		int previous = firstHour;
		int offset = 0;
		for (int i = 0; i < day.hours.size(); i++) {
			int hour = day.getHour(i).hourOfDay;
			// A drop in hour means the entries wrapped past midnight. The offset keeps them
			// increasing.
			if (hour < previous)
				offset += 24;
			previous = hour;
			// For example, hours 21, 0, 3 with now 26: 21 and 24 are not later, 27 is, so the
			// index is 1.
			if (hour + offset > now)
				break;
			index = i;
		}
		return index;
	}

	/** The Calendar day of week (Sunday 1 .. Saturday 7) of the date. */
	public static int getDayOfWeek(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	/** The Calendar day of week of a "yyMMdd" date; today's when the text is not such a date. */
	public static int getDayOfWeekFromDate(String yyMMdd) {
		try {
			// Locale.US keeps parsing independent of the device language. Any failure, null
			// included, gives today.
			return getDayOfWeek(new SimpleDateFormat("yyMMdd", Locale.US).parse(yyMMdd));
		} catch (Exception e) {
			return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		}
	}

	/** The short name of the Calendar day of week in the device language, e.g. "Mon"; "" out of range. */
	public static String getDayNameForOffset(int dayOfWeek) {
		// The weekday arrays have an unused entry 0 and Sunday at 1, so Calendar.DAY_OF_WEEK
		// indexes them directly.
		String[] names = new DateFormatSymbols().getShortWeekdays();
		return dayOfWeek >= 1 && dayOfWeek <= 7 ? names[dayOfWeek] : "";
	}

	/** The full name of the Calendar day of week in the app's language, e.g. "Monday"; "" out of range. */
	public static String getMonthName(Context context, int dayOfWeek) {
		// Uses the app's configured locale when there is a context, else the default locale.
		Locale locale = context == null ? Locale.getDefault() : context.getResources().getConfiguration().locale;
		String[] names = new DateFormatSymbols(locale).getWeekdays();
		return dayOfWeek >= 1 && dayOfWeek <= 7 ? names[dayOfWeek] : "";
	}

	// ---------------------------------------------------------------------------------------------
	// Conditions

	/** The condition label of the current conditions, day or night. */
	public static String getCurrentCondition(WeatherData weather, boolean night) {
		CurrentConditions current = weather == null ? null : weather.getCurrentConditions();
		return conditionLabel(current == null ? null : current.condition, night);
	}

	/** The condition label of a forecast day, day or night. */
	public static String getDayCondition(DailyForecast day, boolean night) {
		return conditionLabel(day == null ? null : day.condition, night);
	}

	/** The condition label of a forecast hour, day or night. */
	public static String getHourCondition(HourlyForecast hour, boolean night) {
		return conditionLabel(hour == null ? null : hour.condition, night);
	}

	private static String conditionLabel(WeatherCondition condition, boolean night) {
		return WeatherFormatter.getConditionLabel(AppRegistry.getAppInterface().getContext(), condition, night);
	}

	/**
	 * How the pressure goes from the hour of day 0 that holds hourOfDay to three entries later: 1
	 * rising, -1 falling (by more than 1 hPa), 0 steady or unknown.
	 */
	public static int getPressureTrend(WeatherData weather, int hourOfDay) {
		if (weather == null || weather.getFirstDay() == null || weather.getFirstDay().hours.isEmpty())
			return 0;
		DayForecast day = weather.getFirstDay();
		// Matched like findHourIndex, with the same midnight wrap.
		int from = findHourIndex(day, hourOfDay);
		// Clamped to the last entry. When from is the last entry, to equals from and the trend is
		// 0.
		int to = Math.min(from + 3, day.hours.size() - 1);
		float now = parseFloatOrDefault(day.getHour(from).pressure, Float.NaN);
		float later = parseFloatOrDefault(day.getHour(to).pressure, Float.NaN);
		// A change of 1 hPa or less, or a missing pressure on either side, counts as steady.
		if (Float.isNaN(now) || Float.isNaN(later) || Math.abs(later - now) <= 1f)
			return 0;
		return later > now ? 1 : -1;
	}

	// ---------------------------------------------------------------------------------------------
	// Temperatures

	/** The Celsius temperature in the unit shown, rounded; -1000 (no value) stays -1000. */
	public static int convertTemperature(float celsius, boolean inCelsius) {
		// Compared exactly, so only -1000 itself is treated as missing; -999.5 converts normally.
		if (celsius == NO_TEMPERATURE)
			return (int) NO_TEMPERATURE;
		// For example, 21 °C in Fahrenheit is 21 * 9 / 5 + 32 = 69.8, shown as 70.
		return Math.round(inCelsius ? celsius : celsius * 9f / 5f + 32f);
	}

	/**
	 * The Celsius temperature as shown, e.g. "21°", or "21°C" with the unit; "--" for -1000 (no
	 * value).
	 */
	public static String formatTemperature(float celsius, boolean inCelsius, boolean withUnit) {
		if (celsius == NO_TEMPERATURE)
			return "--";
		return convertTemperature(celsius, inCelsius) + "\u00b0" + (withUnit ? (inCelsius ? "C" : "F") : "");
	}

	/** A Celsius temperature given as text, shown with the unit, e.g. "21°C"; the text itself when it is no number. */
	public static String formatTempWithUnit(String celsius, boolean inCelsius) {
		float value = parseFloatOrDefault(celsius, Float.NaN);
		return Float.isNaN(value) ? (celsius == null ? "" : celsius) : formatTemperature(value, inCelsius, true);
	}

	/**
	 * The wind chill (Celsius, rounded) for a wind in km/h, when it is cold (at most 10 °C) and
	 * windy (over 4.8 km/h); otherwise the temperature itself.
	 */
	public static String computeWindChill(float celsius, String windKmh) {
		// A missing wind counts as calm, so the temperature comes back unchanged.
		float wind = parseFloatOrDefault(windKmh, 0f);
		// Outside the formula's range (above 10 °C, or at most 4.8 km/h) the rounded temperature
		// is returned.
		if (celsius > 10f || wind <= 4.8f)
			return String.valueOf(Math.round(celsius));
		double v = Math.pow(wind, 0.16);
		// For example, 0 °C at 20 km/h: v ≈ 1.615, 13.12 - 18.36 ≈ -5.2, giving "-5".
		return String.valueOf(Math.round(13.12 + 0.6215 * celsius - 11.37 * v + 0.3965 * celsius * v));
	}

	/** computeWindChill for a temperature given as text; "" when it is no number. */
	public static String formatTemperatureString(String celsius, String windKmh) {
		float value = parseFloatOrDefault(celsius, Float.NaN);
		return Float.isNaN(value) ? "" : computeWindChill(value, windKmh);
	}

	/** The dew point (Celsius, rounded) from the temperature and the relative humidity in %; "" without a humidity. */
	public static String computeDewPoint(float celsius, String humidity) {
		float rh = parseFloatOrDefault(humidity, Float.NaN);
		// The log of 0 is undefined, so a humidity of 0 or below gives "". Values over 100 % are
		// capped at 100.
		if (Float.isNaN(rh) || rh <= 0f)
			return "";
		// Magnus formula
		double gamma = Math.log(Math.min(rh, 100f) / 100.0) + 17.62 * celsius / (243.12 + celsius);
		// For example, 20 °C at 50 %: gamma ≈ -0.693 + 1.339 = 0.646, dew point ≈ 157.1 / 16.97 ≈
		// 9.
		return String.valueOf(Math.round(243.12 * gamma / (17.62 - gamma)));
	}

	/** computeDewPoint for a temperature given as text; "" when it is no number. */
	public static String computeDewPointString(String celsius, String humidity) {
		float value = parseFloatOrDefault(celsius, Float.NaN);
		return Float.isNaN(value) ? "" : computeDewPoint(value, humidity);
	}

	// ---------------------------------------------------------------------------------------------
	// Wind

	/** The 16-point compass name of a direction in degrees, e.g. "225" gives "SW"; "" when it is no number. */
	public static String getWindDirectionName(String degrees) {
		float value = parseFloatOrDefault(degrees, Float.NaN);
		if (Float.isNaN(value))
			return "";
		// Negative values and values of 360 and over are first brought into 0-360. The final % 16
		// folds 348.75° and above back to N. For example, 350 gives 15.6, rounded to 16, so N; -45
		// becomes 315, so NW.
		int sector = Math.round(((value % 360f) + 360f) % 360f / 22.5f) % 16;
		return COMPASS[sector];
	}

	/** The Beaufort level (0-12) of a wind speed in km/h; 0 when it is no number. */
	public static int getBeaufortScale(String windKmh) {
		float speed = parseFloatOrDefault(windKmh, 0f);
		// Lower km/h bounds of levels 1 to 12. The level is the number of bounds reached: 25 km/h
		// passes 1, 6, 12 and 20, so level 4. 118 and above give 12.
		float[] limits = { 1f, 6f, 12f, 20f, 29f, 39f, 50f, 62f, 75f, 89f, 103f, 118f };
		int level = 0;
		while (level < limits.length && speed >= limits[level])
			level++;
		return level;
	}

	/**
	 * The wind-direction icon for a direction given in degrees or as a compass name (N, NNE, ...);
	 * the north icon for anything else.
	 */
	public static int getDayWindIcon(String direction) {
		String text = direction == null ? "" : direction.trim();
		// Compass names match case-insensitively and become degrees, e.g. "SW" (index 10) gives
		// "225.0". Any other text is passed on as degrees.
		for (int i = 0; i < COMPASS.length; i++)
			if (COMPASS[i].equalsIgnoreCase(text))
				return WindDirectionIcon.getWindIcon(String.valueOf(i * 22.5f));
		return WindDirectionIcon.getWindIcon(text);
	}

	/**
	 * A wind text "<km/h> kmph <rest>" (or a bare km/h number) in the unit shown, e.g. "18 kmph NW"
	 * gives "11 mph NW". With withRest the rest follows; a rest that is a number is a gust and
	 * gives "11-17 mph". Text that does not start with a number is returned as it is.
	 */
	public static String formatWind(String wind, SpeedUnit unit, boolean withRest) {
		if (wind == null)
			return "";
		// Splits at the first "kmph" with its surrounding spaces, e.g. "18 kmph NW" gives "18" and
		// "NW". Text without it stays one part.
		String[] parts = wind.trim().split("\\s+kmph\\s*", 2);
		float speed = parseFloatOrDefault(parts[0], Float.NaN);
		if (Float.isNaN(speed))
			return wind;
		String rest = parts.length > 1 ? parts[1].trim() : "";
		// a value the loader did not set reads "null" once joined into the text
		if (rest.equals("null"))
			rest = "";
		// A numeric rest is read as the gust, e.g. "18 kmph 27" in mph gives "11-17 mph".
		float gust = parseFloatOrDefault(rest, Float.NaN);
		String text = convertSpeed(speed, unit);
		if (withRest && !Float.isNaN(gust))
			text += "-" + convertSpeed(gust, unit);
		text += " " + speedLabel(unit);
		// A non-numeric rest, such as a direction, is added only with withRest. A gust is never
		// repeated after the label.
		if (withRest && Float.isNaN(gust) && rest.length() > 0)
			text += " " + rest;
		return text;
	}

	private static String convertSpeed(float kmh, SpeedUnit unit) {
		// A null unit reads as km/h here and in speedLabel.
		switch (unit == null ? SpeedUnit.kmph : unit) {
			case mps:
				return String.valueOf(Math.round(kmh / 3.6f));
			case mph:
				// For example, 18 / 1.609344 ≈ 11.2, giving "11".
				return String.valueOf(Math.round(kmh / 1.609344f));
			case knots:
				return String.valueOf(Math.round(kmh / 1.852f));
			case beaufort:
				// Uses the level table, e.g. 25 km/h gives "4".
				return String.valueOf(getBeaufortScale(String.valueOf(kmh)));
			default:
				return String.valueOf(Math.round(kmh));
		}
	}

	private static String speedLabel(SpeedUnit unit) {
		switch (unit == null ? SpeedUnit.kmph : unit) {
			case mps:
				return "m/s";
			case mph:
				return "mph";
			case knots:
				return "kn";
			case beaufort:
				return "Bft";
			default:
				return "km/h";
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Pressure and precipitation

	/** A pressure number as whole units, e.g. "1013.25" gives "1013"; other text stays as it is. */
	public static String normalizeDecimal(String value) {
		float number = parseFloatOrDefault(value, Float.NaN);
		// Halves round up, e.g. "1013.5" gives "1014". A comma decimal such as "1013,25" parses
		// too.
		return Float.isNaN(number) ? value : String.valueOf(Math.round(number));
	}

	/** A pressure in hPa in the unit shown with its label, e.g. "1013" in inHg gives "29.91 inHg"; other text stays as it is. */
	public static String formatPressure(String hPa, PressureUnit unit) {
		float value = parseFloatOrDefault(hPa, Float.NaN);
		if (Float.isNaN(value))
			return hPa == null ? "" : hPa;
		// A null unit reads as mbar. mbar and hPa give the same number.
		switch (unit == null ? PressureUnit.mbar : unit) {
			case atm:
				// Locale.US keeps the dot as decimal separator in every language.
				return String.format(Locale.US, "%.3f atm", value / 1013.25f);
			case bar:
				return String.format(Locale.US, "%.3f bar", value / 1000f);
			case mmhg:
				return Math.round(value * 0.750062f) + " mmHg";
			case inhg:
				// For example, 1013 * 0.02953 ≈ 29.91.
				return String.format(Locale.US, "%.2f inHg", value * 0.0295300f);
			case pa:
				return Math.round(value * 100f) + " Pa";
			case hpa:
				return Math.round(value) + " hPa";
			case kpa:
				return String.format(Locale.US, "%.1f kPa", value / 10f);
			case psi:
				return String.format(Locale.US, "%.2f psi", value * 0.0145038f);
			default:
				return Math.round(value) + " mbar";
		}
	}

	/** A precipitation amount in mm in the unit shown, e.g. "2.5" gives "2.5 mm" or "0.10 in"; missing is 0. */
	public static String formatPrecipitation(String mm, PrecipUnit unit) {
		// A missing or unreadable amount shows as 0, e.g. "0.0 mm".
		float value = parseFloatOrDefault(mm, 0f);
		if (unit == PrecipUnit.in)
			return String.format(Locale.US, "%.2f in", value / 25.4f);
		return String.format(Locale.US, "%.1f mm", value);
	}

	// ---------------------------------------------------------------------------------------------
	// Locations

	/** The name a location is listed under: its display name, else its location name, name or city. */
	public static String getLocationName(LocationData location) {
		if (location == null)
			return "";
		// Blank names are skipped like missing ones. city is the last resort and may itself be
		// blank.
		if (!isEmpty(location.displayName))
			return location.displayName;
		if (!isEmpty(location.locationName))
			return location.locationName;
		if (!isEmpty(location.name))
			return location.name;
		return location.city == null ? "" : location.city;
	}

	// ---------------------------------------------------------------------------------------------

	private static boolean isEmpty(String s) {
		// Whitespace-only text counts as empty.
		return s == null || s.trim().length() == 0;
	}

	private static float parseFloatOrDefault(String s, float defaultValue) {
		try {
			// Commas are read as decimal points. Null or non-numeric text throws here and gives
			// the default.
			return Float.parseFloat(s.trim().replace(',', '.'));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	private static int parseIntOrDefault(String s, int defaultValue) {
		float value = parseFloatOrDefault(s, Float.NaN);
		// Rounds to the nearest whole number, e.g. "40.6" gives 41.
		return Float.isNaN(value) ? defaultValue : Math.round(value);
	}
}
