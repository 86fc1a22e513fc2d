/*
 * Plain holder for the sun and moon rise and set times.
 */
package com.minolor.weather.parser;

import java.util.Calendar;

public final class AstroTimes
{
  public Calendar sunRise;
  public Calendar sunSet;
  public Calendar moonRise;
  public Calendar moonSet;
}
