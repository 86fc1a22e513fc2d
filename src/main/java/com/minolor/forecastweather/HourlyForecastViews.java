/*
 * Fills the hourly part of a forecast widget for one location: up to five panels of hour, icon and
 * temperature. The panels start at the current hour of today and run into the next day when today
 * runs out. Sunrise and sunset are first rounded to whole hours so each panel's icon can switch to
 * its night form, and size 411 also gets the current temperature, the first day's high/low and an
 * icon. The forShadow flag picks the shadow or plain text views and hides the other, every text
 * color goes through colorOrDefault over the shared AppState preferences and theme, and a forecast
 * notification is posted last when it is enabled.
 */
package com.minolor.forecastweather;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.minolor.astronomy.DaylightUtils;
import com.minolor.apputilities.WeatherNotifier;
import com.minolor.forecastweather.helpers.AssetLoader;
import com.minolor.forecastweather.helpers.DebugLog;
import com.minolor.location.LocationData;
import com.minolor.location.MyLocation;
import com.minolor.weather.WeatherCondition;
import com.minolor.weather.WeatherFormatter;
import com.minolor.weather.WeatherProvider;
import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.model.DayForecast;
import com.minolor.weather.model.HourlyForecast;
import com.minolor.weather.model.WeatherData;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weather.util.DateFormatter;
import com.minolor.weather.util.HourFormatter;
import com.minolor.weather.util.TimeZones;
import com.minolor.weather.util.UnitLookup;

import java.util.Calendar;
import java.util.TimeZone;

public final class HourlyForecastViews {
  /**
   * Returns the theme default unless the user turned default text colors off; then the stored
   * color for key, or white when none is stored.
   */
  private static int colorOrDefault(String key, int defaultColor) {
    boolean defaults = AppState.AppPreferences.getBoolean("useDefaultTextColors", true);
    if (defaults) {
      return defaultColor;
    }
    return AppState.AppPreferences.getInt(key, Color.WHITE);
  }

  // For the first location the device time is used when "my location" is on or location time is not wanted
  private static Calendar localTimeFor(int index) {
    Calendar now = Calendar.getInstance();
    boolean showLocal = true;
    // Only index 0 can fall back to device time; any other index always tries the location's own
    // time zone.
    if (index == 0) {
      if (MyLocation.useMyLocation || !AppState.AppPreferences.getBoolean("displayLocationTime", false)) {
        showLocal = false;
      }
    }
    if (showLocal) {
      // The location's zone is turned into a GMT offset string and the current instant is moved
      // into it. If that throws, the error is logged and the device calendar is returned.
      try {
        return DaylightUtils.toZonedCalendar(now.getTime(), TimeZones.toGmtOffsetString(MyLocation.locations.getLocation(index).timeZone));
      } catch (Exception e) {
        DebugLog.logException(e);
      }
    }
    return now;
  }

