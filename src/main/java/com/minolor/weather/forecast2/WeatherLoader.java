/*
 * Fetches one location's forecast as JSON and turns it into a WeatherData holding current
 * conditions, a list of daily forecasts and a day of hourly forecasts. loadForecast holds a shared
 * lock and calls requestWeather, which builds the URL and hands it to readUrl to get the whole
 * response text; parseResponse then fills current conditions from "cc", the time-zone offset from
 * "location", and runs parseDaily before parseHourly. parseDaily must go first because parseHourly
 * seeds its day from the first daily forecast. Two statics carry state across entries:
 * sunTimesLoaded, reset on each parse, and lastVisibility, never reset. JSON section errors are
 * logged and parsing goes on, while a failed fetch gives null.
 */
package com.minolor.weather.forecast2;

import com.minolor.location.LocationRecord;
import com.minolor.location.MyLocation;
import com.minolor.weather.WeatherCondition;
import com.minolor.weather.WeatherFormatter;
import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.model.CurrentConditions;
import com.minolor.weather.model.DailyForecast;
import com.minolor.weather.model.HourlyForecast;
import com.minolor.weather.model.WeatherData;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weather.util.ErrorLogger;
import com.minolor.weather.util.NumberParsing;
import com.minolor.weather.util.TimeZones;
import com.minolor.weather.util.WeatherStreamFetcher;

import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches and parses forecasts from the forecast server.
 */
public final class WeatherLoader {

    /**
     * Only loadForecast synchronizes on this object here, so calls through it fetch and parse one
     * at a time and never interleave writes to the static fields below.
     */
    protected static Object lock = new Object();

    /**
     * Reset to false at the start of each parse and set to true after the first daily entry copies
     * its sun and moon times into the current conditions, so later days never overwrite them.
     */
    static boolean sunTimesLoaded = false;

    /**
     * Visibility of the most recent hourly entry with a value. It is static and never reset, so a
     * first hour with an empty value takes whatever the previous parse left, or "" on the very
     * first parse.
     */
    private static String lastVisibility = "";

    /**
     * Receives an integer quotient, so it prints whole numbers, e.g. 12500 metres gives 12 and
     * "12".
     */
    private static DecimalFormat visibilityFormat = new DecimalFormat("#.#");

    /**
     * Reads the two characters after the date, the hour in the same layout parseResponse and
     * parseDateMillis use. A short, null or non-numeric input gives 0 instead of an error.
     */
    private static int parseHour(String s) {
        int hour = 0;

        try {
            hour = Integer.parseInt(s.substring(11, 13));
        }
        catch (Exception e) {

        }

        return hour;
    }



        /**
         * Public entry point. It returns null when the stream can't be opened or read, or when an
         * exception escapes parsing, because requestWeather starts from a null WeatherData and
         * keeps it on those paths.
         */
        public static WeatherData loadForecast(LocationRecord location, boolean forceRefresh) {

            WeatherData wd = null;

            synchronized (lock) {

                AppRegistry.getAppInterface().log("[wea] >>" + location.name + "/" + location.id);
                try {
                    wd = requestWeather( null, location, forceRefresh);
                } catch (Exception e) {
                    ErrorLogger.logException( e );

                }


            }

            return wd;
        }

        /**
         * Returns the wd it was given, null when called from loadForecast, unless a response was
         * read and parsed; any exception while building the URL, reading or parsing is logged and
         * the wd passed in is returned.
         */
        private static WeatherData requestWeather(WeatherData wd, LocationRecord location, boolean forceRefresh) {

            String url_lat, url_lon;

            try {

                // Coordinates whose text form uses a comma as decimal separator are changed to a
                // dot, e.g. "52,5" becomes "52.5", so the query always carries dot decimals.
                url_lat = location.latitude.toString().replace( ",", "." );
                url_lon = location.longitude.toString().replace( ",", "." );
                String sUrl = "http://forecast.example/?lat="+url_lat+"&lon="+url_lon+ ApiConfig.QUERY_SUFFIX;

                // Spaces, which URL would otherwise keep raw, are encoded as %20 before the URL is
                // built.
                URL url = new URL( sUrl.replace( " ", "%20" ) );

                StringBuilder dataFromURL = WeatherLoader.readUrl( url, location, forceRefresh );
                // Null here means readUrl could not open or read the stream, so parsing is
                // skipped.
                if (dataFromURL != null) {
                    wd = parseResponse( dataFromURL, location );
                }
            }
            catch (Exception e){
                ErrorLogger.logException( e );
            }

            return wd;
        }

