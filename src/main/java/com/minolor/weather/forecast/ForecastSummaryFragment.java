/*
 * Shows a location's wind forecast: a header with the current Beaufort description, wind text and
 * direction icon, then up to 24 hourly rows taken from the first two forecast days. onResume loads
 * the title and onDataLoaded resyncs the scroll state. Both then redraw through onDataLoading,
 * which fills the header and calls populateWind to rebuild the list. A touch listener on the
 * scroll view and onDataLoaded keep atTop in step with the scroll position and report changes
 * through AppRegistry's setAtTop. onDestroyView drops the scroll view, so later loads skip the
 * scroll check.
 */
package com.minolor.weather.forecast;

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

import com.minolor.utilities.TimeZoneHelper;
import com.minolor.utilities.TypefaceCache;
import com.minolor.weather.LayoutIds;
import com.minolor.weather.StringIds;
import com.minolor.weather.ThemeColors;
import com.minolor.weather.ViewIds;
import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.icons.WeatherIcons;
import com.minolor.weather.model.DayForecast;
import com.minolor.weather.model.HourlyForecast;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weather.util.HourFormatter;
import com.minolor.weather.util.SpeedUnit;
import com.minolor.weather.util.UnitLookup;

import java.util.Calendar;

public final class ForecastSummaryFragment extends ForecastFragment
  implements View.OnClickListener
{
  /**
   * Last at-top state reported for this fragment; it starts true because a new scroll view begins
   * at its top.
   */
  boolean atTop = true;
  /**
   * Set in onCreateView and cleared in onDestroyView; while it is null, every scroll check is
   * skipped.
   */
  ScrollView scrollView = null;
  /**
   * Header title, read from resources in onResume before each redraw copies it into the header.
   */
  private String title = "";

  /**
   * Rebuilds the wind list from scratch, so repeated loads do not stack rows; a failure outside a
   * single row ends the rebuild and keeps the rows added so far.
   */
  private void populateWind()
  {
    try
    {
      LinearLayout windList = (LinearLayout)getView().findViewById(ViewIds.forecastList);
      windList.removeAllViews();
      getClosestHour(getCurrentWeather().getCurrentConditions().sunrise);
      getClosestHour(getCurrentWeather().getCurrentConditions().sunset);
      // the first forecast day's offset from today, advanced each time the hours wrap past midnight
      int dayOffset = getCurrentWeather().getDailyForecast(0).dayOfWeek - Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
      // lastHour carries over between the two days, so the drop from 23 to the next day's 0 counts
      // as a wrap. Example: today and day 0 are both Tuesday, so the offset is 0; rows 22, 23 and
      // 0 raise it to 1 at hour 0, and that row is labelled with Wednesday.
      int lastHour = -1;
      SpeedUnit speedUnit = UnitLookup.parseSpeedUnit(AppRegistry.getAppInterface().getSpeedUnit());
      int rowCount = 0;
      // At most two days and 24 rows; the row cap is tested here and again after each row, so the
      // inner loop also stops at 24.
      for (int day = 0; (day < 2) && (day < getCurrentWeather().getDays().size()) && (rowCount < 24); day++)
      {
        DayForecast dayForecast = getCurrentWeather().getDay(day);
        // Day 0 starts at the index findHourIndex gives for this location; later days start at
        // their first hour.
        for (int hourIndex = day == 0 ? WeatherUtilities.findHourIndex(getCurrentWeather(), getLocationIndex()) : 0; hourIndex < dayForecast.hours.size(); hourIndex++)
        {
          // A list that opens at hour 0 is already on the next day, so the first row raises the
          // offset without a previous hour to compare; after that, any hour lower than the one
          // before marks a new day.
          if ((rowCount == 0) && (dayForecast.getHour(hourIndex).hourOfDay == 0))
            dayOffset++;
          else if (dayForecast.getHour(hourIndex).hourOfDay < lastHour)
            dayOffset++;
          lastHour = dayForecast.getHour(hourIndex).hourOfDay;
          Context context = getActivity();
          HourlyForecast hourForecast = dayForecast.getHour(hourIndex);
          try
          {
            // Each row is inflated unattached and added at the end only if every field was set, so
            // a failing row leaves no partial entry.
            View row = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.windRow, windList, false);
            TextView tvDay = (TextView)row.findViewById(ViewIds.dayText);
            TextView tvTime = (TextView)row.findViewById(ViewIds.timeText);
            TextView tvBeaufort = (TextView)row.findViewById(ViewIds.conditionText);
            TextView tvWind = (TextView)row.findViewById(ViewIds.windText);
            ImageView ivDirection = (ImageView)row.findViewById(ViewIds.iconImage);
            ImageView ivBeaufort = (ImageView)row.findViewById(ViewIds.beaufortImage);
            View currentHourMarker = row.findViewById(ViewIds.currentHourMarker);
            View currentHourBackground = row.findViewById(ViewIds.currentHourBackground);
            tvDay.setTypeface(TypefaceCache.loadTypeface("roboto-medium.ttf", context));
            tvTime.setTypeface(TypefaceCache.loadTypeface("roboto-regular.ttf", context));
            tvBeaufort.setTypeface(TypefaceCache.loadTypeface("roboto-medium.ttf", context));
            tvWind.setTypeface(TypefaceCache.loadTypeface("roboto-medium.ttf", context));
            // The row date is today moved by dayOffset; only its day of week is used, for the day
            // label and for the highlight check.
            Calendar rowDate = Calendar.getInstance();
            rowDate.add(Calendar.DAY_OF_YEAR, dayOffset);
            tvDay.setText(WeatherUtilities.getMonthName(AppRegistry.getAppInterface().getContext(), rowDate.get(Calendar.DAY_OF_WEEK)).toUpperCase());
            // Speed and gust are joined into one text with "kmph" between them, then formatted
            // with the user's speed unit.
            String wind = WeatherUtilities.formatWind(hourForecast.windSpeed + " kmph " + hourForecast.windGust, speedUnit, true);
            tvTime.setText(HourFormatter.formatHour(hourForecast.hourOfDay, AppRegistry.getAppInterface().use24HourTime()));
            // The Beaufort number selects both the description string and the icon by being added
            // to a base id, so those resources must be consecutive in scale order.
            int beaufort = WeatherUtilities.getBeaufortScale(hourForecast.windSpeed);
            tvBeaufort.setText(getResources().getString(StringIds.beaufortFirst + beaufort));
            ivBeaufort.setImageResource(beaufort + ThemeColors.WIND_ICON_BASE);
            // Both highlight views are hidden first, so only a matching row shows them.
            currentHourMarker.setVisibility(View.GONE);
            currentHourBackground.setVisibility(View.GONE);
            // highlight the row matching the location's current hour (midnight counts as 24)
            if (rowDate.get(Calendar.DAY_OF_WEEK) == Calendar.getInstance().get(Calendar.DAY_OF_WEEK))
            {
              // The closest hour comes from a calendar in the location's time zone, not the
              // device's.
              int closestHour = getClosestHour(TimeZoneHelper.calendarForTimeZone(getLocation().timeZone));
              int rowHour;
              if (hourForecast.hourOfDay == 0)
                rowHour = 24;
              else
                rowHour = hourForecast.hourOfDay;
              // A row matches when the closest hour equals its hour or its hour plus one; for
              // example, a row at 14 is highlighted when the closest hour is 14 or 15, and a
              // midnight row when it is 24 or 25.
              if ((closestHour == rowHour) || (closestHour == rowHour + 1))
              {
                currentHourMarker.setVisibility(View.VISIBLE);
                currentHourBackground.setVisibility(View.VISIBLE);
              }
            }
            tvWind.setText(wind);
            ivDirection.setImageResource(WeatherUtilities.getDayWindIcon(hourForecast.windDirection));
            windList.addView(row);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          // A failed row is still counted, so the cap limits attempts, not rows added.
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
    // The view from the super call is discarded; this fragment inflates and returns its own
    // layout.
    super.onCreateView(inflater, container, savedInstanceState);
    View thisView = inflater.inflate(LayoutIds.windFragment, container, false);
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
          // Moving away from the top clears atTop, and lifting the finger at the top sets it
          // again; each is reported once per change. Returning false leaves the touch to the
          // scroll view.
          switch (event.getAction())
          {
          case MotionEvent.ACTION_UP:
            if ((ForecastSummaryFragment.this.scrollView.getScrollY() == 0) && (!ForecastSummaryFragment.this.atTop))
            {
              ForecastSummaryFragment.this.atTop = true;
              AppRegistry.getAppInterface().setAtTop(true);
            }
            break;
          case MotionEvent.ACTION_MOVE:
            if ((ForecastSummaryFragment.this.scrollView.getScrollY() > 0) && (ForecastSummaryFragment.this.atTop))
            {
              ForecastSummaryFragment.this.atTop = false;
              AppRegistry.getAppInterface().setAtTop(false);
            }
            break;
          default:
            break;
          }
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
      // Resets atTop from the actual scroll position and reports it even when unchanged, then
      // redraws.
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
    try
    {
      // Nothing is drawn until weather has been loaded.
      if (getCurrentWeather() != null)
      {
        // Header failures are caught separately, so the list still rebuilds.
        try
        {
          TextView tvTitle = (TextView)getView().findViewById(ViewIds.titleText);
          TextView tvWind = (TextView)getView().findViewById(ViewIds.currentWindText);
          ImageView ivDirection = (ImageView)getView().findViewById(ViewIds.currentWindImage);
          tvTitle.setTypeface(TypefaceCache.loadTypeface("roboto-regular.ttf", getActivity()));
          tvTitle.setText(this.title);
          tvWind.setTypeface(TypefaceCache.loadTypeface("roboto-medium.ttf", getActivity()));
          int beaufort = WeatherUtilities.getBeaufortScale(getCurrentWeather().getCurrentConditions().windSpeed);
          String wind = WeatherUtilities.formatWind(getCurrentWeather().getCurrentConditions().windDescription, UnitLookup.parseSpeedUnit(AppRegistry.getAppInterface().getSpeedUnit()), true);
          // The header reads the Beaufort description, a comma, then the formatted wind; it uses
          // the same consecutive-id rule as the rows.
          tvWind.setText(getResources().getString(beaufort + StringIds.beaufortFirst) + ", " + wind);
          ivDirection.setImageResource(WeatherUtilities.getDayWindIcon(getCurrentWeather().getCurrentConditions().windDirection));
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        populateWind();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public final int getBackgroundRes()
  {
    // Stays 0 when no weather is loaded or the lookup throws.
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
  public final void onDestroyView()
  {
    super.onDestroyView();
    AppRegistry.getAppInterface().log("[wfa] fragment.onDestroyView " + getLocationIndex());
    // Cleared so onDataLoaded and the scroll checks stop using the destroyed view.
    this.scrollView = null;
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    // The title must be read before onDataLoading, which copies it into the header.
    this.title = getResources().getString(StringIds.windTitle);
    onDataLoading();
  }
}
