package com.minolor.weather.forecast;

import android.content.Context;

import com.minolor.weather.ResourceIds;
import com.minolor.weather.WeatherDetail;
import com.minolor.weather.WeatherFormatter;

import java.util.Calendar;

public final class RelativeTimeFormatter
{
  /**
   * Text for time elapsed since a past moment given in epoch milliseconds.
   */
  public static String formatElapsed(Context paramContext, long paramLong)
  {
    return formatElapsed(paramContext, paramLong, WeatherDetail.LAST_UPDATE);
  }

  private static String formatElapsed(Context paramContext, long paramLong, WeatherDetail paramWeatherDetail)
  {
    String str = "";
    long l1 = Calendar.getInstance().getTimeInMillis() - paramLong;
    try
    {
      // Whole hours, then leftover minutes. Example: 5,400,000 ms gives 1 h and 30 min.
      long l2 = l1 / 3600000L;
      long l3 = (l1 - 3600000L * l2) / 60000L;
      // Under an hour uses the minutes-only format; otherwise hours and minutes go to the given
      // detail format.
      if (l2 == 0L)
      {
        WeatherDetail localWeatherDetail = WeatherDetail.LAST_UPDATE_MINUTES;
        Object[] arrayOfObject = new Object[1];
        arrayOfObject[0] = String.valueOf(l3);
        str = String.format(paramContext.getResources().getStringArray(ResourceIds.relativeTimeFormats)[localWeatherDetail.index], arrayOfObject);
      }
      else
      {
        str = WeatherFormatter.formatDetail(paramContext, paramWeatherDetail, String.valueOf(l2), String.valueOf(l3));
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    // Empty when formatting fails.
    return str;
  }
}
