/*
 * SAX handler that turns a sunrise document into one AstroTimes. startDocument creates the result.
 * startElement reads the rise and set attributes of sun and moon elements, parses these
 * minute-precision timestamps into Calendars, and shifts each one by the raw offset of a GMT zone
 * built from the constructor string. Text, document end and other elements are ignored, and the
 * loader reads the result with getResult after the parse.
 */
package com.minolor.weather.parser;

import java.util.Calendar;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class AstroXmlHandler extends DefaultHandler
{
  private AstroTimes result = null;
  /**
   * Text appended to "GMT" to build the zone whose raw offset shifts every parsed time;
   * AstroLoader passes location.timeZone here.
   */
  private String timeZoneOffset = "";

  public AstroXmlHandler(String timeZoneOffset)
  {
    this.result = null;
    this.timeZoneOffset = timeZoneOffset;
  }

  // Reads the fields of a yyyy-MM-ddTHH:mm timestamp; parts that cannot be read keep the current time
  private Calendar parseTime(String time)
  {
    Calendar calendar = Calendar.getInstance();
    // A null argument throws at once and returns the plain current time; a string shorter than 16
    // characters keeps the fields already set before the substring that fails.
    try
    {
      // The month is zero-based, so "2014-03-05T06:42" sets month 2.
      calendar.set(Calendar.YEAR, Integer.parseInt(time.substring(0, 4)));
      calendar.set(Calendar.MONTH, Integer.parseInt(time.substring(5, 7)) - 1);
      calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(time.substring(8, 10)));
      calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(11, 13)));
      calendar.set(Calendar.MINUTE, Integer.parseInt(time.substring(14, 16)));
      // Seconds are zeroed because the timestamps stop at minutes.
      calendar.set(Calendar.SECOND, 0);
      return calendar;
    }
    catch (Exception e)
    {
    }
    return calendar;
  }

  /**
   * Builds today's date at 00:00 from separate Calendar reads; the sun branch uses it when no rise
   * time is given.
   */
  private Calendar todayMidnight()
  {
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
    calendar.set(Calendar.MONTH, Calendar.getInstance().get(Calendar.MONTH));
    calendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    return calendar;
  }

  @Override
  public final void characters(char[] chars, int start, int length)
  {
  }

  @Override
  public final void endDocument()
  {
  }

  public final AstroTimes getResult()
  {
    return this.result;
  }

  /**
   * The result is created once, before any element, so startElement can write into it; getResult
   * stays null if no parse has started.
   */
  @Override
  public final void startDocument() {
    if (this.result == null)
      this.result = new AstroTimes();
  }

  @Override
  public final void startElement(String uri, String localName, String qName, Attributes attributes)
  {
    // TimeZone.getTimeZone falls back to GMT for an ID it cannot read, giving an offset of 0, so
    // an unusable zone string leaves times unshifted.
    int rawOffset = TimeZone.getTimeZone("GMT" + this.timeZoneOffset).getRawOffset();
    if (localName.equalsIgnoreCase("sun"))
    {
      // Without a sunrise value both sun times fall back to today's midnight
      if (attributes.getValue("rise") == null)
      {
        this.result.sunRise = todayMidnight();
        this.result.sunSet = todayMidnight();
      }
      else
      {
        this.result.sunRise = parseTime(attributes.getValue("rise"));
        // Only rise is checked, so a sun element with a rise but no set gets the current time,
        // shifted, as its sunset.
        this.result.sunSet = parseTime(attributes.getValue("set"));
        // The raw offset shifts the read time by whole milliseconds, e.g. 06:00 plus 3600000
        // becomes 07:00.
        this.result.sunRise.add(Calendar.MILLISECOND, rawOffset);
        this.result.sunSet.add(Calendar.MILLISECOND, rawOffset);
      }
    }
    else if (localName.equalsIgnoreCase("moon"))
    {
      // Moon attributes are not checked; a missing rise or set becomes the current time plus the
      // offset.
      this.result.moonRise = parseTime(attributes.getValue("rise"));
      this.result.moonSet = parseTime(attributes.getValue("set"));
      this.result.moonRise.add(Calendar.MILLISECOND, rawOffset);
      this.result.moonSet.add(Calendar.MILLISECOND, rawOffset);
    }
  }
}
