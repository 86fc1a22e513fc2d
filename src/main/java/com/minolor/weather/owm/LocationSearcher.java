/*
 * Looks up places matching a free-text query through the OpenWeatherMap find service and returns
 * them as a LocationList. The query is trimmed, word-capitalized and URL-encoded into the request,
 * and the XML reply is streamed through a SAX reader whose LocationsHandler collects the matches.
 * Any failure along the way is printed, and the method then returns null rather than throwing.
 */
package com.minolor.weather.owm;

import com.minolor.location.LocationList;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weather.util.ServerSetting;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class LocationSearcher {
  public static LocationList findLocations(String query, String from)
  {
    LocationList result = null;
    AppRegistry.getAppInterface().log("[wea] OwmWeatherLocationsParser.findMatchingLocations called from "+from);
    try {

      // Trimming happens before capitalizing, so leading and trailing spaces never become empty
      // tokens.
      query = capitalizeWords(query.trim());

      StringBuilder strBuilder = new StringBuilder("https://pro.openweathermap.org/data/2.5/find?");
      strBuilder.append("q=").append(URLEncoder.encode(query));
      // Asks for like-matching, XML output and metric units; the XML mode is the form
      // LocationsHandler parses.
      strBuilder.append("&type=like");
      strBuilder.append("&mode=xml");
      strBuilder.append("&units=metric");
      strBuilder.append("&type=like");
      strBuilder.append("&APPID=YOUR_OWM_APP_ID");
      URL aUrl = new URL(strBuilder.toString());
      SAXParserFactory spf = SAXParserFactory.newInstance();
      SAXParser sp = spf.newSAXParser();
      XMLReader xr = sp.getXMLReader();
      // The search results need no external entities
      xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
      xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      LocationsHandler h = new LocationsHandler(query);
      xr.setContentHandler(h);
      // The URL passes through ServerSetting.mapUrl before it is opened, and the stream is decoded
      // as UTF-8.
      InputStream inStream = ServerSetting.mapUrl(aUrl).openStream();
      InputStreamReader inReader = new InputStreamReader(inStream, "UTF-8"); 
      InputSource iSource = new InputSource(inReader);
      iSource.setEncoding("UTF-8");
      xr.parse(iSource);
      result = h.getResults();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return result;
  }

  private static String capitalizeWords(String inString)
  {
    // Lower-cases everything first, then upper-cases each word's first letter: "new  YORK" becomes
    // "New  York", and the empty token between the two spaces keeps the double space.
    String[] tokens = inString.toLowerCase().split(" ");
    StringBuilder outputString = new StringBuilder();
    for (int i=0; i<tokens.length; i++) {
      // Repeated spaces give empty tokens
      if (tokens[i].length() > 0) {
        outputString.append(Character.toUpperCase(tokens[i].charAt(0)));
        outputString.append(tokens[i].substring(1));
      }
      if (i<tokens.length-1) {
        outputString.append(' ');
      }
    }
    return outputString.toString();
  }
}
