/*
 * Shows a location's hourly forecast: a header with the title, current condition and temperature,
 * then up to 24 hourly rows from the first two forecast days. Each row gives the day, time,
 * condition, icon, feels-like temperature, precipitation, rain chance and pressure. onResume loads
 * the title and onDataLoaded resyncs the scroll state. Both redraw through onDataLoading, which
 * fills the header when the fragment is added and then calls populateHourly. The scroll view's
 * touch listener and onDataLoaded share atTop and report its changes through AppRegistry's
 * setAtTop. The overridden getters supply theme colors and a background chosen from the current
 * condition.
 */
package com.minolor.weather.forecast;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minolor.astronomy.DaylightUtils;
import com.minolor.utilities.TimeZoneHelper;
import com.minolor.utilities.TypefaceCache;
import com.minolor.weather.LayoutIds;
import com.minolor.weather.ResourceIds;
import com.minolor.weather.StringIds;
import com.minolor.weather.ThemeColors;
import com.minolor.weather.ViewIds;
import com.minolor.weather.WeatherCondition;
import com.minolor.weather.WeatherProvider;
import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.icons.WeatherIcons;
import com.minolor.weather.model.DayForecast;
import com.minolor.weather.model.HourlyForecast;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weather.util.HourFormatter;
import com.minolor.weather.util.UnitLookup;

import java.util.Calendar;

