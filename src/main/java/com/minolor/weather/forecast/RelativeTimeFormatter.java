/*
 * Turns a past millisecond timestamp into localized text for the time elapsed since then, using
 * minutes alone when under an hour.
 */
package com.minolor.weather.forecast;

import android.content.Context;
import android.text.format.DateUtils;

import com.minolor.weather.ResourceIds;
import com.minolor.weather.WeatherDetail;
import com.minolor.weather.WeatherFormatter;

import java.util.Calendar;

public final class RelativeTimeFormatter
{
  public static String formatElapsed(Context context, long since)
  {
    return formatElapsed(context, since, WeatherDetail.LAST_UPDATE);
  }

  private static String formatElapsed(Context context, long since, WeatherDetail detail)
  {
    String text = "";
    long elapsed = Calendar.getInstance().getTimeInMillis() - since;
    try
    {
      // Example: 95 minutes ago gives hours 1 and minutes 35, both passed to formatDetail as text;
      // 40 minutes ago uses the minutes format with 40. Any failure returns an empty string.
      long hours = elapsed / DateUtils.HOUR_IN_MILLIS;
      long minutes = (elapsed - DateUtils.HOUR_IN_MILLIS * hours) / DateUtils.MINUTE_IN_MILLIS;
      if (hours == 0L)
      {
        text = String.format(context.getResources().getStringArray(ResourceIds.relativeTimeFormats)[WeatherDetail.LAST_UPDATE_MINUTES.index], String.valueOf(minutes));
      }
      else
      {
        text = WeatherFormatter.formatDetail(context, detail, String.valueOf(hours), String.valueOf(minutes));
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return text;
  }
}