  public static void updateForecastViews(Context context, int locationIndex, RemoteViews widgetViews, int widgetSize, boolean forShadow) {
    DayForecast day;
    Calendar sunrise;
    int sunriseHour;
    // Without weather data nothing is drawn and no notification is posted.
    if (MyLocation.locations.getLocation(locationIndex).weatherData == null) {
      return;
    }
    // Sunrise and sunset rounded to the nearest hour, kept below 24; without current conditions the
    // first day's are taken, as the notification below does.
    WeatherData weather = MyLocation.locations.getLocation(locationIndex).weatherData;
    sunrise = weather.getCurrentConditions() == null ? weather.getDailyForecast(0).sunrise : weather.getCurrentConditions().sunrise;
    sunriseHour = sunrise.get(Calendar.HOUR_OF_DAY);
    // The minute must be strictly over 30 to round up: 6:45 gives 7, while 6:30 stays 6.
    if (sunrise.get(Calendar.MINUTE) > 30) {
      sunriseHour++;
    }
    // A sunrise at 23:50 rounds to 24 and is pulled back to 23.
    if (sunriseHour >= 24) {
      sunriseHour--;
    }
    Calendar sunset = weather.getCurrentConditions() == null ? weather.getDailyForecast(0).sunset : weather.getCurrentConditions().sunset;
    int sunsetHour = sunset.get(Calendar.HOUR_OF_DAY);
    if (sunset.get(Calendar.MINUTE) > 30) {
      sunsetHour++;
    }
    if (sunsetHour >= 24) {
      sunsetHour--;
    }
    // Only size 411 shows the current temperature and the first day's high/low; a failure here is
    // printed and the hourly panels are still drawn.
    if (widgetSize == 411) {
      LocationData data = MyLocation.locations.getLocation(locationIndex);
      try {
        // All three views are hidden first, so only the one chosen below ends up visible.
        widgetViews.setViewVisibility(R.id.fcTemp, View.GONE);
        widgetViews.setViewVisibility(R.id.fcHiLo, View.GONE);
        widgetViews.setViewVisibility(R.id.fcHiLoShadow, View.GONE);
        boolean celsius = UnitLookup.isCelsius();
        // The label reads "high/low" from the first day, without a unit.
        String label = WeatherUtilities.formatTemperature(data.weatherData.getFirstDailyForecast().maxTemperature, celsius, false) + "/" + WeatherUtilities.formatTemperature(data.weatherData.getFirstDailyForecast().minTemperature, celsius, false);
        // This icon's night state comes from the location's coordinates and time zone, not from
        // the rounded hours above.
        boolean isNight = DaylightUtils.isNight(data.latitude.doubleValue(), data.longitude.doubleValue(), data.timeZone);
        AssetLoader.setWeatherIcon(widgetViews, data.weatherData.getDailyForecast(0).condition, R.id.fcIcon, isNight);
        if (forShadow) {
          widgetViews.setViewVisibility(R.id.fcHiLoShadow, View.VISIBLE);
          int color = colorOrDefault("temperatureColor", AppState.theme.temperatureColor);
          widgetViews.setTextColor(R.id.fcHiLoShadow, color);
          widgetViews.setTextViewText(R.id.fcHiLoShadow, label);
        } else {
          widgetViews.setViewVisibility(R.id.fcHiLo, View.VISIBLE);
          int color = colorOrDefault("temperatureColor", AppState.theme.temperatureColor);
          widgetViews.setTextColor(R.id.fcHiLo, color);
          widgetViews.setTextViewText(R.id.fcHiLo, label);
        }
        widgetViews.setViewVisibility(R.id.fcTemp, View.VISIBLE);
        int color = colorOrDefault("temperatureColor", AppState.theme.temperatureColor);
        widgetViews.setTextColor(R.id.fcTemp, color);
        widgetViews.setTextViewText(R.id.fcTemp, WeatherUtilities.formatTemperature(data.weatherData.getCurrentConditions().temperature, celsius, false));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    boolean format24 = AppState.AppPreferences.getBoolean("display24HourTime", false);
    LocationData loc = MyLocation.locations.getLocation(locationIndex);
    if (locationIndex == 0 && AppRegistry.getAppInterface().isUsingMyLocation()) {
      // With "my location" on, the first location reads the hour in the device zone; other
      // locations read it in their stored zone.
      Integer.parseInt(DateFormatter.formatDateInZone(Calendar.getInstance().getTime(), TimeZone.getDefault(), "HH"));
    } else {
      Integer.parseInt(DateFormatter.formatDate(Calendar.getInstance().getTime(), loc.timeZone, "HH"));
    }

    // panelIndex counts filled panels across both days, so the second day continues in the next
    // free slot, and five panels at most are filled.
    int panelIndex = 0;
    // At most two days are read; the loop stops early when the data holds fewer days.
    for (int d = 0; d < 2; d++) {
      if (d >= MyLocation.locations.getLocation(locationIndex).weatherData.getDays().size()) {
        break;
      }
      day = MyLocation.locations.getLocation(locationIndex).weatherData.getDay(d);
      // Today starts at the current hour; the second day starts at its first hour.
      int offset = d == 0 ? WeatherUtilities.findHourIndex(AppState.getForecasts(locationIndex), locationIndex) : 0;
      int increment = 1;
      // These providers deliver hourly data, so show every third hour when enough are left
      if (AppRegistry.getAppInterface().getProvider() == WeatherProvider.WUN || AppRegistry.getAppInterface().getProvider() == WeatherProvider.FORECA) {
        // The step becomes 3 only when more than 12 hours remain past the offset. With 24 hours,
        // offset 8 gives 20 < 24, so hours 8, 11, 14, 17 and 20 are shown. Offset 14 gives 26, so
        // the step stays 1.
        if (offset + 12 < day.hours.size()) {
          increment = 3;
        }
      }
      // For example, with offset 22 on a 24-hour day, panels 0 and 1 get hours 22 and 23. Day two
      // then starts at hour 0 and fills panels 2 to 4.
      for (int i = offset; i < day.hours.size() && panelIndex < 5; panelIndex++, i += increment) {
        HourlyForecast hourlyForecast = MyLocation.locations.getLocation(locationIndex).weatherData.getDay(d).getHour(i);
        int iconViewId;
        // These five switches map panelIndex 0 to 4 to the matching icon, time, shadow time,
        // temperature and shadow temperature views. The default branch serves panel 0, since the
        // loop never passes 4.
        switch (panelIndex) {
          case 1:
            iconViewId = R.id.fchIcon1;
            break;
          case 2:
            iconViewId = R.id.fchIcon2;
            break;
          case 3:
            iconViewId = R.id.fchIcon3;
            break;
          case 4:
            iconViewId = R.id.fchIcon4;
            break;
          default:
            iconViewId = R.id.fchIcon0;
            break;
        }
        int textViewId;
        switch (panelIndex) {
          case 1:
            textViewId = R.id.fchTime1;
            break;
          case 2:
            textViewId = R.id.fchTime2;
            break;
          case 3:
            textViewId = R.id.fchTime3;
            break;
          case 4:
            textViewId = R.id.fchTime4;
            break;
          default:
            textViewId = R.id.fchTime0;
            break;
        }
        int shadowTextViewId;
        switch (panelIndex) {
          case 1:
            shadowTextViewId = R.id.fchTimeShadow1;
            break;
          case 2:
            shadowTextViewId = R.id.fchTimeShadow2;
            break;
          case 3:
            shadowTextViewId = R.id.fchTimeShadow3;
            break;
          case 4:
            shadowTextViewId = R.id.fchTimeShadow4;
            break;
          default:
            shadowTextViewId = R.id.fchTimeShadow0;
            break;
        }
        int tempTextViewId;
        switch (panelIndex) {
          case 1:
            tempTextViewId = R.id.fchTemp1;
            break;
          case 2:
            tempTextViewId = R.id.fchTemp2;
            break;
          case 3:
            tempTextViewId = R.id.fchTemp3;
            break;
          case 4:
            tempTextViewId = R.id.fchTemp4;
            break;
          default:
            tempTextViewId = R.id.fchTemp0;
            break;
        }
        int tempShadowTextViewId;
        switch (panelIndex) {
          case 1:
            tempShadowTextViewId = R.id.fchTempShadow1;
            break;
          case 2:
            tempShadowTextViewId = R.id.fchTempShadow2;
            break;
          case 3:
            tempShadowTextViewId = R.id.fchTempShadow3;
            break;
          case 4:
            tempShadowTextViewId = R.id.fchTempShadow4;
            break;
          default:
            tempShadowTextViewId = R.id.fchTempShadow0;
            break;
        }
        try {
          // The plain and shadow views are both hidden before one pair is shown, so the shadow
          // setting decides which pair remains.
          widgetViews.setViewVisibility(textViewId, View.GONE);
          widgetViews.setViewVisibility(shadowTextViewId, View.GONE);
          widgetViews.setViewVisibility(tempTextViewId, View.GONE);
          widgetViews.setViewVisibility(tempShadowTextViewId, View.GONE);
          // Each hour is judged against the rounded sunrise and sunset hours of the current
          // conditions, and those same hours serve both days.
          boolean isNightHour = DaylightUtils.isNightHour(hourlyForecast.hourOfDay, sunriseHour, sunsetHour);
          AssetLoader.setWeatherIcon(widgetViews, hourlyForecast.condition, iconViewId, isNightHour);

          boolean celsius = UnitLookup.isCelsius();
          // Hourly labels carry the unit, unlike the 411 high/low label.
          String tempLabel = WeatherUtilities.formatTempWithUnit(hourlyForecast.temperature, celsius);
          int hourToFormat = hourlyForecast.hourOfDay;
          if (forShadow) {
            widgetViews.setViewVisibility(shadowTextViewId, View.VISIBLE);
            int textColor = colorOrDefault("dateColor", AppState.theme.dateColor);
            widgetViews.setTextColor(shadowTextViewId, textColor);
            // The hour is written in 24-hour or 12-hour form according to the display24HourTime
            // preference.
            widgetViews.setTextViewText(shadowTextViewId, HourFormatter.formatHour(hourToFormat, format24));

            widgetViews.setViewVisibility(tempShadowTextViewId, View.VISIBLE);
            int temperatureColor = colorOrDefault("temperatureColor", AppState.theme.temperatureColor);
            widgetViews.setTextColor(tempShadowTextViewId, temperatureColor);
            widgetViews.setTextViewText(tempShadowTextViewId, tempLabel);
          } else {
            widgetViews.setViewVisibility(textViewId, View.VISIBLE);
            int textColor = colorOrDefault("dateColor", AppState.theme.dateColor);
            widgetViews.setTextColor(textViewId, textColor);
            widgetViews.setTextViewText(textViewId, HourFormatter.formatHour(hourToFormat, format24));

            widgetViews.setViewVisibility(tempTextViewId, View.VISIBLE);
            int temperatureColor = colorOrDefault("temperatureColor", AppState.theme.temperatureColor);
            widgetViews.setTextColor(tempTextViewId, temperatureColor);
            widgetViews.setTextViewText(tempTextViewId, tempLabel);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    // The notification is off unless the preference is set.
    if (AppState.AppPreferences.getBoolean("displayWeatherForecastNotification", false)) {
      WeatherData wd = MyLocation.locations.getLocation(locationIndex).weatherData;
      boolean celsius = UnitLookup.isCelsius();
      Calendar localNow = localTimeFor(locationIndex);
      // Without current conditions the day's sunrise and sunset decide night.
      boolean night = wd.getCurrentConditions() == null
          ? DaylightUtils.isNightBetween(localNow, wd.getDailyForecast(0).sunrise, wd.getDailyForecast(0).sunset)
          : DaylightUtils.isNightBetween(localNow, wd.getCurrentConditions().sunrise, wd.getCurrentConditions().sunset);
      String notificationText;
      // The first day's condition is used when there are no current conditions or their condition
      // is UNAVAILABLE; otherwise the current condition is used.
      if (wd.getCurrentConditions() == null) {
        notificationText = WeatherFormatter.getConditionLabel(context, wd.getDailyForecast(0).condition, night);
      } else if (wd.getCurrentConditions().condition == WeatherCondition.UNAVAILABLE) {
        notificationText = WeatherFormatter.getConditionLabel(context, wd.getDailyForecast(0).condition, night);
      } else {
        notificationText = WeatherFormatter.getConditionLabel(context, wd.getCurrentConditions().condition, night);
      }
      // Without current conditions, the first day's maximum stands in for the temperature, which
      // is converted to the chosen unit.
      int temperature = WeatherUtilities.convertTemperature(wd.getCurrentConditions() == null
          ? wd.getDailyForecast(0).maxTemperature : wd.getCurrentConditions().temperature, celsius);
      // The notification is labeled with the location's short name.
      WeatherNotifier.showForecastNotification(context, temperature,
          MyLocation.locations.getLocation(locationIndex).shortName,
          notificationText);
    }
  }
}