public final class HourlyForecastFragment extends ForecastFragment
  implements View.OnClickListener
{
  /**
   * Last at-top state reported; it starts true because a fresh scroll view is at its top.
   */
  boolean atTop = true;
  /**
   * Non-null only between onCreateView and onDestroyView; the touch listener and onDataLoaded both
   * read it.
   */
  ScrollView scrollView = null;
  /**
   * Filled in onResume and copied into the header on each redraw.
   */
  private String title = "";

  /**
   * Clears and rebuilds the list on every call and returns early if the view is gone; a failure
   * outside a single row ends the rebuild with the rows added so far.
   */
  private void populateHourly()
  {
    try
    {
      if (getView() == null)
        return;
      LinearLayout hourlyList = (LinearLayout)getView().findViewById(ViewIds.forecastList);
      hourlyList.removeAllViews();
      boolean isMetric = AppRegistry.getAppInterface().isCelsius();
      // Sunrise and sunset, reduced to hours, decide which rows use night conditions and icons.
      int sunriseHour = getClosestHour(getCurrentWeather().getCurrentConditions().sunrise);
      int sunsetHour = getClosestHour(getCurrentWeather().getCurrentConditions().sunset);
      // the first forecast day's offset from today, advanced each time the hours wrap past midnight
      int dayOffset = getCurrentWeather().getDailyForecast(0).dayOfWeek - Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
      // Kept across both days, so the step from the last hour of one day to hour 0 of the next
      // counts as a wrap. Example: today and day 0 are both Friday, so the offset is 0; rows 22,
      // 23, 0 and 1 raise it to 1 at hour 0, and the last two rows read Saturday.
      int lastHour = -1;
      int rowCount = 0;
      // At most two days and 24 rows; the row cap is tested here and again after each row.
      for (int day = 0; (day < 2) && (day < getCurrentWeather().getDays().size()) && (rowCount < 24); day++)
      {
        DayForecast dayForecast = getCurrentWeather().getDay(day);
        // The first day starts at the current hour, later days at their first hour.
        for (int hourIndex = day == 0 ? WeatherUtilities.findHourIndex(getCurrentWeather(), getLocationIndex()) : 0; hourIndex < dayForecast.hours.size(); hourIndex++)
        {
          // A list that opens at hour 0 is already on the next day, so the first row raises the
          // offset without a previous hour to compare.
          if ((rowCount == 0) && (dayForecast.getHour(hourIndex).hourOfDay == 0))
            dayOffset++;
          else if (dayForecast.getHour(hourIndex).hourOfDay < lastHour)
            dayOffset++;
          lastHour = dayForecast.getHour(hourIndex).hourOfDay;
          Context context = getActivity();
          HourlyForecast hourForecast = dayForecast.getHour(hourIndex);
          try
          {
            // Inflated unattached and added only after every field is set, so a failing row leaves
            // no partial entry.
            View row = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.hourlyRow, hourlyList, false);
            TextView tvDay = (TextView)row.findViewById(ViewIds.dayText);
            TextView tvTime = (TextView)row.findViewById(ViewIds.timeText);
            TextView tvCondition = (TextView)row.findViewById(ViewIds.conditionText);
            TextView tvPrecip = (TextView)row.findViewById(ViewIds.precipText);
            TextView tvChance = (TextView)row.findViewById(ViewIds.chanceText);
            TextView tvPressure = (TextView)row.findViewById(ViewIds.pressureText);
            TextView tvExtraInfo = (TextView)row.findViewById(ViewIds.extraInfoText);
            TextView tvWind = (TextView)row.findViewById(ViewIds.windText);
            TextView tvExtraValue = (TextView)row.findViewById(ViewIds.extraInfoValue);
            TextView tvFeelsLike = (TextView)row.findViewById(ViewIds.feelsLikeText);
            ImageView ivIcon = (ImageView)row.findViewById(ViewIds.iconImage);
            View currentHourMarker = row.findViewById(ViewIds.currentHourMarker);
            LinearLayout currentHourHighlight = (LinearLayout)row.findViewById(ViewIds.currentHourHighlight);
            tvDay.setTypeface(TypefaceCache.loadTypeface("roboto-medium.ttf", context));
            tvTime.setTypeface(TypefaceCache.loadTypeface("roboto-regular.ttf", context));
            tvCondition.setTypeface(TypefaceCache.loadTypeface("roboto-medium.ttf", context));
            tvPrecip.setTypeface(TypefaceCache.loadTypeface("roboto-thin.ttf", context));
            tvChance.setTypeface(TypefaceCache.loadTypeface("roboto-thin.ttf", context));
            tvPressure.setTypeface(TypefaceCache.loadTypeface("roboto-thin.ttf", context));
            tvExtraInfo.setTypeface(TypefaceCache.loadTypeface("roboto-thin.ttf", context));
            tvWind.setTypeface(TypefaceCache.loadTypeface("roboto-thin.ttf", context));
            tvExtraValue.setTypeface(TypefaceCache.loadTypeface("roboto-thin.ttf", context));
            tvFeelsLike.setTypeface(TypefaceCache.loadTypeface("roboto-medium.ttf", context));
            Calendar rowDate = Calendar.getInstance();
            // Shifting today by the offset gives the row's date, and its day of week names it.
            rowDate.add(Calendar.DAY_OF_YEAR, dayOffset);
            tvDay.setText(WeatherUtilities.getMonthName(AppRegistry.getAppInterface().getContext(), rowDate.get(Calendar.DAY_OF_WEEK)).toUpperCase());
            // isNightHour compares the row's hour with the sunrise and sunset hours; the result
            // selects both the condition text and the icon.
            boolean night = DaylightUtils.isNightHour(hourForecast.hourOfDay, sunriseHour, sunsetHour);
            tvCondition.setText(WeatherUtilities.getHourCondition(hourForecast, night));
            tvTime.setText(HourFormatter.formatHour(hourForecast.hourOfDay, AppRegistry.getAppInterface().use24HourTime()));
            // feelsLike is text; if it is missing or not a number, the row shows "/" instead of
            // failing.
            try
            {
              tvFeelsLike.setText(WeatherUtilities.formatTemperature(Float.parseFloat(hourForecast.feelsLike), isMetric, false));
            }
            catch (Exception e)
            {
              tvFeelsLike.setText("/");
            }
            // For a precipitationChance of 40, this reads the chance label followed by ": 40%".
            tvChance.setText(getResources().getString(StringIds.chanceOfRain) + ": " + hourForecast.precipitationChance + "%");
            // For WUN and FORECA, the precipitation line shows the trimmed chance with the
            // formatted amount in parentheses; other providers show the amount only. Both take the
            // unit from the distance unit name.
            if ((AppRegistry.getAppInterface().getProvider() != WeatherProvider.WUN) && (AppRegistry.getAppInterface().getProvider() != WeatherProvider.FORECA))
              tvPrecip.setText(getResources().getString(StringIds.precipitation) + ": " + WeatherUtilities.formatPrecipitation(hourForecast.precipitationAmount, UnitLookup.parsePrecipUnit(AppRegistry.getAppInterface().getDistanceUnitName())));
            else
              tvPrecip.setText(getResources().getString(StringIds.precipitation) + ": " + hourForecast.precipitationChance.trim() + "% (" + WeatherUtilities.formatPrecipitation(hourForecast.precipitationAmount, UnitLookup.parsePrecipUnit(AppRegistry.getAppInterface().getDistanceUnitName())) + ")");
            tvPressure.setText(getResources().getString(StringIds.pressure) + ": " + WeatherUtilities.formatPressure(hourForecast.pressure, UnitLookup.parsePressureUnit(AppRegistry.getAppInterface().getPressureUnit())));
            // The extra-info pair stays hidden in these rows.
            tvExtraInfo.setVisibility(View.GONE);
            tvExtraValue.setVisibility(View.GONE);
            // useIconDrawables chooses a drawable object over a resource id for the condition
            // icon.
            if (!AppRegistry.getAppInterface().useIconDrawables())
              ivIcon.setImageResource(WeatherIcons.getIconRes(hourForecast.condition, night));
            else
              ivIcon.setImageDrawable(WeatherIcons.getDrawable(hourForecast.condition, night));
            // highlight the row matching the location's current hour (midnight counts as 24)
            if (rowDate.get(Calendar.DAY_OF_WEEK) == Calendar.getInstance().get(Calendar.DAY_OF_WEEK))
            {
              // The closest hour is taken in the location's time zone.
              int closestHour = getClosestHour(TimeZoneHelper.calendarForTimeZone(getLocation().timeZone));
              int rowHour;
              if (hourForecast.hourOfDay == 0)
                rowHour = 24;
              else
                rowHour = hourForecast.hourOfDay;
              // Matches when the closest hour is the row's hour or one more; for example, a row at
              // 9 is highlighted at 9 or 10, and a midnight row at 24 or 25.
              if ((closestHour == rowHour) || (closestHour == rowHour + 1))
              {
                currentHourMarker.setVisibility(View.VISIBLE);
                currentHourHighlight.setVisibility(View.VISIBLE);
              }
            }
            hourlyList.addView(row);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          // Counted even if the row failed, so the cap limits attempts rather than rows added.
          rowCount++;
          if (rowCount >= 24)
            break;
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public final void onClick(View view)
  {
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    super.onCreateView(inflater, container, savedInstanceState);
    // The layout inflated here is the view returned; the result of the super call is not kept.
    View thisView = inflater.inflate(LayoutIds.hourlyFragment, container, false);
    this.scrollView = ((ScrollView)thisView.findViewById(ViewIds.scrollView));
    if (getActivity() != null)
    {
      // Only the selected location's page reports at-top on creation.
      if (BaseFragmentActivity.getSelectedIndex() == getLocationIndex())
        AppRegistry.getAppInterface().setAtTop(true);
    }
    if (this.scrollView != null)
      this.scrollView.setOnTouchListener(new View.OnTouchListener()
      {
        @Override
        public final boolean onTouch(View view, MotionEvent event)
        {
          // The local flag makes each change be reported once per transition, not on every move
          // event.
          switch (event.getAction())
          {
          // Returning to the top is reported only when the finger lifts, while leaving it is
          // reported during the move.
          case MotionEvent.ACTION_UP:
            if ((HourlyForecastFragment.this.scrollView.getScrollY() == 0) && (!HourlyForecastFragment.this.atTop))
            {
              HourlyForecastFragment.this.atTop = true;
              AppRegistry.getAppInterface().setAtTop(true);
            }
            break;
          case MotionEvent.ACTION_MOVE:
            if ((HourlyForecastFragment.this.scrollView.getScrollY() > 0) && (HourlyForecastFragment.this.atTop))
            {
              HourlyForecastFragment.this.atTop = false;
              AppRegistry.getAppInterface().setAtTop(false);
            }
            break;
          default:
            break;
          }
          // Returning false lets the scroll view still handle the touch.
          return false;
        }
      });
    return thisView;
  }

  @Override
  public final void onDataLoaded()
  {
    if (this.scrollView != null)
    {
      // Resets atTop from the actual scroll position and reports it even when unchanged, before
      // redrawing.
      if (this.scrollView.getScrollY() > 0)
      {
        this.atTop = false;
        AppRegistry.getAppInterface().setAtTop(false);
      }
      else
      {
        this.atTop = true;
        AppRegistry.getAppInterface().setAtTop(true);
      }
    }
    onDataLoading();
  }

  @Override
  public final void onDataLoading()
  {
    // Does nothing until weather exists.
    if (getCurrentWeather() != null)
    {
      try
      {
        // isAdded guards the resource and view lookups below.
        if (isAdded())
        {
          TextView tvTitle = (TextView)getView().findViewById(ViewIds.titleText);
          TextView tvCondition = (TextView)getView().findViewById(ViewIds.currentConditionText);
          TextView tvTemperature = (TextView)getView().findViewById(ViewIds.currentTemperatureText);
          TextView tvTemperatureUnit = (TextView)getView().findViewById(ViewIds.temperatureUnitText);
          tvTitle.setTypeface(TypefaceCache.loadTypeface("roboto-regular.ttf", getActivity()));
          tvCondition.setTypeface(TypefaceCache.loadTypeface("roboto-medium.ttf", getActivity()));
          tvTemperature.setTypeface(TypefaceCache.loadTypeface("roboto-thin.ttf", getActivity()));
          tvTemperatureUnit.setTypeface(TypefaceCache.loadTypeface("roboto-thin.ttf", getActivity()));
          tvTitle.setText(this.title);
          // Cleared first, so a failure in the lines below leaves it blank rather than stale.
          tvTemperature.setText("");
          // With WUN, the provider's own condition text is used only when the CLOUDS_SUNNY entry
          // of the condition strings reads "Sunny"; otherwise the condition is derived from the
          // weather and whether it is night.
          if ((AppRegistry.getAppInterface().getProvider() == WeatherProvider.WUN) && (getResources().getStringArray(ResourceIds.conditionStrings)[WeatherCondition.CLOUDS_SUNNY.index].equals("Sunny")))
            tvCondition.setText(getCurrentWeather().getCurrentConditions().conditionText);
          else
            tvCondition.setText(WeatherUtilities.getCurrentCondition(getCurrentWeather(), isNight(getLocationIndex())));
          boolean isMetric = AppRegistry.getAppInterface().isCelsius();
          // The unit letter follows the Celsius setting and goes to its own view, next to the
          // number.
          String unit = isMetric ? "C" : "F";
          tvTemperature.setText("" + WeatherUtilities.formatTemperature(getCurrentWeather().getCurrentConditions().temperature, isMetric, false));
          tvTemperatureUnit.setText(unit);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      // The list rebuild runs even if the header failed.
      try
      {
        populateHourly();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  @Override
  public final void onDestroyView()
  {
    super.onDestroyView();
    AppRegistry.getAppInterface().log("[wfa] fragment.onDestroyView " + getLocationIndex());
    // Nulling it makes onDataLoaded skip scroll checks once the view is destroyed.
    this.scrollView = null;
  }

  @Override
  public final int getPrimaryColor()
  {
    return ThemeColors.PRIMARY;
  }

  @Override
  public final int getSecondaryColor()
  {
    return ThemeColors.SECONDARY;
  }

  /**
   * Returns 0 when the current detail or background lookup fails.
   */
  @Override
  public final int getBackgroundRes()
  {
    int resourceId = 0;
    try
    {
      resourceId = WeatherIcons.getWeatherBackgroundRes(getCurrentWeather().getCurrentConditions().condition, isNight(getLocationIndex()));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return resourceId;
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    // The title is read before onDataLoading, so the header shows it.
    this.title = getResources().getString(StringIds.hourlyTitle);
    onDataLoading();
  }

  @Override
  public final void onAttach(Activity activity)
  {
    super.onAttach(activity);
  }
}
