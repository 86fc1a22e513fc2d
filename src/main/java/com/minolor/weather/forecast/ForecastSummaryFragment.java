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
import com.minolor.weather.WeatherProvider;
import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.icons.WeatherIcons;
import com.minolor.weather.model.DayForecast;
import com.minolor.weather.model.HourlyForecast;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weather.util.HourFormatter;
import com.minolor.weather.util.SpeedUnit;
import com.minolor.weather.util.UnitLookup;

import java.util.Calendar;

/**
 * Fragment listing up to 24 upcoming hours of wind (Beaufort level, speed, direction), with the
 * same at-top tracking as the hourly list.
 */
public final class ForecastSummaryFragment extends ForecastFragment
  implements View.OnClickListener
{
  boolean atTop = true;
  ScrollView scrollView = null;
  private String title = "";

  /**
   * Same walk as the hourly list: up to 24 rows across at most two days, starting at the current
   * hour. Only the row content differs.
   */
  private void populateDaily()
  {
    try
    {
      LinearLayout localLinearLayout = (LinearLayout)getView().findViewById(ViewIds.forecastList);
      localLinearLayout.removeAllViews();
      AppRegistry.getAppInterface().isCelsius();
      getClosestHour(getCurrentWeather().getCurrentConditions().sunrise);
      getClosestHour(getCurrentWeather().getCurrentConditions().sunset);
      // the first forecast day's offset from today, advanced each time the hours wrap past midnight
      int k = getCurrentWeather().getDailyForecast(0).dayOfWeek - Calendar.getInstance().get(7);
      // Previous row's hour; -1 keeps the first row from counting as a midnight wrap.
      int m = -1;
      SpeedUnit localSpeedUnit = UnitLookup.parseSpeedUnit(AppRegistry.getAppInterface().getSpeedUnit());
      if (AppRegistry.getAppInterface().getProvider() != WeatherProvider.FORECA)
        AppRegistry.getAppInterface().getProvider();
      int n = 0;
      for (int i1 = 0; (i1 < 2) && (i1 < getCurrentWeather().getDays().size()) && (n < 24); i1++)
      {
        DayForecast localDayForecast = getCurrentWeather().getDay(i1);
        for (int i2 = i1 == 0 ? WeatherUtilities.findHourIndex(getCurrentWeather(), getLocationIndex()) : 0; i2 < localDayForecast.hours.size(); i2++)
        {
          // A first row at hour 0 is already tomorrow; a drop in hour afterward means midnight was
          // crossed. Example: 23 then 0 adds one day.
          if ((n == 0) && (localDayForecast.getHour(i2).hourOfDay == 0))
            k++;
          else if (localDayForecast.getHour(i2).hourOfDay < m)
            k++;
          m = localDayForecast.getHour(i2).hourOfDay;
          Context localContext = getActivity();
          HourlyForecast localHourlyForecast = localDayForecast.getHour(i2);
          try
          {
            View localView = ((LayoutInflater)localContext.getSystemService("layout_inflater")).inflate(LayoutIds.windRow, localLinearLayout, false);
            TextView localTextView1 = (TextView)localView.findViewById(ViewIds.dayText);
            TextView localTextView2 = (TextView)localView.findViewById(ViewIds.timeText);
            TextView localTextView3 = (TextView)localView.findViewById(ViewIds.conditionText);
            TextView localTextView4 = (TextView)localView.findViewById(ViewIds.windText);
            ImageView localImageView1 = (ImageView)localView.findViewById(ViewIds.iconImage);
            ImageView localImageView2 = (ImageView)localView.findViewById(ViewIds.beaufortImage);
            View localView1 = localView.findViewById(ViewIds.currentHourMarker);
            View localView2 = localView.findViewById(ViewIds.currentHourBackground);
            localTextView1.setTypeface(TypefaceCache.loadTypeface("roboto-medium.ttf", localContext));
            localTextView2.setTypeface(TypefaceCache.loadTypeface("roboto-regular.ttf", localContext));
            localTextView3.setTypeface(TypefaceCache.loadTypeface("roboto-medium.ttf", localContext));
            localTextView4.setTypeface(TypefaceCache.loadTypeface("roboto-medium.ttf", localContext));
            Calendar localCalendar = Calendar.getInstance();
            localCalendar.add(6, k);
            localTextView1.setText(WeatherUtilities.getMonthName(AppRegistry.getAppInterface().getContext(), localCalendar.get(7)).toUpperCase());
            // The formatter gets speed and gust joined with a " kmph " marker, in the order it
            // parses them.
            String str = WeatherUtilities.formatWind(localHourlyForecast.windSpeed + " kmph " + localHourlyForecast.windGust, localSpeedUnit, true);
            localTextView2.setText(HourFormatter.formatHour(localHourlyForecast.hourOfDay, AppRegistry.getAppInterface().use24HourTime()));
            // Beaufort level picks both the label and the icon by adding it to a base id. The
            // level must stay within the run of resources that follows each base.
            int i3 = WeatherUtilities.getBeaufortScale(localHourlyForecast.windSpeed);
            localTextView3.setText(getResources().getString(StringIds.beaufortFirst + i3));
            localImageView2.setImageResource(i3 + ThemeColors.WIND_ICON_BASE);
            // Markers start hidden and are shown only on the current-hour row.
            localView1.setVisibility(8);
            localView2.setVisibility(8);
            // highlight the row matching the location's current hour (midnight counts as 24)
            if (localCalendar.get(7) == Calendar.getInstance().get(7))
            {
              int i4 = getClosestHour(TimeZoneHelper.getTimeZone(getLocation().timeZone));
              int i5;
              if (localHourlyForecast.hourOfDay == 0)
                i5 = 24;
              else
                i5 = localHourlyForecast.hourOfDay;
              // Hour 0 counts as 24; the row is marked when the closest hour equals its hour or
              // one more. Example: closest 9 marks rows 8 and 9.
              if ((i4 == i5) || (i4 == i5 + 1))
              {
                localView1.setVisibility(0);
                localView2.setVisibility(0);
              }
            }
            localTextView4.setText(str);
            localImageView1.setImageResource(WeatherUtilities.getDayWindIcon(localHourlyForecast.windDirection));
            localLinearLayout.addView(localView);
          }
          catch (Exception localException)
          {
            localException.printStackTrace();
          }
          n++;
          if (n >= 24)
            break;
        }
      }
    }
    catch (Exception localException1)
    {
      localException1.printStackTrace();
    }
  }

  @Override
  public final void onClick(View paramView)
  {
  }

  @Override
  public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
    View localView = paramLayoutInflater.inflate(LayoutIds.windFragment, paramViewGroup, false);
    this.scrollView = ((ScrollView)localView.findViewById(ViewIds.scrollView));
    if (getActivity() != null)
    {
      getActivity();
      if (BaseFragmentActivity.getSelectedIndex() == getLocationIndex())
        AppRegistry.getAppInterface().setAtTop(true);
    }
    if (this.scrollView != null)
      this.scrollView.setOnTouchListener(new View.OnTouchListener()
      {
        @Override
        public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
        {
          switch (paramMotionEvent.getAction())
          {
          case 1:
            if ((ForecastSummaryFragment.this.scrollView.getScrollY() == 0) && (!ForecastSummaryFragment.this.atTop))
            {
              ForecastSummaryFragment.this.atTop = true;
              AppRegistry.getAppInterface().setAtTop(true);
            }
            break;
          case 2:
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
    return localView;
  }

  /**
   * Records the real scroll position before redrawing with the new data.
   */
  @Override
  public final void onDataLoaded()
  {
    if (this.scrollView != null)
    {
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

  /**
   * The header fails on its own without blocking the list; the outer catch covers failures from
   * the list build.
   */
  @Override
  public final void onDataLoading()
  {
    try
    {
      if (getCurrentWeather() != null)
      {
        try
        {
          TextView localTextView1 = (TextView)getView().findViewById(ViewIds.titleText);
          TextView localTextView2 = (TextView)getView().findViewById(ViewIds.currentWindText);
          ImageView localImageView = (ImageView)getView().findViewById(ViewIds.currentWindImage);
          localTextView1.setTypeface(TypefaceCache.loadTypeface("roboto-regular.ttf", getActivity()));
          localTextView1.setText(this.title);
          localTextView2.setTypeface(TypefaceCache.loadTypeface("roboto-medium.ttf", getActivity()));
          int i = WeatherUtilities.getBeaufortScale(getCurrentWeather().getCurrentConditions().windSpeed);
          String str = WeatherUtilities.formatWind(getCurrentWeather().getCurrentConditions().windDescription, UnitLookup.parseSpeedUnit(AppRegistry.getAppInterface().getSpeedUnit()), true);
          // Beaufort label, then formatted current wind, for example "<level name>, <wind>".
          localTextView2.setText(getResources().getString(i + StringIds.beaufortFirst) + ", " + str);
          localImageView.setImageResource(WeatherUtilities.getDayWindIcon(getCurrentWeather().getCurrentConditions().windDirection));
        }
        catch (Exception localException1)
        {
          localException1.printStackTrace();
        }
        populateDaily();
      }
    }
    catch (Exception localException2)
    {
      localException2.printStackTrace();
    }
  }

  @Override
  public final int getBackgroundRes()
  {
    int i = 0;
    try
    {
      i = WeatherIcons.getSmallIconRes(getCurrentWeather().getCurrentConditions().condition, isNight(getLocationIndex()));
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return i;
  }

  @Override
  public final void onDestroyView()
  {
    super.onDestroyView();
    AppRegistry.getAppInterface().log("[wfa] fragment.onDestroyView " + getLocationIndex());
    this.scrollView = null;
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    this.title = getResources().getString(StringIds.windTitle);
    onDataLoading();
  }
}
