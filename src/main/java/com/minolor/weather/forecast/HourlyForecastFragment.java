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

/**
 * Fragment listing up to 24 upcoming hourly rows and the current condition, and reporting to the
 * app whether its scroll view sits at the top.
 */
public final class HourlyForecastFragment extends ForecastFragment
  implements View.OnClickListener
{
  boolean atTop = true;
  ScrollView scrollView = null;
  private String title = "";

  /**
   * Rebuilds the hourly list from scratch on each call, so repeated loads never duplicate rows.
   * Returns quietly when the view is gone; any failure is printed and leaves the list as far as it
   * got.
   */
  private void populateHourly()
  {
    try
    {
      if (getView() == null)
        return;
      LinearLayout localLinearLayout = (LinearLayout)getView().findViewById(ViewIds.forecastList);
      localLinearLayout.removeAllViews();
      boolean bool1 = AppRegistry.getAppInterface().isCelsius();
      // Sunrise and sunset hours feed the day/night choice of each row's condition text and icon.
      int i = getClosestHour(getCurrentWeather().getCurrentConditions().sunrise);
      int j = getClosestHour(getCurrentWeather().getCurrentConditions().sunset);
      // the first forecast day's offset from today, advanced each time the hours wrap past midnight
      int k = getCurrentWeather().getDailyForecast(0).dayOfWeek - Calendar.getInstance().get(7);
      // Previous row's hour, starting at -1 so the first row never counts as a wrap past midnight.
      int m = -1;
      if (AppRegistry.getAppInterface().getProvider() != WeatherProvider.FORECA)
        AppRegistry.getAppInterface().getProvider();
      UnitLookup.parseSpeedUnit(AppRegistry.getAppInterface().getSpeedUnit());
      UnitLookup.parseDistanceUnit(AppRegistry.getAppInterface().getDistanceUnitName());
      int n = 0;
      // Walks at most the first two days and stops once 24 rows exist, so the list spans no more
      // than a day ahead.
      for (int i1 = 0; (i1 < 2) && (i1 < getCurrentWeather().getDays().size()) && (n < 24); i1++)
      {
        DayForecast localDayForecast = getCurrentWeather().getDay(i1);
        // The first day starts at the current hour, later days at their first hour.
        for (int i2 = i1 == 0 ? WeatherUtilities.findHourIndex(getCurrentWeather(), getLocationIndex()) : 0; i2 < localDayForecast.hours.size(); i2++)
        {
          // A first row at hour 0 is already tomorrow; after that, an hour smaller than the last
          // one means midnight was crossed. Example: 22, 23, 0 advances the day offset once at 0.
          if ((n == 0) && (localDayForecast.getHour(i2).hourOfDay == 0))
            k++;
          else if (localDayForecast.getHour(i2).hourOfDay < m)
            k++;
          m = localDayForecast.getHour(i2).hourOfDay;
          Context localContext = getActivity();
          HourlyForecast localHourlyForecast = localDayForecast.getHour(i2);
          // A failure in one row is printed and skipped; the counter below still advances, so a
          // bad row uses up one of the 24 slots.
          try
          {
            View localView = ((LayoutInflater)localContext.getSystemService("layout_inflater")).inflate(LayoutIds.hourlyRow, localLinearLayout, false);
            TextView localTextView1 = (TextView)localView.findViewById(ViewIds.dayText);
            TextView localTextView2 = (TextView)localView.findViewById(ViewIds.timeText);
            TextView localTextView3 = (TextView)localView.findViewById(ViewIds.conditionText);
            TextView localTextView4 = (TextView)localView.findViewById(ViewIds.precipText);
            TextView localTextView5 = (TextView)localView.findViewById(ViewIds.chanceText);
            TextView localTextView6 = (TextView)localView.findViewById(ViewIds.pressureText);
            TextView localTextView7 = (TextView)localView.findViewById(ViewIds.extraInfoText);
            TextView localTextView8 = (TextView)localView.findViewById(ViewIds.windText);
            TextView localTextView9 = (TextView)localView.findViewById(ViewIds.extraInfoValue);
            TextView localTextView10 = (TextView)localView.findViewById(ViewIds.feelsLikeText);
            ImageView localImageView1 = (ImageView)localView.findViewById(ViewIds.iconImage);
            View localView1 = localView.findViewById(ViewIds.currentHourMarker);
            LinearLayout localLinearLayout2 = (LinearLayout)localView.findViewById(ViewIds.currentHourHighlight);
            localTextView1.setTypeface(TypefaceCache.loadTypeface("roboto-medium.ttf", localContext));
            localTextView2.setTypeface(TypefaceCache.loadTypeface("roboto-regular.ttf", localContext));
            localTextView3.setTypeface(TypefaceCache.loadTypeface("roboto-medium.ttf", localContext));
            localTextView4.setTypeface(TypefaceCache.loadTypeface("roboto-thin.ttf", localContext));
            localTextView5.setTypeface(TypefaceCache.loadTypeface("roboto-thin.ttf", localContext));
            localTextView6.setTypeface(TypefaceCache.loadTypeface("roboto-thin.ttf", localContext));
            localTextView7.setTypeface(TypefaceCache.loadTypeface("roboto-thin.ttf", localContext));
            localTextView8.setTypeface(TypefaceCache.loadTypeface("roboto-thin.ttf", localContext));
            localTextView9.setTypeface(TypefaceCache.loadTypeface("roboto-thin.ttf", localContext));
            localTextView10.setTypeface(TypefaceCache.loadTypeface("roboto-medium.ttf", localContext));
            Calendar localCalendar = Calendar.getInstance();
            // Field 6 is day of year; shifting today by the offset gives the row's date, and field
            // 7 (day of week) names it.
            localCalendar.add(6, k);
            localTextView1.setText(WeatherUtilities.getMonthName(AppRegistry.getAppInterface().getContext(), localCalendar.get(7)).toUpperCase());
            boolean bool2 = DaylightUtils.isNightHour(localHourlyForecast.hourOfDay, i, j);
            localTextView3.setText(WeatherUtilities.getHourCondition(localHourlyForecast, bool2));
            localTextView2.setText(HourFormatter.formatHour(localHourlyForecast.hourOfDay, AppRegistry.getAppInterface().use24HourTime()));
            // A feels-like value that does not parse as a number shows "/" instead of dropping the
            // row.
            try
            {
              localTextView10.setText(WeatherUtilities.formatTemperature(Float.parseFloat(localHourlyForecast.feelsLike), bool1, false));
            }
            catch (Exception localException2)
            {
              localTextView10.setText("/");
            }
            localTextView5.setText(getResources().getString(StringIds.chanceOfRain) + ": " + localHourlyForecast.precipitationChance + "%");
            // For these two providers the line also carries the chance text as a percentage, with
            // the amount in brackets.
            if ((AppRegistry.getAppInterface().getProvider() != WeatherProvider.WUN) && (AppRegistry.getAppInterface().getProvider() != WeatherProvider.FORECA))
              localTextView4.setText(getResources().getString(StringIds.precipitation) + ": " + WeatherUtilities.formatPrecipitation(localHourlyForecast.precipitationAmount, UnitLookup.parsePrecipUnit(AppRegistry.getAppInterface().getDistanceUnitName())));
            else
              localTextView4.setText(getResources().getString(StringIds.precipitation) + ": " + localHourlyForecast.precipitationChance.trim() + "% (" + WeatherUtilities.formatPrecipitation(localHourlyForecast.precipitationAmount, UnitLookup.parsePrecipUnit(AppRegistry.getAppInterface().getDistanceUnitName())) + ")");
            localTextView6.setText(getResources().getString(StringIds.pressure) + ": " + WeatherUtilities.formatPressure(localHourlyForecast.pressure, UnitLookup.parsePressureUnit(AppRegistry.getAppInterface().getPressureUnit())));
            // The extra info label and value are always hidden in hourly rows.
            localTextView7.setVisibility(8);
            localTextView9.setVisibility(8);
            if (!AppRegistry.getAppInterface().useIconDrawables())
              localImageView1.setImageResource(WeatherIcons.getIconRes(localHourlyForecast.condition, bool2));
            else
              localImageView1.setImageDrawable(WeatherIcons.getDrawable(localHourlyForecast.condition, bool2));
            // highlight the row matching the location's current hour (midnight counts as 24)
            if (localCalendar.get(7) == Calendar.getInstance().get(7))
            {
              // With hour 0 mapped to 24, the row is marked when the closest hour equals its hour
              // or one more. Example: at closest hour 15, rows for 14 and 15 both qualify.
              int i3 = getClosestHour(TimeZoneHelper.getTimeZone(getLocation().timeZone));
              int i4;
              if (localHourlyForecast.hourOfDay == 0)
                i4 = 24;
              else
                i4 = localHourlyForecast.hourOfDay;
              if ((i3 == i4) || (i3 == i4 + 1))
              {
                localView1.setVisibility(0);
                localLinearLayout2.setVisibility(0);
              }
            }
            // Only rows that built without error are added to the list.
            localLinearLayout.addView(localView);
          }
          catch (Exception localException1)
          {
            localException1.printStackTrace();
          }
          n++;
          if (n >= 24)
            break;
        }
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  @Override
  public final void onClick(View paramView)
  {
  }

  /**
   * Besides inflating, hooks the scroll view so the app's at-top flag follows the user's
   * scrolling.
   */
  @Override
  public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
    View localView = paramLayoutInflater.inflate(LayoutIds.hourlyFragment, paramViewGroup, false);
    this.scrollView = ((ScrollView)localView.findViewById(ViewIds.scrollView));
    if (getActivity() != null)
    {
      getActivity();
      // Only the fragment for the selected location resets the shared flag to top on creation.
      if (BaseFragmentActivity.getSelectedIndex() == getLocationIndex())
        AppRegistry.getAppInterface().setAtTop(true);
    }
    if (this.scrollView != null)
      this.scrollView.setOnTouchListener(new View.OnTouchListener()
      {
        @Override
        public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
        {
          // Action 1 is ACTION_UP, 2 is ACTION_MOVE. The local flag makes each change be reported
          // once per transition, not on every move event.
          switch (paramMotionEvent.getAction())
          {
          case 1:
            if ((HourlyForecastFragment.this.scrollView.getScrollY() == 0) && (!HourlyForecastFragment.this.atTop))
            {
              HourlyForecastFragment.this.atTop = true;
              AppRegistry.getAppInterface().setAtTop(true);
            }
            break;
          case 2:
            if ((HourlyForecastFragment.this.scrollView.getScrollY() > 0) && (HourlyForecastFragment.this.atTop))
            {
              HourlyForecastFragment.this.atTop = false;
              AppRegistry.getAppInterface().setAtTop(false);
            }
            break;
          default:
            break;
          }
          // Returning false leaves the event to the scroll view, so scrolling still works.
          return false;
        }
      });
    return localView;
  }

  /**
   * Syncs the at-top flag to the actual scroll position before redrawing, since new data may
   * arrive while scrolled.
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

  @Override
  public final void onDataLoading()
  {
    // Does nothing until weather data exists. The header and the list fail independently, so a
    // broken header still lets the list draw.
    if (getCurrentWeather() != null)
    {
      try
      {
        // getView() is used only while the fragment is attached.
        if (isAdded())
        {
          TextView localTextView1 = (TextView)getView().findViewById(ViewIds.titleText);
          TextView localTextView2 = (TextView)getView().findViewById(ViewIds.currentConditionText);
          TextView localTextView3 = (TextView)getView().findViewById(ViewIds.currentTemperatureText);
          TextView localTextView4 = (TextView)getView().findViewById(ViewIds.temperatureUnitText);
          localTextView1.setTypeface(TypefaceCache.loadTypeface("roboto-regular.ttf", getActivity()));
          localTextView2.setTypeface(TypefaceCache.loadTypeface("roboto-medium.ttf", getActivity()));
          localTextView3.setTypeface(TypefaceCache.loadTypeface("roboto-thin.ttf", getActivity()));
          localTextView4.setTypeface(TypefaceCache.loadTypeface("roboto-thin.ttf", getActivity()));
          localTextView1.setText(this.title);
          localTextView3.setText("");
          // For this provider, the raw condition text is shown only when the condition strings
          // resolve to the English "Sunny"; otherwise the pressure trend is shown.
          if ((AppRegistry.getAppInterface().getProvider() == WeatherProvider.WUN) && (getResources().getStringArray(ResourceIds.conditionStrings)[WeatherCondition.CLOUDS_SUNNY.index].equals("Sunny")))
            localTextView2.setText(getCurrentWeather().getCurrentConditions().conditionText);
          else
            localTextView2.setText(WeatherUtilities.getCurrentCondition(getCurrentWeather(), isNight(getLocationIndex())));
          boolean bool = AppRegistry.getAppInterface().isCelsius();
          String str = bool ? "C" : "F";
          localTextView3.setText("" + WeatherUtilities.formatTemperature(getCurrentWeather().getCurrentConditions().temperature, bool, false));
          localTextView4.setText(str);
        }
      }
      catch (Exception localException1)
      {
        localException1.printStackTrace();
      }
      try
      {
        populateHourly();
      }
      catch (Exception localException2)
      {
        localException2.printStackTrace();
      }
    }
  }

  @Override
  public final void onDestroyView()
  {
    super.onDestroyView();
    AppRegistry.getAppInterface().log("[wfa] fragment.onDestroyView " + getLocationIndex());
    // Dropped so touch and load callbacks never act on a destroyed view.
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
   * Returns 0 when the current detail or icon lookup fails.
   */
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
  public final void onResume()
  {
    super.onResume();
    // The title is read here and the view filled, so the header updates each time the fragment
    // comes to the front.
    this.title = getResources().getString(StringIds.hourlyTitle);
    onDataLoading();
  }

  @Override
  public final void onAttach(Activity paramActivity)
  {
    super.onAttach(paramActivity);
  }
}
