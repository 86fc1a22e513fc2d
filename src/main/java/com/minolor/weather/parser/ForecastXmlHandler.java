/*
 * SAX handler that builds WeatherData from the forecast feed in one pass. Each time element
 * records its from and to timestamps. Each temperature element then opens a new HourlyForecast in
 * the last DayForecast, creating one if none exists, and the wind, humidity, pressure, cloudiness,
 * dew point, precipitation and symbol elements that follow fill that open entry, so the feed's
 * element order matters. When the product element closes, the first hour is copied into the
 * current conditions and sun and moon times are fetched through AstroLoader. The hours are then
 * grouped by date into DailyForecast entries, each summarized by summarizeRange.
 */
package com.minolor.weather.parser;

import android.content.Context;

import com.minolor.location.LocationData;
import com.minolor.weather.WeatherCondition;
import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.model.CurrentConditions;
import com.minolor.weather.model.DailyForecast;
import com.minolor.weather.model.DayForecast;
import com.minolor.weather.model.HourlyForecast;
import com.minolor.weather.model.WeatherData;
import com.minolor.weather.util.NumberParsing;
import com.minolor.weather.util.TimeZones;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class ForecastXmlHandler extends DefaultHandler
{
  /**
   * The hourly entry opened by the latest temperature element; every later measurement element
   * writes into it until the next temperature element replaces it.
   */
  HourlyForecast currentEntry = null;
  /**
   * The DailyForecast being built while endElement groups hours by date; afterwards it is left
   * pointing at the first daily forecast.
   */
  DailyForecast currentDay = null;
  /**
   * The DayForecast that receives every hourly entry; it is reused from weatherData.getLastDay()
   * and created only when that returns null.
   */
  DayForecast daily = null;
  private Context context = null;
  private boolean inLocation = false;
  /**
   * Day of month of the latest time element's from timestamp.
   */
  private int lastDay = -1;
  private LocationData location = null;
  private boolean inProduct = false;
  private boolean inTime = false;
  Calendar fromTime = null;
  /**
   * weatherData's CurrentConditions, created on the first temperature element and filled in when
   * product closes.
   */
  CurrentConditions summary = null;
  /**
   * Raw from attribute of the latest time element, copied into each new hourly entry and later cut
   * into a six-digit date.
   */
  private String timeFrom = null;
  Calendar toTime = null;
  /**
   * Null until startDocument creates it.
   */
  private WeatherData weatherData = null;

  public ForecastXmlHandler(Context contextIn, LocationData locationIn)
  {
    this.weatherData = null;
    this.context = contextIn;
    this.location = locationIn;
  }

  // Aggregates the hourly entries startIndex..endIndex of the first day into one daily forecast
  private DailyForecast summarizeRange(DailyForecast dayForecast, int startIndex, int endIndex)
  {
    // During the loop sky holds the latest hour's condition; after the loop it is replaced by the
    // most frequent one.
    WeatherCondition sky = WeatherCondition.UNAVAILABLE;
    Map<WeatherCondition, Integer> conditionCounts = new HashMap<WeatherCondition, Integer>();
    // Start values for the extremes, beyond any real temperature
    float minTemperature = 1000.0F;
    float maxTemperature = -1000.0F;
    float precipitationSum = 0.0F;
    float windSpeedSum = 0.0F;
    float humiditySum = 0.0F;
    float pressureSum = 0.0F;
    int windDegreesSum = 0;
    float temperature = 0.0F;
    // Both callers pass startIndex <= endIndex, so count is at least 1 and the averages never
    // divide by zero.
    int count = endIndex - startIndex + 1;
    for (int index = startIndex; index <= endIndex; index++)
    {
      HourlyForecast hourlyForecast = this.weatherData.getFirstDay().getHour(index);
      sky = hourlyForecast.condition;
      if (!conditionCounts.containsKey(sky))
      {
        conditionCounts.put(sky, Integer.valueOf(1));
      }
      else
      {
        // Removing and re-putting with occurrences + 1 counts each condition; e.g. CLOUDS_CLOUDY
        // seen in 3 of 4 hours ends with 3.
        int occurrences = conditionCounts.get(sky).intValue();
        conditionCounts.remove(sky);
        conditionCounts.put(sky, Integer.valueOf(occurrences + 1));
      }
      try
      {
        // On a parse failure temperature keeps the previous hour's value, or 0 for the first hour,
        // and that value still enters the min and max.
        temperature = Float.parseFloat(hourlyForecast.temperature);
      }
      catch (NumberFormatException e)
      {
        e.printStackTrace();
      }
      if (temperature < minTemperature)
        minTemperature = temperature;
      if (temperature > maxTemperature)
        maxTemperature = temperature;
      try
      {
        // A field that fails to parse adds nothing to its sum, while count still includes that
        // hour.
        precipitationSum = Float.parseFloat(hourlyForecast.precipitationAmount) + precipitationSum;
      }
      catch (NumberFormatException e)
      {
        e.printStackTrace();
      }
      try
      {
        humiditySum = Float.parseFloat(hourlyForecast.humidity) + humiditySum;
      }
      catch (NumberFormatException e)
      {
        e.printStackTrace();
      }
      try
      {
        pressureSum = Float.parseFloat(hourlyForecast.pressure) + pressureSum;
      }
      catch (NumberFormatException e)
      {
        e.printStackTrace();
      }
      try
      {
        windSpeedSum = Float.parseFloat(hourlyForecast.windSpeed) + windSpeedSum;
      }
      catch (NumberFormatException e)
      {
        e.printStackTrace();
      }
      try
      {
        // Each hour's degrees are truncated to int before summing, and the average below uses
        // integer division: 90, 100 and 110 give 300 / 3 = 100.
        windDegreesSum = (int)Float.parseFloat(hourlyForecast.windDegrees) + windDegreesSum;
      }
      catch (NumberFormatException e)
      {
        e.printStackTrace();
      }
    }
    dayForecast.description = "";
    int mostOccurrences = 0;
    for (Map.Entry<WeatherCondition, Integer> entry : conditionCounts.entrySet())
    {
      // Strict > keeps the first entry that reaches the top count, so on a tie the winner depends
      // on HashMap iteration order.
      if (entry.getValue().intValue() > mostOccurrences)
      {
        mostOccurrences = entry.getValue().intValue();
        sky = entry.getKey();
      }
    }
    dayForecast.condition = sky;
    dayForecast.remark = "";
    dayForecast.maxTemperature = maxTemperature;
    dayForecast.minTemperature = minTemperature;
    // The precipitation average keeps its fraction, so light rain (e.g. 0.4, 0.5, 0.6 over three
    // hours) does not read as none; the other averages are truncated toward zero.
    dayForecast.precipitationAmount = ("" + (precipitationSum / count));
    // E.g. humidity 80, 85 and 91 sum to 256, and 256 / 3 = 85.33 becomes "85".
    dayForecast.humidity = ("" + (int)(humiditySum / count));
    dayForecast.pressure = ("" + (int)(pressureSum / count));
    dayForecast.windSpeed = ("" + (int)(windSpeedSum / count));
    dayForecast.windDegrees = ("" + windDegreesSum / count);
    // The direction name comes from the averaged degrees, and the same text also serves as
    // windDirectionText.
    dayForecast.windDirection = (WeatherUtilities.getWindDirectionName(dayForecast.windDegrees));
    dayForecast.windDirectionText = (dayForecast.windDirection);
    return dayForecast;
  }

  private Calendar parseTime(String timeIn)
  {
    Calendar calendar = Calendar.getInstance();
    // The trailing Z is matched as literal text, so the timestamp fields are read in the device's
    // default time zone.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    try
    {
      // An unparseable value leaves the calendar at the current time after the stack trace is
      // printed.
      calendar.setTime(simpleDateFormat.parse(timeIn));
    }
    catch (ParseException e)
    {
      e.printStackTrace();
    }
    return calendar;
  }

  public final WeatherData getResult()
  {
    return this.weatherData;
  }

  @Override
  public final void characters(char[] chars, int start, int length)
  {
  }

  @Override
  public final void endDocument()
  {
  }

  @Override
  public final void endElement(String uri, String localName, String qName)
  {
    // Every hourly entry exists once product closes, so the current conditions and daily summaries
    // are built here.
    if (localName.equalsIgnoreCase("product"))
    {
      this.inProduct = false;
      // The labeled block lets a missing DayForecast or first hour skip the current conditions
      // while the daily grouping below still runs.
      fillCurrent:
      {
        HourlyForecast firstHour;
        try
        {
          // daily is null if no temperature element was seen; that exception, like a null first
          // hour, breaks out of the block.
          firstHour = this.daily.getHour(0);
          if (firstHour == null)
            break fillCurrent;
        }
        catch (Exception e)
        {
          break fillCurrent;
        }
        // Non-null here, because the temperature element that created hour 0 also created the
        // current conditions.
        this.summary = this.weatherData.getCurrentConditions();
        // Current conditions are dated by the device clock as six digits, two each for year, month
        // and day, the same shape the grouping below cuts from each hour.
        this.summary.date = new SimpleDateFormat("yyMMdd").format(Calendar.getInstance().getTime());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        // This makes a second network request during the parse and refreshes the location's zone
        // fields once more.
        AstroTimes astroTimes = AstroLoader.getAstroTimes(this.context, this.location, today);
        // getAstroTimes returns null on failure; the forecast is then kept without sun and moon times.
        if (astroTimes != null)
        {
          this.summary.sunrise = astroTimes.sunRise;
          this.summary.sunset = astroTimes.sunSet;
          this.summary.moonrise = astroTimes.moonRise;
          this.summary.moonset = astroTimes.moonSet;
        }
        // Rounds to the nearest whole degree: "7.5" gives 8 and "-0.6" gives -1; a non-numeric
        // temperature throws out of the parse, and the loader then returns null.
        this.summary.temperature = Math.round(Double.parseDouble(firstHour.temperature));
        this.summary.description = "";
        this.summary.humidity = firstHour.humidity;
        this.summary.pressure = firstHour.pressure;
        try
        {
          // feelsLike is rounded when it is numeric and copied as-is otherwise.
          this.summary.feelsLike = ("" + Math.round(Float.parseFloat(firstHour.feelsLike)));
        }
        catch (NumberFormatException e)
        {
          this.summary.feelsLike = firstHour.feelsLike;
        }
        this.summary.dewPoint = firstHour.dewPoint;
        this.summary.windSpeed = firstHour.windSpeed;
        // The windSpeed element already stored the speed in km/h, which is why the text says kmph.
        this.summary.windDescription = (firstHour.windSpeed + " kmph " + firstHour.windDirection);
        this.summary.windDegrees = firstHour.windDegrees;
        this.summary.windDirection = firstHour.windDirection;
        this.summary.windDirectionText = firstHour.windDirection;
        this.summary.remark = "";
        this.summary.precipitationAmount = firstHour.precipitationAmount;
        this.summary.symbolId = firstHour.symbolId;
        this.summary.condition = firstHour.condition;
        // The icon id reuses the feed's symbol id.
        this.summary.iconId = firstHour.symbolId;
      }

      String previousDate = "";
      // Every hour lives in the first DayForecast, so this is the total number of hourly entries.
      int requiredHourlyValuesCount = this.weatherData.getFirstDay().getHours().size();
      int requiredValuesLastDayStart = 0;
      // Example: hour dates A, A, B, B, B open A at 0, then close A over 0..1 and open B at 2, and
      // the check after the loop closes B over 2..4; with A, A, B the last B opens nothing, so
      // previousDate B differs from currentDay.date A and no extra summary runs.
      for (int lastDayHourlyValueIndex = 0; lastDayHourlyValueIndex < requiredHourlyValuesCount; lastDayHourlyValueIndex++)
      {
        String date = this.weatherData.getFirstDay().getHour(lastDayHourlyValueIndex).time;
        // Keeps the two-digit year, month and day of the raw from timestamp, so grouping follows
        // the feed's date and not the local hourOfDay.
        date = date.substring(2, 4) + date.substring(5, 7) + date.substring(8, 10);

        // A date change closes the previous day and opens a new one; the first hour always counts
        // as a change because previousDate starts empty.
        if (!date.equals(previousDate))
        {
          if (lastDayHourlyValueIndex < requiredHourlyValuesCount)
          {
            // summarize the last day
            if (lastDayHourlyValueIndex > 0 && currentDay != null)
            {
              // The closed day covers the hours from requiredValuesLastDayStart up to the hour
              // before this one.
              currentDay = summarizeRange(currentDay, requiredValuesLastDayStart, lastDayHourlyValueIndex - 1);
            }

            // A date first seen on the very last hour opens no DailyForecast, and the check after
            // the loop then skips it too.
            if (lastDayHourlyValueIndex < requiredHourlyValuesCount - 1)
            {
              // Days are appended to getDailyForecasts() and read back through getLastDailyForecast() and
              // getFirstDailyForecast().
              weatherData.getDailyForecasts().add(new DailyForecast());
              currentDay = weatherData.getLastDailyForecast();
              currentDay.date = date;
              currentDay.dayOfWeek = WeatherUtilities.getDayOfWeekFromDate(date);
              currentDay.label = WeatherUtilities.getDayNameForOffset(currentDay.dayOfWeek); // label & icon
              currentDay.icon = currentDay.label;
            }
          }
          // Marks where the newly opened day's hours begin.
          requiredValuesLastDayStart = lastDayHourlyValueIndex;
        }
        previousDate = date;
      }
      // The last day's hours have no next date change, so they are summarized here when a day
      // was opened for them.
      if (currentDay != null && previousDate.equals(currentDay.date))
        currentDay = summarizeRange(currentDay, requiredValuesLastDayStart, requiredHourlyValuesCount - 1);
      // The first daily forecast's values are copied into the DayForecast: its dayOfWeek fills
      // both periodLength and periodCount, its date fills summary, and its icon, which equals its
      // label, fills label and icon.
      currentDay = weatherData.getFirstDailyForecast();
      daily.periodLength = currentDay.dayOfWeek;
      this.daily.periodCount = currentDay.dayOfWeek;
      this.daily.summary = currentDay.date;
      this.daily.label = currentDay.icon;
      this.daily.icon = currentDay.icon;
    }
    else if (localName.equalsIgnoreCase("time"))
    {
      this.inTime = false;
    }
    else if (localName.equalsIgnoreCase("location"))
    {
      this.inLocation = false;
    }
  }

  @Override
  public final void startDocument()
  {
    // WeatherData is created once per handler; getResult returns null until a parse starts.
    if (this.weatherData == null)
      this.weatherData = new WeatherData();
  }

  @Override
  public final void startElement(String uri, String localName, String qName, Attributes attributes)
  {
    // Each branch returns after handling its element, so only elements that no earlier check
    // matches reach the symbol handling at the end.
    if (localName.equalsIgnoreCase("product"))
    {
      this.inProduct = true;
      return;
    }
    if (localName.equalsIgnoreCase("time"))
    {
      this.inTime = true;
      // The raw from string is kept so each hourly entry opened under this time element gets it
      // unchanged.
      this.timeFrom = attributes.getValue("from");
      this.fromTime = parseTime(attributes.getValue("from"));
      this.toTime = parseTime(attributes.getValue("to"));
      if (this.lastDay != this.fromTime.get(Calendar.DAY_OF_MONTH)) {
        this.lastDay = this.fromTime.get(Calendar.DAY_OF_MONTH);
      }
      return;
    }
    if (localName.equalsIgnoreCase("location"))
    {
      this.inLocation = true;
      return;
    }
    // A temperature element starts a new hour, and every later measurement lands on this entry
    // until the next one, so time elements without a temperature add their values to the previous
    // hour.
    if (localName.equalsIgnoreCase("temperature"))
    {
      // Current conditions are created the first time and reused afterwards; endElement relies on
      // them being non-null.
      this.summary = this.weatherData.getCurrentConditions();
      if (this.summary == null)
      {
        this.weatherData.setCurrent(new CurrentConditions());
        this.summary = this.weatherData.getCurrentConditions();
      }
      this.daily = this.weatherData.getLastDay();
      if (this.daily == null)
      {
        this.weatherData.getDays().add(new DayForecast());
        this.daily = this.weatherData.getLastDay();
      }
      HourlyForecast hourlyForecast = new HourlyForecast();
      this.daily.hours.add(hourlyForecast);
      this.currentEntry = hourlyForecast;
      this.currentEntry.time = this.timeFrom;
      // The feed's times are UTC; each entry gets its hour in the location's time zone.
      this.currentEntry.hourOfDay = TimeZones.toLocalHour(NumberParsing.parseHourFromTimestamp(this.timeFrom), this.location.timeZone);
      this.currentEntry.displayHour = this.currentEntry.hourOfDay;
      // Precipitation starts empty and condition starts UNAVAILABLE, so the precipitation and
      // symbol branches can tell whether this entry is already filled.
      this.currentEntry.precipitationAmount = "";
      this.currentEntry.condition = WeatherCondition.UNAVAILABLE;
      this.currentEntry.symbolId = "";
      try
      {
        // The value is stored as text without parsing; a missing attribute leaves null.
        this.currentEntry.temperature = attributes.getValue("value");
        return;
      }
      catch (NumberFormatException e)
      {
        this.currentEntry.temperature = "0";
        this.currentEntry.feelsLike = "0";
        return;
      }
    }

    if (localName.equalsIgnoreCase("windDirection"))
    {
      try
      {
        // Degrees are truncated to an int string, e.g. 225.7 gives "225"; unparseable text gives
        // "0".
        this.currentEntry.windDegrees = ("" + (int)Float.parseFloat(attributes.getValue("deg")));
      }
      catch (NumberFormatException e)
      {
        this.currentEntry.windDegrees = "0";
      }
      this.currentEntry.windDirection = WeatherUtilities.getWindDirectionName(this.currentEntry.windDegrees);
      return;
    }

    if (localName.equalsIgnoreCase("windSpeed"))
    {
      try
      {
        // Metres per second times 3.6 gives km/h, e.g. 5 mps gives about 18; the double's text is
        // stored.
        this.currentEntry.windSpeed = ("" + Float.parseFloat(attributes.getValue("mps")) * 3.6D);
      }
      catch (NumberFormatException e)
      {
        this.currentEntry.windSpeed = "0";
      }

      // Feels-like needs both values, so it is computed here from the temperature stored earlier
      // by the temperature element and this wind speed.
      this.currentEntry.feelsLike = WeatherUtilities.formatTemperatureString(this.currentEntry.temperature, this.currentEntry.windSpeed);
      return;
    }

    if (localName.equalsIgnoreCase("humidity"))
    {
      try
      {
        // Humidity is truncated to an int string, e.g. 87.6 gives "87".
        this.currentEntry.humidity = ("" + (int)Float.parseFloat(attributes.getValue("value")));
      }
      catch (NumberFormatException e)
      {
        this.currentEntry.humidity = "0";
      }
      return;
    }

    if (localName.equalsIgnoreCase("pressure"))
    {
      // Pressure, and cloudiness below, are stored as raw attribute text.
      this.currentEntry.pressure = attributes.getValue("value");
      return;
    }

    if (localName.equalsIgnoreCase("cloudiness"))
    {
      this.currentEntry.cloudiness = attributes.getValue("percent");
      return;
    }

    // These fog and cloud-layer elements are ignored; returning early keeps them away from the
    // symbol check.
    if ((localName.equalsIgnoreCase("fog")) || (localName.equalsIgnoreCase("lowClouds")) || (localName.equalsIgnoreCase("mediumClouds")) || (localName.equalsIgnoreCase("highClouds")))
      return;

    if (localName.equalsIgnoreCase("dewpointTemperature"))
    {
      this.currentEntry.dewPoint = attributes.getValue("value");
      return;
    }
    if (localName.equalsIgnoreCase("precipitation"))
    {
      // Only the first precipitation element for an entry is kept; later ones see a non-empty
      // amount and are skipped.
      if (this.currentEntry.precipitationAmount.equals(""))
        try
        {
          // A precipitation element without a value counts as "0", which also marks the entry as
          // filled.
          if (attributes.getValue("value") == null)
            this.currentEntry.precipitationAmount = "0";
          else
            this.currentEntry.precipitationAmount = attributes.getValue("value");
          return;
        }
        catch (Exception e)
        {
          this.currentEntry.precipitationAmount = "0";
        }
      return;
    }

    // Only symbol elements go on, and only while the entry's condition is still UNAVAILABLE, so
    // the first mapped symbol sets the condition.
    if ((!localName.equalsIgnoreCase("symbol")) || (this.currentEntry.condition != WeatherCondition.UNAVAILABLE))
      return;

    try
    {
      // A missing or non-numeric number attribute leads to UNAVAILABLE through the catch, and the
      // id is still stored below.
      int num = Integer.parseInt(attributes.getValue("number"));

      // Numbers above 100 map onto the same conditions as the number minus 100
      if (num > 100)
        num = num - 100;

      WeatherCondition condition;
      // E.g. 105 becomes 5 and maps like 5; 100 stays 100 and, like any number not listed, maps to
      // UNAVAILABLE.
      switch (num)
      {
        case 1:
          condition = WeatherCondition.CLOUDS_SUNNY;
          break;
        case 2:
          condition = WeatherCondition.CLOUDS_PARTLY_CLOUDY;
          break;
        case 3:
          condition = WeatherCondition.CLOUDS_PARTLY_CLOUDY;
          break;
        case 4:
          condition = WeatherCondition.CLOUDS_CLOUDY;
          break;
        case 9:
          condition = WeatherCondition.RAIN_LIGHT_RAIN;
          break;
        case 10:
          condition = WeatherCondition.RAIN_RAIN;
          break;
        case 11:
          condition = WeatherCondition.THUNDERSTORM_THUNDERSTORM;
          break;
        case 14:
          condition = WeatherCondition.SNOW_HEAVY_SNOW;
          break;
        case 20:
          condition = WeatherCondition.SNOW_HEAVY_SNOW;
          break;
        case 21:
          condition = WeatherCondition.SNOW_HEAVY_SNOW;
          break;
        case 22:
          condition = WeatherCondition.RAIN_LIGHT_RAIN;
          break;
        case 23:
          condition = WeatherCondition.ICE_SLEET;
          break;
        case 24:
          condition = WeatherCondition.THUNDERSTORM_THUNDERSTORM;
          break;
        case 25:
          condition = WeatherCondition.RAIN_HEAVY_SHOWERS;
          break;
        case 26:
          condition = WeatherCondition.SNOW_FREEZING_DRIZZLE;
          break;
        case 27:
          condition = WeatherCondition.ICE_ICY;
          break;
        case 28:
          condition = WeatherCondition.SNOW_LIGHT_SNOW;
          break;
        case 29:
          condition = WeatherCondition.SNOW_HEAVY_SNOW;
          break;
        case 40:
          condition = WeatherCondition.RAIN_DRIZZLE;
          break;
        case 41:
          condition = WeatherCondition.RAIN_LIGHT_RAIN;
          break;
        case 42:
          condition = WeatherCondition.ICE_SLEET;
          break;
        case 43:
          condition = WeatherCondition.ICE_SLEET;
          break;
        case 44:
          condition = WeatherCondition.SNOW_LIGHT_SNOW;
          break;
        case 45:
          condition = WeatherCondition.SNOW_HEAVY_SNOW;
          break;
        case 46:
          condition = WeatherCondition.RAIN_DRIZZLE;
          break;
        case 47:
          condition = WeatherCondition.ICE_SLEET;
          break;
        case 48:
          condition = WeatherCondition.ICE_SLEET;
          break;
        case 49:
          condition = WeatherCondition.SNOW_LIGHT_SNOW;
          break;
        case 50:
          condition = WeatherCondition.SNOW_HEAVY_SNOW;
          break;
        case 5:
          condition = WeatherCondition.RAIN_LIGHT_RAIN;
          break;
        case 6:
          condition = WeatherCondition.THUNDERSTORM_SCATTERED_THUNDERSTORMS;
          break;
        case 7:
          condition = WeatherCondition.ICE_SLEET;
          break;
        case 8:
          condition = WeatherCondition.SNOW_SNOW;
          break;
        case 12:
          condition = WeatherCondition.ICE_SLEET;
          break;
        case 13:
          condition = WeatherCondition.SNOW_SNOW;
          break;
        case 15:
          condition = WeatherCondition.OTHER_FOG;
          break;
        case 30:
          condition = WeatherCondition.RAIN_DRIZZLE;
          break;
        case 31:
          condition = WeatherCondition.ICE_SLEET;
          break;
        case 32:
          condition = WeatherCondition.ICE_SLEET;
          break;
        case 33:
          condition = WeatherCondition.SNOW_LIGHT_SNOW;
          break;
        case 34:
          condition = WeatherCondition.SNOW_HEAVY_SNOW;
          break;
        default:
          condition = WeatherCondition.UNAVAILABLE;
          break;
      }
      this.currentEntry.condition = condition;
    }
    catch (NumberFormatException e)
    {
      this.currentEntry.condition = WeatherCondition.UNAVAILABLE;
    }

    // symbolId is overwritten by each symbol element that reaches here, so while the condition
    // stays UNAVAILABLE a later symbol replaces the id.
    this.currentEntry.symbolId = attributes.getValue("id");
  }
}
