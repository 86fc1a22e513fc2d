/*
 * Downloads the point forecast for a location and turns it into WeatherData. getCurrentDayData
 * refreshes the location's time zone. The private loader then runs under its own static lock: it
 * fetches the feed through WeatherStreamFetcher using a per-location cache file and the caller's
 * refresh flag, parses it with ForecastXmlHandler, fills in the precipitation chance and stamps
 * the update time. During the parse the handler calls AstroLoader, which takes that class's
 * separate lock while this one is still held.
 */
package com.minolor.weather.parser;

import android.content.Context;

import com.minolor.location.LocationData;
import com.minolor.location.MyLocation;
import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.model.WeatherData;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weather.util.ErrorLogger;
import com.minolor.weather.util.TimeZones;
import com.minolor.weather.util.WeatherStreamFetcher;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.util.Calendar;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class ForecastLoader
{
  /**
   * Serializes forecast loads in this class and stays held across the whole parse, including the
   * handler's nested AstroLoader call.
   */
  protected static Object lock = new Object();

  public static WeatherData getCurrentDayData(Context context, LocationData location, boolean refresh, String caller)
  {
    AppRegistry.getAppInterface().log("[wea] OWM Requesting weather for " + location.name);
    // An empty result keeps the location's previous zone, which the handler then uses to convert
    // each hour to local time.
    String timezone = WeatherUtilities.getTimezone(context, location, "YrNoWeatherParser.getWeatherData");
    if (!timezone.equals(""))
    {
      location.timeZone = timezone;
      location.timeZoneOffset = TimeZones.normalizeOffset(location.timeZone);
    }
    // A null start value means a failed load returns null.
    return loadCurrentDayData(null, location, refresh, caller);
  }

  private static WeatherData loadCurrentDayData(WeatherData weatherData, LocationData location, boolean refresh, String caller)
  {
    synchronized (lock)
    {
      AppRegistry.getAppInterface().log("[wea] getCurrentDayData called from " + caller + ", location/cityId = " + location.locationName + "/" + location.cityId);
      try
      {
        String requestUrl = "http://api.yr.no/weatherapi/locationforecastlts/1.2/?lat=" + location.latitude + ";lon=" + location.longitude;
        AppRegistry.getAppInterface().log("[wea] Quering yrno, " + requestUrl);
        URL url = new URL(requestUrl.replace(" ", "%20"));

        String locationKey = location.locationKey;
        int locationIndex = MyLocation.indexOfLocation(location);
        // Per-location cache file: the lower-cased location key with a .yrf suffix in the app
        // directory.
        String cachePath = AppRegistry.getAppInterface().getAppDirectoryPath() + "/" + locationKey.toLowerCase() + ".yrf";
        // The caller's refresh flag goes straight to the fetcher, unlike AstroLoader, which always
        // passes false.
        InputStream inputStream = WeatherStreamFetcher.fetchStream(url, locationKey, locationIndex, cachePath, refresh);

        XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        // External entities resolve to empty input
        xmlReader.setEntityResolver(new EntityResolver()
        {
          public InputSource resolveEntity(String publicId, String systemId)
          {
            return new InputSource(new StringReader(""));
          }
        });
        // The handler gets the application context from AppRegistry and this location, whose zone
        // fields it reads while parsing.
        ForecastXmlHandler forecastXmlHandler = new ForecastXmlHandler(AppRegistry.getAppInterface().getContext(), location);
        xmlReader.setContentHandler(forecastXmlHandler);

        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        InputSource inputSource = new InputSource(inputStreamReader);
        inputSource.setEncoding("UTF-8");

        xmlReader.parse(inputSource);
        // weatherData is assigned before the post-processing, so if computePrecipChance or
        // setLastUpdate throws, the parsed data is still returned, possibly without a last-update
        // time.
        weatherData = forecastXmlHandler.getResult();

        WeatherUtilities.computePrecipChance(weatherData);
        weatherData.setLastUpdate(Calendar.getInstance());
      }
      catch (Exception e)
      {
        ErrorLogger.logException(e);
      }
      return weatherData;
    }
  }
}
