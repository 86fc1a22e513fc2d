/*
 * Downloads current conditions, a daily forecast and an hourly forecast for a location's
 * coordinates as JSON, and fills one WeatherData from them. getWeather holds a shared static lock,
 * calls loadWeather, then copies the observed time zone back into the LocationData. loadWeather
 * fetches the three feeds in a fixed order (current, daily, hourly) through downloadJson, and
 * parses each feed only when its download produced text. The order matters: the hourly parser
 * seeds its day from the first daily entry, and the last steps copy today's rain chance and fill
 * in a missing high or low from the daily list. Most parse failures are logged or printed and
 * leave partial data rather than failing the whole call.
 */
package com.minolor.weather.provider;

import com.minolor.location.LocationData;
import com.minolor.location.MyLocation;
import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.model.CurrentConditions;
import com.minolor.weather.model.DailyForecast;
import com.minolor.weather.model.DayForecast;
import com.minolor.weather.model.HourlyForecast;
import com.minolor.weather.model.WeatherData;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weather.util.ErrorLogger;
import com.minolor.weather.util.NumberParsing;
import com.minolor.weather.util.TimeZones;
import com.minolor.weather.util.WeatherStreamFetcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so every caller shares the one lock and the same loading path.
 */
public final class WeatherLoader {

    /**
     * getWeather synchronizes on this object, so only one getWeather call per class loader runs
     * the download and parse sequence at a time.
     */
    protected static Object lock = new Object();

    /**
     * Returns whatever loadWeather built, even when copying the time zone fails afterwards. It can
     * be null when loadWeather fails before creating its WeatherData; the dereference on the next
     * step then throws, and that exception is only logged.
     */
    public static WeatherData getWeather(LocationData currentLocation, boolean forceRefresh) {
        WeatherData weatherData = null;
        synchronized (lock) {
            AppRegistry.getAppInterface().log("[wea] >> " + currentLocation.name + " / " + currentLocation.id);

            try {
                // The null passed in is only the starting value: loadWeather overwrites it with a
                // fresh WeatherData once the URL prefix is built.
                weatherData = loadWeather(weatherData, currentLocation, forceRefresh);
                // The time zone comes from the observation's local timestamp suffix, so this needs
                // the current-conditions feed to have parsed. If it did not, this step throws, and
                // the location's time zone fields stay as they were.
                currentLocation.timeZone = weatherData.getCurrentConditions().timeZone;
                AppRegistry.getAppInterface().log("[wea] timezone set to " + currentLocation.timeZone);
                currentLocation.displayTimeZone = currentLocation.timeZone;
                // The name is cleared because only an offset string is known here, not a zone
                // name.
                currentLocation.timeZoneName = "";
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }

            return weatherData;
        }
    }