    /**
     * Returns the WeatherData it filled, which may be partly filled: a JSONException in the "cc"
     * or "location" section is logged and the next section still runs. Other exceptions, such as
     * NumberFormatException or StringIndexOutOfBoundsException from a short "dt", leave the method
     * and reach requestWeather.
     */
    private static WeatherData parseResponse( StringBuilder dataFromURL, LocationRecord location ) {

        WeatherData wd = new WeatherData();

        try {

            // The whole text must be one JSON object. If it isn't, the outer catch logs it and an
            // empty WeatherData is returned.
            JSONObject data = new JSONObject( dataFromURL.toString() );

            // Must happen before parseDaily so that the first daily entry of this response, not of
            // an earlier one, supplies the current sun and moon times.
            sunTimesLoaded = false;


            //current data
            try {
                JSONObject jcc = data.getJSONObject( "cc" );

                wd.setCurrent( new CurrentConditions() );
                CurrentConditions cc = wd.getCurrentConditions();

                // The station text also serves as station name and place name.
                cc.station = jcc.getString( "station" );
                cc.stationName = cc.station;
                cc.placeName = cc.station;


                // Blank starting values. uvIndex, cloudCover and dewPoint are set again below,
                // while rainAmount and snowAmount stay empty.
                cc.dewPoint = "";
                cc.uvIndex = "";
                cc.cloudCover = "";
                cc.rainAmount = "";
                cc.snowAmount = "";


                //time
                String ts = jcc.getString( "dt" );
                // calObs is built field by field from "dt" in the default time zone with seconds
                // and milliseconds zeroed; cur then takes the same instant.
                Calendar cur = Calendar.getInstance();
                Calendar calObs = Calendar.getInstance();
                calObs.set( Calendar.YEAR, Integer.parseInt( ts.substring( 0, 4 ) ) );
                // For example "07" becomes 6, Calendar's July.
                calObs.set( Calendar.MONTH, Integer.parseInt( ts.substring( 5, 7 ) ) - 1 ); //month base with base of zero
                calObs.set( Calendar.DATE, Integer.parseInt( ts.substring( 8, 10 ) ) ); //day of month
                calObs.set( Calendar.HOUR_OF_DAY, Integer.parseInt( ts.substring( 11, 13 ) ) );
                calObs.set( Calendar.MINUTE, Integer.parseInt( ts.substring( 14, 16 ) ) );
                calObs.set( Calendar.SECOND, 0 );
                calObs.set( Calendar.MILLISECOND, 0 );
                cur.setTimeInMillis( calObs.getTimeInMillis() );

                // Keeps only two-digit year, month and day; the observation time is not stored.
                cc.observationDate = new SimpleDateFormat( "yyMMdd" ).format( cur.getTime() );

                // Cleared here and filled by parseDaily from the first daily entry.
                cc.sunrise = null;
                cc.sunset = null;
                cc.moonrise = null;
                cc.moonset = null;

                //condition
                if (!getStringOrDefault( jcc, "pw","" ).equals( "" )) {
                    // The numeric "pw" code is tried first. When it is missing, empty, the text
                    // "null", or maps to UNAVAILABLE, the short text code in "s" decides instead.
                    cc.condition = ConditionCodes.conditionFromNumber(
                            getStringOrDefault( jcc, "pw","" )
                    );
                    if (cc.condition == WeatherCondition.UNAVAILABLE)
                        cc.condition = ConditionCodes.conditionFromCode(
                                getStringOrDefault( jcc, "s","" )
                        ); //short text condition code
                }
                else
                    cc.condition = ConditionCodes.conditionFromCode(
                            getStringOrDefault( jcc, "s","" )
                    ); //short text condition code


                //temperature
                cc.temperature = Double.valueOf( getStringOrDefault( jcc, "t","0" ) ).intValue(); //temp in C
                // The integer temperature above truncates toward zero, so "-3.7" gives -3, while
                // the Fahrenheit value is kept as the raw string.
                cc.temperatureF = getStringOrDefault( jcc, "tf","0" ); //temp in F

                //precipitation
                cc.precipitationAmount = getStringOrDefault( jcc, "pr","0" );
                // Snow depth is always "0" for current conditions.
                cc.snowDepth = "0";
                cc.uvIndex = getStringOrDefault( jcc, "uv","0" ); //UV index

                //wind
                try {
                    // The wind speed passes through Float and back to text, so "12" becomes
                    // "12.0". Text that isn't a number gives "0".
                    cc.windSpeed = "" + Float.valueOf( getStringOrDefault( jcc, "ws","0" ) );
                }
                catch ( NumberFormatException e ) {
                    cc.windSpeed = "0";
                }
                cc.windDirection = getStringOrDefault( jcc, "wn","" ); //direction
                cc.windDegrees = getStringOrDefault( jcc, "wd","0" ); //degrees
                // For example "12.0 kmph " followed by the raw "wn" text.
                cc.windDescription = cc.windSpeed.concat( " kmph " ).concat( cc.windDirection );

                //entire cloud cover
                cc.cloudCover = "0"; //percents

                //humidity
                cc.humidity = getStringOrDefault( jcc, "rh","0" ); //in percents
                cc.dewPoint = WeatherUtilities.computeDewPoint( cc.temperature, cc.humidity );
                // Uses the truncated integer temperature and the wind-speed text produced above.
                cc.feelsLike = WeatherUtilities.computeWindChill( cc.temperature, cc.windSpeed );

                // Falls back to "1010" when "p" is absent.
                cc.pressure = getStringOrDefault( jcc, "p","1010" ); //pressure

                //visibility
                try {
                    // Metres to whole kilometres by integer division, e.g. "8500" gives "8" and
                    // "999" gives "0". A missing "v" gives "1", and a decimal like "8500.0" fails
                    // to parse and also gives "1".
                    cc.visibility = "" + Integer.parseInt( getStringOrDefault( jcc, "v","1000" ) ) / 1000;
                } catch ( Exception e ) {
                    cc.visibility = "1";
                }

                //dew point
                cc.dewPoint = getStringOrDefault( jcc, "dp","" ); //in C

                // A condition code starting with n or N, in either case, selects the dark-time
                // label.
                boolean isDarkNow = getStringOrDefault( jcc, "s","" ).toLowerCase().startsWith( "n" );
                cc.conditionText = WeatherFormatter.getConditionLabel(
                        AppRegistry.getAppInterface().getContext()
                        , cc.condition
                        , isDarkNow
                );
                cc.conditionCode = getStringOrDefault( jcc, "s","" );
                // Cleared so that only the "location" section sets the offset.
                cc.timeZoneOffset = "";
            } catch ( JSONException e ) {
                AppRegistry.getAppInterface().log( e.toString() );
            }

            //location
            try {
                JSONObject jcc = data.getJSONObject( "location" );
                // A missing "tzdiff" gives "0" before normalization.
                String jt = getStringOrDefault( jcc, "tzdiff","0" );
                wd.getCurrentConditions().timeZoneOffset = TimeZones.normalizeOffset( jt );

            } catch ( JSONException e ) {
                AppRegistry.getAppInterface().log( e.toString() );
            }

            // Writes into the caller's LocationRecord, so the location object changes as a side
            // effect of loading.
            location.timeZoneOffset = wd.getCurrentConditions().timeZoneOffset;
            location.timeZone = location.timeZoneOffset;
            location.timeZoneId = "";

            // parseDaily must run first: parseHourly reads the first daily forecast, and
            // parseDaily fills the current sun and moon times.
            parseDaily( wd, data );
            parseHourly( wd, data );


        } catch ( JSONException e ) {
            AppRegistry.getAppInterface().log( e.toString() );
        }


        return wd;
    }

