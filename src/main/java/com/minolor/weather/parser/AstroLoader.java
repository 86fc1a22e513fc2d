/*
 * Fetches sun and moon rise and set times for one location and date from a remote sunrise feed and
 * parses them with AstroXmlHandler. The public entry first refreshes the location's time zone
 * fields. The private loader then runs under a shared static lock: it builds the request, gets the
 * stream through WeatherStreamFetcher with a per-location cache file, and runs a SAX parse. An
 * exception while loading is logged, and the call then returns null.
 */
package com.minolor.weather.parser;

import android.content.Context;

import com.minolor.location.LocationData;
import com.minolor.location.MyLocation;
import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weather.util.ErrorLogger;
import com.minolor.weather.util.TimeZones;
import com.minolor.weather.util.WeatherStreamFetcher;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class AstroLoader
{
  /**
   * Every load in this class shares this lock, so only one sunrise request and parse runs at a
   * time; ForecastLoader has its own, separate lock.
   */
  protected static Object lock = new Object();

  /**
   * Refreshes the location's time zone before loading, because the handler shifts times by
   * location.timeZone.
   */
  public static AstroTimes getAstroTimes(Context context, LocationData location, String date)
  {
    AppRegistry.getAppInterface().log("[wea] OWM Requesting weather for " + location.name);
    // An empty result means no zone was found; the location then keeps its previous timeZone and
    // timeZoneOffset.
    String timezone = WeatherUtilities.getTimezone(context, location, "YrNoWeatherParser.getWeatherData");
    if (!timezone.equals(""))
    {
      location.timeZone = timezone;
      location.timeZoneOffset = TimeZones.normalizeOffset(location.timeZone);
    }
    // Passing null as the starting value makes null the result when loading fails.
    return loadAstroTimes(null, location, date);
  }

  private static AstroTimes loadAstroTimes(AstroTimes astroTimes, LocationData location, String date)
  {
    synchronized (lock)
    {
      try
      {
        String baseUrl = "http://api.yr.no/weatherapi/sunrise/1.0/?lat=" + location.latitude + ";lon=" + location.longitude;
        String requestUrl = baseUrl + "&date=" + date;
        AppRegistry.getAppInterface().log("[wea] Quering yrno, " + requestUrl);
        // Spaces in the built text are percent-encoded here because URL does not escape its input.
        URL url = new URL(requestUrl.replace(" ", "%20"));
        String locationKey = location.locationKey;
        int locationIndex = MyLocation.indexOfLocation(location);
        // Each location gets its own cache file in the app directory: its lower-cased key with the
        // .yrsm suffix.
        String cachePath = AppRegistry.getAppInterface().getAppDirectoryPath() + "/" + locationKey.toLowerCase() + ".yrsm";
        // The last argument is fixed to false here, where ForecastLoader passes its caller's
        // refresh flag.
        InputStream inputStream = WeatherStreamFetcher.fetchStream(url, locationKey, locationIndex, cachePath, false);
        XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        // External entities resolve to empty input
        xmlReader.setEntityResolver(new EntityResolver()
        {
          public InputSource resolveEntity(String publicId, String systemId)
          {
            return new InputSource(new StringReader(""));
          }
        });
        AstroXmlHandler astroXmlHandler = new AstroXmlHandler(location.timeZone);
        xmlReader.setContentHandler(astroXmlHandler);
        // The reader decodes the bytes as UTF-8, so the parser receives characters rather than raw
        // bytes.
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        InputSource inputSource = new InputSource(inputStreamReader);
        inputSource.setEncoding("UTF-8");
        xmlReader.parse(inputSource);
        // Only a completed parse assigns the result; if parse throws, astroTimes keeps the null
        // passed in.
        astroTimes = astroXmlHandler.getResult();
      }
      catch (Exception e)
      {
        ErrorLogger.logException(e);
      }

      return astroTimes;
    }
  }
}