    private static WeatherData loadWeather(WeatherData weatherData, LocationData currentLocation, boolean forceRefresh) {
        try {
            // Coordinates are turned into text with any comma changed to a dot, so a locale that
            // prints decimal commas still gives a valid path, for example "52,5" becomes "52.5".
            String urlPrefix = "http://api.weather.com/v1/geocode/" + currentLocation.latitude.toString().replace(",", ".") + "/" + currentLocation.longitude.toString().replace(",", ".");
            weatherData = new WeatherData();

            //Current
            String urlString = urlPrefix + WundergroundUrls.CURRENT_PATH;
            // The last argument picks the cache file suffix: "c" for current conditions, "f" for
            // the daily forecast and "h" for the hourly forecast.
            StringBuilder json = downloadJson(new URL(urlString.replace(" ", "%20")), currentLocation, forceRefresh, "c");

            if (json != null) {
                JSONObject observation = new JSONObject(json.toString());
                try {
                    observation = observation.getJSONObject("observation");
                    weatherData.setCurrent(new CurrentConditions());
                    CurrentConditions currentConditions = weatherData.getCurrentConditions();
                    // These fields are blanked before parsing. If a later read throws a
                    // JSONException, the fields not yet reached hold an empty string instead of
                    // being left unset.
                    currentConditions.stationName = "";
                    currentConditions.stationCity = "";
                    currentConditions.stationCountry = "";
                    currentConditions.dewPoint = "";
                    currentConditions.uvIndex = "";
                    currentConditions.windGust = "";
                    currentConditions.pressureTrend = "";
                    currentConditions.heatIndex = "";

                    currentConditions.date = formatDate(observation.getString("obs_time_local"));
                    currentConditions.sunrise = Calendar.getInstance();
                    currentConditions.sunrise.setTimeInMillis(parseTimeMillis(observation.getString("sunrise")));
                    currentConditions.sunset = Calendar.getInstance();
                    currentConditions.sunset.setTimeInMillis(parseTimeMillis(observation.getString("sunset")));

                    currentConditions.conditionText = observation.getString("phrase_32char");
                    currentConditions.iconCode = observation.getString("icon_code");
                    currentConditions.condition = WeatherConditionMapper.fromCode(getStringOrDefault(observation, "icon_code", ""));
                    currentConditions.timeZone = parseTimeZone(observation.getString("obs_time_local"));

                    currentConditions.windDegrees = getStringOrDefault(observation, "wdir", "");
                    currentConditions.windDirection = getStringOrDefault(observation, "wdir_cardinal", "");
                    currentConditions.uvIndex = getStringOrDefault(observation, "uv_index", "");
                    JSONObject metric = observation.getJSONObject("metric");

                    currentConditions.windSpeed = getStringOrDefault(metric, "wspd", "");
                    // Built from the two values above, for example "12 kmph NE". It reads "0 kmph"
                    // only if the feed itself says 0, because a missing speed gives an empty
                    // prefix.
                    currentConditions.windDescription = currentConditions.windSpeed + " kmph " + currentConditions.windDirection;

                    currentConditions.windGust = getStringOrDefault(metric, "gust", "");
                    currentConditions.pressure = getStringOrDefault(metric, "mslp", "");
                    currentConditions.humidity = getStringOrDefault(metric, "rh", "");
                    // The cast truncates toward zero, so "-3.7" becomes -3 and "21.9" becomes 21.
                    // A missing key gives "0". A non-numeric value throws NumberFormatException,
                    // which skips this catch and ends loadWeather at its outer handler.
                    currentConditions.temperature = (int) Double.parseDouble(getStringOrDefault(metric, "temp", "0"));
                    currentConditions.visibility = getStringOrDefault(metric, "vis", "");

                    currentConditions.feelsLike = getStringOrDefault(metric, "feels_like", "");
                    currentConditions.dewPoint = getStringOrDefault(metric, "dewpt", "");
                    currentConditions.precipitation24h = getStringOrDefault(metric, "precip_24hour", "");

                } catch (JSONException e) {
                    AppRegistry.getAppInterface().log(e.toString());
                }
            }

            //Daily
            urlString = urlPrefix + WundergroundUrls.DAILY_FORECAST_PATH;
            json = downloadJson(new URL(urlString.replace(" ", "%20")), currentLocation, forceRefresh, "f");

            if (json != null) {
                JSONObject forecast = new JSONObject(json.toString());
                parseDailyForecasts(weatherData, forecast);
            }

            //Hourly
            urlString = urlPrefix + WundergroundUrls.HOURLY_FORECAST_PATH;
            json = downloadJson(new URL(urlString.replace(" ", "%20")), currentLocation, forceRefresh, "h");

            if (json != null) {
                JSONObject forecast = new JSONObject(json.toString());
                parseHourlyForecasts(weatherData, forecast);
            }

            // the current precipitation chance is taken from today's forecast
            try {
                // getFirstDailyForecast() is today's
                // forecast. Its chance comes from the "pop" of its day or night part. With no
                // daily data, this throws and is only printed.
                weatherData.getCurrentConditions().precipitationChance = weatherData.getFirstDailyForecast().precipitationChance;
               } catch (Exception e) {
                e.printStackTrace();
            }
            //check temperatures for -1000 value, use the next days temp difference for completion

            try {
	            // The daily list is filled at this point, so index 0 is today's entry. The whole
	            // block runs after parseDayPart, which already handled the -1000 marker on its
	            // own.
	            float hi = weatherData.getDailyForecast(0).maxTemperature;
	            float lo = weatherData.getDailyForecast(0).minTemperature;
	            float diff;
	            if (hi <= -1000 || lo <= -1000) {
	                // Tomorrow's spread stands in for today's. For example, with today's high
	                // missing, today's low at 4 and tomorrow at 12/5, diff is 7 and today's high
	                // becomes 11. If index 1 does not exist, the exception fires before any
	                // assignment, so today's values stay as they were.
	                diff = weatherData.getDailyForecast(1).maxTemperature - weatherData.getDailyForecast(1).minTemperature;
	                if (hi <= -1000) {
	                    weatherData.getDailyForecast(0).maxTemperature = lo + diff;
	                } else {
	                    weatherData.getDailyForecast(0).minTemperature = hi - diff;
	                }
	            }
            } catch (Exception e) {
            	e.printStackTrace();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        return weatherData;
    }


    /**
     * Takes every character after position 19, the length of "yyyy-MM-ddTHH:mm:ss", so the
     * trailing offset such as "+0200" is what is normalized. A string shorter than 19 characters
     * throws, and "00" is used instead. A string of exactly 19 characters yields an empty offset.
     */
    private static String parseTimeZone(String timeZone) {
        String offset = "00";
        try {
            offset = timeZone.substring(19, timeZone.length());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return TimeZones.normalizeOffset(offset);
    }

    /**
     * Returns defaultValue when the key is missing or holds the text "null". Any other value,
     * including an empty string, is returned as is.
     */
    private static String getStringOrDefault(JSONObject json, String key, String defaultValue) {
        try {
            // getString is called twice: once for the "null" test and once for the value. A
            // missing key throws on the first call, so the default is kept.
            if (!json.getString(key).equals("null")) {
                defaultValue = json.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }


    private static StringBuilder downloadJson(URL url, LocationData ld, boolean forceRefresh, String extension) {
        StringBuilder json = new StringBuilder();
        InputStreamReader reader = null;
        try {
            // The location's list index and code are handed to the fetcher together with a cache
            // path of the form appDir/code.wunf_extension. Each location and feed therefore gets
            // its own file.
            int index = MyLocation.indexOfLocation(ld);
            InputStream in = WeatherStreamFetcher.fetchStream(url, ld.code, index, AppRegistry.getAppInterface().getAppDirectoryPath() + "/" + ld.code + ".wunf_" + extension, forceRefresh);
            // A null stream from the fetcher means no data. The null return tells loadWeather to
            // skip parsing this feed; it is not an empty JSON text.
            if (in == null)
                return null;
            // The reader decodes with the platform default charset. Text is read in 128K-character
            // chunks and appended until end of stream.
            reader = new InputStreamReader(in);
            int read;
            char[] chars = new char[1024 * 128];
            while ((read = reader.read(chars)) != -1)
                json.append(chars, 0, read);

        } catch (MalformedURLException e) {
            AppRegistry.getAppInterface().log("[wea] Error processing autocomplete request");
            // Both handled I/O failures return null, like a missing stream, so the caller treats
            // them all the same way. Other runtime exceptions leave this method and reach
            // loadWeather's outer catch.
            json = null;

        } catch (IOException e) {
            AppRegistry.getAppInterface().log("[wea] Error connecting to autocomplete request");
            json = null;
        } finally {
            // The reader and its stream are closed after a whole read and after a failed one.
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException ignored) {
            }
        }
        return json;
    }

    /**
     * Each daily entry is appended to the daily list, so getLastDailyForecast() right after the add is the
     * entry just created. A JSONException stops the loop, but entries already added are kept.
     */
    private static void parseDailyForecasts(WeatherData weatherData, JSONObject forecast) {
        try {
            JSONArray forecasts = forecast.getJSONArray("forecasts");


            for (int i = 0; i < forecasts.length(); i++) {
                JSONObject dayForecast = forecasts.getJSONObject(i);
                weatherData.getDailyForecasts().add(new DailyForecast());
                DailyForecast day = weatherData.getLastDailyForecast();
                // A missing or "null" temperature reaches parseFloatOrDefault as an empty string.
                // The -1000 checks in parseDayPart and loadWeather treat that value as a missing
                // reading.
                day.maxTemperature = NumberParsing.parseFloatOrDefault(getStringOrDefault(dayForecast, "max_temp", ""));
                day.minTemperature = NumberParsing.parseFloatOrDefault(getStringOrDefault(dayForecast, "min_temp", ""));
                
                Calendar c = Calendar.getInstance();
            	c.setTimeInMillis(parseTimeMillis(getStringOrDefault(dayForecast, "fcst_valid_local", "")));
                day.date = formatDate(getStringOrDefault(dayForecast, "fcst_valid_local", ""));
                // The weekday comes from a Calendar set to the forecast's local date and time, so
                // it follows that string, not the device's current day.
                day.dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                day.dayName = WeatherUtilities.getDayNameForOffset(day.dayOfWeek);
                day.dayLabel = day.dayName;
                
                day.sunrise = Calendar.getInstance();
                day.sunrise.setTimeInMillis(parseTimeMillis(getStringOrDefault(dayForecast, "sunrise", "")));
                day.sunset = Calendar.getInstance();
                day.sunset.setTimeInMillis(parseTimeMillis(getStringOrDefault(dayForecast, "sunset", "")));
                day.moonrise = Calendar.getInstance();
                // A failed moonrise or moonset parse is only printed. The Calendar then keeps the
                // current time it was created with.
                try {
                	if(getStringOrDefault(dayForecast, "moonrise", "")!= "null")
                		day.moonrise.setTimeInMillis(parseTimeMillis(getStringOrDefault(dayForecast, "moonrise", "")));
                } catch (Exception e) {
                	e.printStackTrace();
                }
                day.moonset = Calendar.getInstance();
                try {
                	if(getStringOrDefault(dayForecast, "moonset", "")!= "null")
                		day.moonset.setTimeInMillis(parseTimeMillis(getStringOrDefault(dayForecast, "moonset", "")));
                } catch (Exception e) {
                	e.printStackTrace();
                }
                // Parsing and rejoining normalizes the number, so "2" is stored as "2.0". A
                // missing key gives "0.0". An empty or non-numeric value throws
                // NumberFormatException, which this method's JSONException catch does not handle,
                // so it reaches the caller.
                day.rainAmount = Double.parseDouble(getStringOrDefault(dayForecast, "qpf", "0")) + "";
                day.precipitationAmount = day.rainAmount;
                // Blanked here and set from the part's "pop" only when parseDayPart runs. With
                // neither a day nor a night part, today's chance stays empty.
                day.precipitationChance = "";
                day.snowAmount = Double.parseDouble(getStringOrDefault(dayForecast, "snow_qpf", "0")) + "";
                
                JSONObject dayJson = null;
                JSONObject nightJson = null;
                try {
                	dayJson = dayForecast.getJSONObject("day");
                } catch (JSONException e) {
                	e.printStackTrace();
                }
                try {
                	nightJson = dayForecast.getJSONObject("night");
                } catch (JSONException e) {
                	e.printStackTrace();
                }

                // The day part is preferred. The night part supplies condition, wind, humidity and
                // rain chance only when the day part could not be read.
                if (dayJson != null) {
                	parseDayPart(day, dayJson);
                } else {
                	if(nightJson != null)
                		parseDayPart(day, nightJson);
                }
            }
        } catch (JSONException e) {
            AppRegistry.getAppInterface().log(e.toString());
        }
    }


    private static void parseDayPart(DailyForecast day, JSONObject forecast) {
        day.conditionText = getStringOrDefault(forecast, "phrase_32char", "");
        day.iconCode = getStringOrDefault(forecast, "icon_code", "");
        day.condition = WeatherConditionMapper.fromCode(getStringOrDefault(forecast, "icon_code", ""));

        day.windSpeed = getStringOrDefault(forecast, "wspd", "");
        day.windDegrees = getStringOrDefault(forecast, "wdir", "");
        day.windDirection = getStringOrDefault(forecast, "wdir_cardinal", "");
        day.windGust = "";

        day.humidity = getStringOrDefault(forecast, "rh", "");
        float temp;
       
        // The -1000 marker means that side is missing, so the other side stands alone. With both
        // present the mean is used, for example max 20 and min 10 give 15. With both missing, the
        // mean of the markers is used as is.
        if (day.maxTemperature == -1000) {
        	temp = day.minTemperature;
        } else if (day.minTemperature == -1000) {
        	temp = day.maxTemperature;
        } else {
	        temp = (day.maxTemperature + day.minTemperature) / 2.0f;
        }
        
        // Both derived values use the one temperature chosen above together with this part's
        // humidity or wind speed, not a measured dew point or feels-like value.
        day.dewPoint = WeatherUtilities.computeDewPoint(temp, day.humidity);
        day.feelsLike = WeatherUtilities.computeWindChill(temp, day.windSpeed);

        day.uvIndex = getStringOrDefault(forecast, "uv_index", "");
        day.precipitationChance = getStringOrDefault(forecast, "pop", "");
        day.moonPhase = "";
        day.moonIllumination = "";
    }


    // parses a local timestamp (yyyy-MM-ddTHH:mm...), seconds are ignored; a missing or null time
    // (no sunrise or sunset in a polar night or day) gives now
    private static long parseTimeMillis(String time) {
        Calendar c = Calendar.getInstance();
        // Shorter than "yyyy-MM-ddTHH:mm" (16 characters), including the empty string that
        // getStringOrDefault returns for a missing key, the current time is returned.
        if (time.length() < 16)
            return c.getTimeInMillis();
        c.set(Calendar.YEAR, Integer.parseInt(time.substring(0, 4)));
        // Calendar months start at 0, so "07" is stored as 6.
        c.set(Calendar.MONTH, Integer.parseInt(time.substring(5, 7)) - 1);
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(time.substring(8, 10)));
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(11, 13)));
        c.set(Calendar.MINUTE, Integer.parseInt(time.substring(14, 16)));
        // Any fields not set here, such as the time zone, come from Calendar.getInstance(), so the
        // text is read as a device-local time and any offset suffix is ignored. Non-digits at the
        // fixed positions throw NumberFormatException.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static void parseHourlyForecasts(WeatherData weatherData, JSONObject forecast) {
        try {
            JSONArray forecasts = forecast.getJSONArray("forecasts");

            for (int i = 0; i < forecasts.length(); i++) {
                JSONObject hourForecast = forecasts.getJSONObject(i);
                // All hours go into the last existing DayForecast, or into a single new one. The
                // entries are not split when the local date changes.
                DayForecast day = weatherData.getLastDay();
                if (day == null) {
                    weatherData.getDays().add(new DayForecast());
                    day = weatherData.getLastDay();
                    // The new day copies its weekday, date and label from the first daily entry.
                    // This is why loadWeather parses the daily feed before the hourly one.
                    DailyForecast dailyForecast = weatherData.getFirstDailyForecast();
                    day.dayOfWeek = dailyForecast.dayOfWeek;
                    day.startDayOfWeek = dailyForecast.dayOfWeek;
                    day.date = dailyForecast.date;
                    day.dayName = dailyForecast.dayLabel;
                    day.startDayName = dailyForecast.dayLabel;
                }
                HourlyForecast hour = new HourlyForecast();
                day.hours.add(hour);

                try {
                    // Characters 11 to 13 of the local timestamp are the hour, so "…T14:00" gives
                    // 14. Only a NumberFormatException maps to 0. A timestamp shorter than 13
                    // characters throws from substring and ends the loop at the caller's catch.
                    hour.hourOfDay = Integer.parseInt(getStringOrDefault(hourForecast, "fcst_valid_local", "").substring(11, 13));
                } catch (NumberFormatException e) {
                    hour.hourOfDay = 0;
                }
                hour.displayHour = hour.hourOfDay;
                hour.conditionText = getStringOrDefault(hourForecast, "phrase_32char", "");
                hour.condition = WeatherConditionMapper.fromCode(getStringOrDefault(hourForecast, "icon_code", ""));
                hour.temperature = getStringOrDefault(hourForecast, "temp", "");
                hour.heatIndex = "";
                hour.dewPoint = getStringOrDefault(hourForecast, "dewpt", "");
                hour.feelsLike = getStringOrDefault(hourForecast, "feels_like", "");
                hour.windSpeed = getStringOrDefault(hourForecast, "wspd", "");
                hour.windDirection = getStringOrDefault(hourForecast, "wdir_cardinal", "");
                hour.windDegrees = getStringOrDefault(hourForecast, "wdir", "");
                hour.uvIndex = getStringOrDefault(hourForecast, "uv_index", "");
                hour.humidity = getStringOrDefault(hourForecast, "rh", "");
                hour.rainAmount = getStringOrDefault(hourForecast, "qpf", "");
                hour.precipitationChance = getStringOrDefault(hourForecast, "pop", "");
                hour.snowAmount = getStringOrDefault(hourForecast, "snow_qpf", "");
                hour.pressure = getStringOrDefault(hourForecast, "mslp", "");
                hour.visibility = getStringOrDefault(hourForecast, "vis", "");
                hour.cloudCover = getStringOrDefault(hourForecast, "clds", "");

                hour.iconCode = "";
                hour.windChill = "";
                hour.windGust = "";
                hour.comment = "";
            }
        } catch (JSONException e) {
            AppRegistry.getAppInterface().log(e.toString());
        }
    }

    /**
     * Goes through parseTimeMillis, so a short or missing timestamp gives today's date. The output
     * is six digits, two each for year, month and day.
     */
    private static String formatDate(String localDate) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(parseTimeMillis(localDate));
        return new SimpleDateFormat("yyMMdd").format(c.getTime());
    }
}