    /**
     * Returns defaultValue when the key is missing or getString throws, after printing the stack
     * trace, and also when the value is the text "null". Any other text is returned as it is.
     */
    private static String getStringOrDefault(JSONObject data, String key, String defaultValue) {

        String value = defaultValue;

        try {
            if (!data.getString( key ).equals( "null" ))
                value = data.getString( key );
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * Opens the stream through WeatherStreamFetcher with the location code, the location's index
     * in MyLocation and a per-location file path in the app directory ending in ".forf", passing
     * forceRefresh through. It returns null when no stream is given back, or on a malformed URL or
     * an I/O error, and otherwise returns the full text.
     */
    private static StringBuilder readUrl( URL url, LocationRecord location, boolean forceRefresh ) {

        StringBuilder dataFromURL = new StringBuilder();
        java.io.InputStreamReader dataStreamReader = null;

        try {

            int locationIndex = MyLocation.indexOfLocation( location );

            //open stream handlers for the location
            java.io.InputStream dataStream = WeatherStreamFetcher.fetchStream(
                    url
                    , location.code
                    , locationIndex
                    , AppRegistry.getAppInterface().getAppDirectoryPath() + "/"
                            + location.code + ".forf"
                    , forceRefresh //if it is forced update
            );
            // Returning here still runs the finally block, which finds the reader null and closes
            // nothing.
            if (dataStream == null)
                return null;

            // No charset is given, so the platform default charset decodes the bytes.
            dataStreamReader = new java.io.InputStreamReader( dataStream );

            // Reads 131072 characters at most per call; count starts at 1 only so the loop is
            // entered.
            char[] cbuf = new char[131072];
            int count = 1;

            while (count != -1) {
                count = dataStreamReader.read( cbuf );
                if (count == -1)
                    break;
                dataFromURL.append( cbuf, 0, count );
            }

        }
        catch (java.net.MalformedURLException e) {
            AppRegistry.getAppInterface().log("[wea] Error processing request");
            dataFromURL = null;

        }
        catch (java.io.IOException ioe) {
            AppRegistry.getAppInterface().log("[wea] Error connecting to server");
            dataFromURL = null;
        }
        finally {
            // The reader and its stream are closed after a whole read and after a failed one.
            try {
                if (dataStreamReader != null)
                    dataStreamReader.close();
            }
            catch (java.io.IOException ignored) {
            }
        }

        return dataFromURL;
    }

    //-----------------------------------
    private static Calendar copyDate(Calendar c) {

        // Copies year, month, day, hour and minute onto a fresh Calendar. Seconds and milliseconds
        // keep the current clock's values, and a null input throws.
        Calendar cal = Calendar.getInstance();

        cal.set( Calendar.YEAR, c.get( Calendar.YEAR ) );
        cal.set( Calendar.MONTH, c.get( Calendar.MONTH ) );
        cal.set( Calendar.DATE, c.get( Calendar.DATE ) );
        cal.set( Calendar.HOUR_OF_DAY, c.get( Calendar.HOUR_OF_DAY ) );
        cal.set( Calendar.MINUTE, c.get( Calendar.MINUTE ) );

        return cal;

    }

    //=============================================

    private static Calendar applyTime( Calendar sourceCal, String sourceTimeString) {

        // Builds a Calendar on sourceCal's day with hour from characters 0–1 and minute from
        // characters 3–4, e.g. "06:45" gives 6:45. A part that fails to parse keeps 12, so "6:45"
        // gives 12:12. Blank text gives midnight. Seconds and milliseconds come from the current
        // clock.
        Calendar cal;

        if (!sourceTimeString.trim().equals( "" )) {

            int hour = 12;
            int minute = 12;

            try {
                hour = Integer.parseInt( sourceTimeString.substring( 0, 2 ) );
            } catch ( Exception e ) {
                e.printStackTrace();
            }

            try {
                minute = Integer.parseInt( sourceTimeString.substring( 3, 5 ) );
            } catch ( Exception e ) {
                e.printStackTrace();
            }

            cal = Calendar.getInstance();
            cal.set( Calendar.YEAR, sourceCal.get( Calendar.YEAR ) );
            cal.set( Calendar.MONTH, sourceCal.get( Calendar.MONTH ) );
            cal.set( Calendar.DATE, sourceCal.get( Calendar.DATE ) );
            cal.set( Calendar.HOUR_OF_DAY, hour );
            cal.set( Calendar.MINUTE, minute );

        }
        else {
            cal = Calendar.getInstance();
            cal.set( Calendar.YEAR, sourceCal.get( Calendar.YEAR ) );
            cal.set( Calendar.MONTH, sourceCal.get( Calendar.MONTH ) );
            cal.set( Calendar.DATE, sourceCal.get( Calendar.DATE ) );
            cal.set( Calendar.HOUR_OF_DAY, 0 );
            cal.set( Calendar.MINUTE, 0 );
        }


        return cal;

    }

    /**
     * Each daily entry is appended through getDailyForecasts and then read back with getLastDailyForecast, so the
     * list must grow by exactly one each time round.
     */
    private static void parseDaily( WeatherData wd, JSONObject data ) {

        // A missing "daily" array is logged and leaves no daily entries.
        try {

            JSONArray jdayforecasts = data.getJSONArray( "daily" );
            for (int di = 0; di < jdayforecasts.length(); di++) {

                JSONObject jdf = jdayforecasts.getJSONObject( di );

                //add to the array first
                wd.getDailyForecasts().add( new DailyForecast() );
                DailyForecast df = wd.getLastDailyForecast();

                //time
                Calendar calDate = Calendar.getInstance();
                // An absent "dt" becomes "", whose substring throws
                // StringIndexOutOfBoundsException. That isn't a JSONException, so it leaves
                // parseDaily and parseResponse and makes the whole load return null.
                calDate.setTimeInMillis( parseDateMillis( getStringOrDefault( jdf, "dt","" ) ) );

                String ts = getStringOrDefault( jdf, "dt","" );
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis( parseDateMillis( ts ) );
                df.date = new SimpleDateFormat( "yyMMdd" ).format( c.getTime() );

                // Calendar numbering, 1 for Sunday through 7 for Saturday, is what
                // getDayNameForOffset receives.
                df.dayOfWeek = calDate.get( Calendar.DAY_OF_WEEK );
                df.dayName = WeatherUtilities.getDayNameForOffset( df.dayOfWeek );
                df.dayLabel = df.dayName;


                //temperatures
                df.maxTemperature = NumberParsing.parseFloatOrDefault( getStringOrDefault( jdf, "tx","" ) );
                df.minTemperature = NumberParsing.parseFloatOrDefault( getStringOrDefault( jdf, "tn","" ) );


                //condition
                df.condition = ConditionCodes.conditionFromCode(
                        getStringOrDefault( jdf, "s","" )
                ); //short text condition code

                df.conditionCode = getStringOrDefault( jdf, "s","" );

                //precipitation
                df.precipitationAmount = getStringOrDefault( jdf, "pr","0" );
                // Chance and amount are kept as raw text with "0" as default.
                df.precipitationChance = getStringOrDefault( jdf, "pp","0" );

                //wind
                try {
                    // Same conversion as for current conditions, e.g. "7" gives "7.0".
                    df.windSpeed = "" + Float.valueOf( getStringOrDefault( jdf, "ws","0" ) );
                }
                catch ( NumberFormatException e ) {
                    df.windSpeed = "0";
                }


                df.windDirection = getStringOrDefault( jdf, "wn","" ); //direction
                df.windDegrees = getStringOrDefault( jdf, "wd","0" ); //degrees
                df.windDescription = ""; //wind direction description

                //humidity
                Double minHumidity = Double.parseDouble( getStringOrDefault( jdf, "rn","0" ) );
                Double maxHumidity = Double.parseDouble( getStringOrDefault( jdf, "rx","0" ) );
                // The int cast applies to the sum before integer division, e.g. 60.5 and 81 give
                // 141 and then 70. Non-numeric "rn" or "rx" throws NumberFormatException out of
                // the method.
                df.humidity = ""+(int) ( minHumidity+maxHumidity ) / 2; //percents

                //cloud cover
                Double minCloudCover = Double.parseDouble( getStringOrDefault( jdf, "pn","0" ) );
                Double maxCloudCover = Double.parseDouble( getStringOrDefault( jdf, "px","0" ) );
                // Same averaging as humidity, e.g. "20" and "45" give 65 and then 32.
                df.cloudCover = ""+(int) ( minCloudCover+maxCloudCover ) / 2; //percents

                df.uvIndex = getStringOrDefault( jdf, "uv","0" ); //UV index

                // calDate sits at noon of the entry's day, so only its date is used and the time
                // comes from "sr" or "ss".
                df.sunrise = applyTime( calDate, getStringOrDefault( jdf, "sr","" ) ); //sunrise
                df.sunset = applyTime( calDate, getStringOrDefault( jdf, "ss","" ) ); //sunset

                // Without "mr" the moonrise is copied from the previous day's entry, keeping that
                // day's date. The first entry copies its own sunset instead. Reading index di - 1
                // depends on each iteration adding exactly one entry.
                if (getStringOrDefault( jdf, "mr","" ).equals( "" )) {
                    if (di > 0)
                        df.moonrise = copyDate( wd.getDailyForecast( di - 1 ).moonrise );
                    else
                        df.moonrise = copyDate( df.sunset );
                } else
                    df.moonrise = applyTime( calDate, getStringOrDefault( jdf, "mr","" ) ); //moonrise

                df.moonset = applyTime( calDate, getStringOrDefault( jdf, "ms","" ) ); //moonset

                // On the first entry only. An empty "mr" here gives midnight through applyTime,
                // not the fallback used for the daily moonrise.
                if (!sunTimesLoaded) {
                    wd.getCurrentConditions().sunrise = applyTime( calDate, getStringOrDefault( jdf, "sr","" ) ); //sunrise
                    wd.getCurrentConditions().sunset = applyTime( calDate, getStringOrDefault( jdf, "ss","" ) ); //sunset
                    wd.getCurrentConditions().moonrise = applyTime( calDate, getStringOrDefault( jdf, "mr","" ) ); //moonrise
                    wd.getCurrentConditions().moonset = applyTime( calDate, getStringOrDefault( jdf, "ms","" ) ); //moonset
                    sunTimesLoaded = true;
                }

                // Rain and snow amounts are always "0" for daily entries.
                df.rainAmount = "0";
                df.snowAmount = "0";


                // Daily labels always use the daytime form.
                df.conditionText = WeatherFormatter.getConditionLabel(
                        AppRegistry.getAppInterface().getContext()
                        , df.condition
                        , false
                );

                //compute dew point and wind chill
                float av = ( df.minTemperature+ df.maxTemperature )/2;
                // av is the mean of min and max, e.g. 4 and 11 give 7.5.
                df.dewPoint = WeatherUtilities.computeDewPoint(av, df.humidity ) ;
                df.feelsLike = WeatherUtilities.computeWindChill( av, df.windSpeed ) ;

                df.note = "";

            }

        } catch ( JSONException e ) {
            AppRegistry.getAppInterface().log( e.toString() );
        }

    }


    /**
     * Sets the date from characters 0–3, 5–6 and 8–9 at 12:00:00.000 local time. Inputs shorter
     * than ten characters or with non-digits there throw.
     */
    private static long parseDateMillis(String s) {

        Calendar calObs = Calendar.getInstance();

        calObs.set( Calendar.YEAR, Integer.parseInt( s.substring( 0, 4 ) ) );
        calObs.set( Calendar.MONTH, Integer.parseInt( s.substring( 5, 7 ) ) -1 ); //month base with base of zero
        calObs.set( Calendar.DATE, Integer.parseInt( s.substring( 8, 10 ) ) ); //day of month
        calObs.set( Calendar.HOUR_OF_DAY, 12 );
        calObs.set( Calendar.MINUTE, 0 );
        calObs.set( Calendar.SECOND, 0 );
        calObs.set( Calendar.MILLISECOND, 0 );

        return calObs.getTimeInMillis();
    }

    /**
     * Every hourly entry goes into the day returned by getLastDay. Only when that is null is a
     * DayForecast added and filled from the first daily forecast.
     */
    private static void parseHourly( WeatherData wd, JSONObject data ) {

        try {

            JSONArray jhourforecasts = data.getJSONArray( "hourly" );

            for (int di = 0; di < jhourforecasts.length(); di++) {

                JSONObject jdf = jhourforecasts.getJSONObject( di );

                //add hour to the last day
                com.minolor.weather.model.DayForecast dd = wd.getLastDay();

                if (dd == null) {
                    wd.getDays().add( new com.minolor.weather.model.DayForecast() );
                    dd = wd.getLastDay();

                    DailyForecast df = wd.getFirstDailyForecast();
                    // Both period fields take the day-of-week number (1–7), summary takes the
                    // yyMMdd date, and label and icon take the day label.
                    dd.periodLength = df.dayOfWeek;
                    dd.periodCount = df.dayOfWeek;
                    dd.summary = df.date;
                    dd.label = df.dayLabel;
                    dd.icon = df.dayLabel;

                }


                dd.hours.add( new HourlyForecast() );

                // The entry just added is the last one in the list.
                HourlyForecast hf = dd.hours.get( dd.hours.size() - 1 );


                //local time
                hf.hourOfDay = parseHour( getStringOrDefault( jdf, "dt","" ) );
                hf.localHour = hf.hourOfDay;

                //temperature
                hf.temperature = getStringOrDefault( jdf, "t","0" );
                hf.apparentTemperature = "";

                hf.temperatureF = getStringOrDefault( jdf, "tf","0" );
                hf.condition = ConditionCodes.conditionFromCode(
                        getStringOrDefault( jdf, "s","" )
                ); //short string condition code

                // As with current conditions, a code starting with n or N selects the dark-time
                // label.
                boolean isDarkNow = getStringOrDefault( jdf, "s","" ).toLowerCase().startsWith( "n" );

                hf.conditionText = WeatherFormatter.getConditionLabel(
                        AppRegistry.getAppInterface().getContext()
                        , hf.condition
                        , isDarkNow
                );

                try {
                    hf.windSpeed = "" + Float.valueOf( getStringOrDefault( jdf, "ws","0" ) );
                } catch ( NumberFormatException e ) {
                    hf.windSpeed = "0";
                }

                hf.windDirection = getStringOrDefault( jdf, "wn","" ); //direction
                hf.windDegrees = getStringOrDefault( jdf, "wd","0" ); //degrees
                hf.pressure = getStringOrDefault( jdf, "p","1010" ); //pressure
                hf.precipitationChance = getStringOrDefault( jdf, "pp","0" );
                hf.precipitationAmount = getStringOrDefault( jdf, "pr","0" );
                hf.dewPoint = getStringOrDefault( jdf, "dp","0" ); //dew point
                hf.uvIndex = getStringOrDefault( jdf, "uv","0" ); //UV index
                hf.humidity = getStringOrDefault( jdf, "rh","0" ); //humidity
                // Defaults to "0" when absent, and surrounding spaces are removed before the empty
                // check below.
                hf.visibility = getStringOrDefault( jdf, "v","0" ).trim(); //visibility

                // an empty value repeats the previous hour's visibility
                if (hf.visibility.equals( "" ))
                    hf.visibility = lastVisibility;
                else {
                    // Non-zero metres become whole kilometres, e.g. "12500" gives "12" and "800"
                    // gives "0". A value that isn't an integer, such as "8.5", also gives "0".
                    try {
                        if ( Integer.parseInt( hf.visibility ) != 0 )
                            lastVisibility = visibilityFormat.format(
                                    Integer.parseInt( hf.visibility ) / 1000
                            );
                        else
                            lastVisibility = "0";
                    } catch ( Exception e ) {
                        e.printStackTrace();
                        lastVisibility = "0";
                    }
                }

                // In both branches the stored visibility is lastVisibility, so the raw text never
                // survives.
                hf.visibility = lastVisibility; //visibility

                // These hourly fields are always left empty.
                hf.sightRange = "";
                hf.conditionDescription = "";
                hf.phenomena = "";
                hf.phenomenaAbbreviation = "";
                hf.windDirectionShort = "";
                hf.windGustCaption = "";

            }

        } catch ( JSONException e ) {
            AppRegistry.getAppInterface().log( e.toString() );
        }
    }


}
