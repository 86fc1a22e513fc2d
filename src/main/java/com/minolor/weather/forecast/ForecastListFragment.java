/*
 * Shows the current temperature and condition for one location above a scrollable list of forecast
 * days, and reports whether that list is scrolled to the top. onResume loads the title string and
 * onDataLoaded first reports the scroll position; both then call onDataLoading. onDataLoading
 * fills the header and rebuilds one inflated row per forecast day. Each row carries its day index
 * as a tag, which onClick turns into extras for the day activity. The touch listener and
 * onDataLoaded share the atTop field, so the app interface is told only of changes.
 */
package com.minolor.weather.forecast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minolor.utilities.TypefaceCache;
import com.minolor.weather.LayoutIds;
import com.minolor.weather.StringIds;
import com.minolor.weather.ThemeColors;
import com.minolor.weather.ViewIds;
import com.minolor.weather.WeatherCondition;
import com.minolor.weather.WeatherProvider;
import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.model.DailyForecast;
import com.minolor.weather.icons.WeatherIcons;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weather.util.DateFormatter;
import com.minolor.weather.util.SpeedUnit;
import com.minolor.weather.util.UnitLookup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class ForecastListFragment extends ForecastFragment implements View.OnClickListener {
    /**
     * Heading text; it stays empty until onResume loads it from resources, and onDataLoading
     * copies it into the title view.
     */
    private String title = "";
    /**
     * Holds the last scrolled-to-top state that was reported, so the touch listener only reports
     * when the state changes.
     */
    boolean atTop = true;

    /**
     * The list's scroll view, found in onCreateView and cleared in onDestroyView. onDataLoaded
     * reports the scroll state only while it is set.
     */
    ScrollView scrollView = null;

    /**
     * Rebuilds the screen in two guarded stages: first the header fields, then the day list. A
     * failure in the header stage is printed and the list is still built. A failure inside one row
     * drops only that row, because the row is added to the container as the last step of its
     * block.
     */
    @Override
    public void onDataLoading() {
        try {
            if (getCurrentWeather() == null) {
                return;
            }
            try {
                if (getView() != null) {
                    // Get view references
                    TextView tvTitle = (TextView) getView().findViewById(
                            ViewIds.forecastTitle);
                    TextView tvSubtitle = (TextView) getView().findViewById(
                            ViewIds.condition);
                    TextView tvCurTempMain = (TextView) getView()
                            .findViewById(ViewIds.currentTemp);
                    TextView tvCurTempUnit = (TextView) getView()
                            .findViewById(ViewIds.currentTempUnit);

                    // Set fonts
                    tvTitle.setTypeface(TypefaceCache.loadTypeface(
                            "roboto-regular.ttf", getActivity()));
                    tvSubtitle.setTypeface(TypefaceCache.loadTypeface(
                            "roboto-medium.ttf", getActivity()));
                    tvCurTempMain.setTypeface(TypefaceCache.loadTypeface(
                            "roboto-thin.ttf", getActivity()));
                    tvCurTempUnit.setTypeface(TypefaceCache.loadTypeface(
                            "roboto-thin.ttf", getActivity()));

                    // Set text
                    tvTitle.setText(title);
                    tvCurTempMain.setText("");
                    tvSubtitle
                            .setText(WeatherUtilities.getCurrentCondition(
                                    getCurrentWeather(),
                                    isNight(getLocationIndex())));

                    // Set temperature
                    boolean isMetric = AppRegistry.getAppInterface().isCelsius();
                    // The unit letter goes in its own view beside the number, chosen by the same
                    // Celsius preference that formats the temperature.
                    String unit = isMetric ? "C" : "F";
                    tvCurTempMain.setText(WeatherUtilities.formatTemperature(
                            getCurrentWeather().getCurrentConditions().temperature, isMetric, false));
                    tvCurTempUnit.setText(unit);
                }
            } catch (Exception caughtException) {
                caughtException.printStackTrace();
            }
            // 1. Get forecast info
            int scrolledDay = 0;
            try {
                LinearLayout llForecast = (LinearLayout) getView().findViewById(
                        ViewIds.forecastContainer);
                // The container is emptied first, so repeated passes replace the rows instead of
                // appending to them.
                llForecast.removeAllViews();
                final boolean isMetric = AppRegistry.getAppInterface().isCelsius();
                // For OWM only, the list starts at the first entry whose dayOfWeek is not below
                // today's Calendar.DAY_OF_WEEK (1 to 7). The start is pulled back so at least five
                // rows remain when that many exist. Example: seven entries with dayOfWeek values
                // 3,4,5,6,7,1,2 and today 6 stop the loop at index 3. Only 4 rows would remain, so
                // the start becomes 7 - 5 = 2. Fewer than five entries in total clamp the start to
                // 0, and other providers always start at 0.
                if (AppRegistry.getAppInterface().getProvider() == WeatherProvider.OWM) {
                    // Start the list at the first day that is not before
                    // today's weekday
                    scrolledDay = -1;
                    ArrayList<DailyForecast> dailyForecasts = getCurrentWeather()
                            .getDailyForecasts();
                    Calendar now = Calendar.getInstance();
                    final int dayOfWeek = now.get(Calendar.DAY_OF_WEEK); // 1-7
                                                                         // for
                                                                         // sunday-saturday
                    do {
                        // Starting at -1 and incrementing before the test makes index 0 the first
                        // entry checked. If every entry is below today, the loop stops at the list
                        // size, and the adjustment below backs up to the last five entries.
                        scrolledDay += 1;
                    } while ((scrolledDay < dailyForecasts.size())
                            && (dailyForecasts.get(scrolledDay).dayOfWeek < dayOfWeek));
                    if ((dailyForecasts.size() - scrolledDay) < 5) {
                        // We have less than 5 days left to show
                        scrolledDay = dailyForecasts.size() - 5;
                        if (scrolledDay < 0)
                            scrolledDay = 0; // Just in case we have < 5 days
                                             // total
                    }
                }
                // Set time format
                String timeFormat;
                // Same pattern choice as in the day detail screen: 24-hour when the preference is
                // on, otherwise 12-hour with an AM/PM marker.
                if (AppRegistry.getAppInterface().use24HourTime())
                    timeFormat = "HH:mm";
                else
                    timeFormat = "h:mm a";
                // Repeat for each day in the forecast
                for (int i = scrolledDay; i < getCurrentWeather().getDailyForecasts().size(); i++) {
                    DailyForecast dayForecast = getCurrentWeather()
                            .getDailyForecast(i);
                    Context context = getActivity();
                    try {
                        // 2. Get row item inflater
                        LayoutInflater inflater = (LayoutInflater) context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View newItem = inflater.inflate(LayoutIds.forecastListItem,
                                llForecast, false);
                        // The row's tag is its index in the daily forecasts, which onClick parses
                        // back. With an OWM start offset, the first row's tag is that offset, not
                        // 0.
                        newItem.setTag(i);

                        // 3. Assign info
                        TextView tvDayName = (TextView) newItem
                                .findViewById(ViewIds.dayName);
                        TextView tvDate = (TextView) newItem
                                .findViewById(ViewIds.dayDate);
                        TextView tvDesc = (TextView) newItem
                                .findViewById(ViewIds.dayCondition);
                        TextView tvHigh = (TextView) newItem
                                .findViewById(ViewIds.dayHigh);
                        TextView tvLow = (TextView) newItem
                                .findViewById(ViewIds.dayLow);
                        ImageView ivLarge = (ImageView) newItem
                                .findViewById(ViewIds.dayIcon);
                        TextView tvPrecip = (TextView) newItem
                                .findViewById(ViewIds.dayPrecipitation);
                        TextView tvHumidity = (TextView) newItem
                                .findViewById(ViewIds.dayHumidity);
                        TextView tvSunrise = (TextView) newItem
                                .findViewById(ViewIds.daySunrise);
                        TextView tvSunset = (TextView) newItem
                                .findViewById(ViewIds.daySunset);
                        TextView tvRain = (TextView) newItem
                                .findViewById(ViewIds.dayRain);
                        TextView tvWind = (TextView) newItem
                                .findViewById(ViewIds.dayWind);
                        ImageView ivDayWind = (ImageView) newItem
                                .findViewById(ViewIds.dayWindIcon);
                        View dayLine = newItem.findViewById(ViewIds.todayLine);
                        View todayMarker = newItem.findViewById(ViewIds.todayMarker);

                        // Set fonts
                        tvDayName.setTypeface(TypefaceCache.loadTypeface(
                                "roboto-medium.ttf", context));
                        tvDate.setTypeface(TypefaceCache.loadTypeface(
                                "roboto-regular.ttf", context));
                        tvDesc.setTypeface(TypefaceCache.loadTypeface(
                                "roboto-medium.ttf", context));
                        tvHigh.setTypeface(TypefaceCache.loadTypeface(
                                "roboto-medium.ttf", context));
                        tvLow.setTypeface(TypefaceCache.loadTypeface(
                                "roboto-medium.ttf", context));
                        tvPrecip.setTypeface(TypefaceCache.loadTypeface(
                                "roboto-thin.ttf", context));
                        tvHumidity.setTypeface(TypefaceCache.loadTypeface(
                                "roboto-thin.ttf", context));
                        tvSunrise.setTypeface(TypefaceCache.loadTypeface(
                                "roboto-thin.ttf", context));
                        tvSunset.setTypeface(TypefaceCache.loadTypeface(
                                "roboto-thin.ttf", context));
                        tvRain.setTypeface(TypefaceCache.loadTypeface(
                                "roboto-thin.ttf", context));
                        tvWind.setTypeface(TypefaceCache.loadTypeface(
                                "roboto-thin.ttf", context));
                        String strHigh = WeatherUtilities.formatTemperature(
                                dayForecast.maxTemperature, isMetric, false);
                        String strLow = WeatherUtilities.formatTemperature(
                                dayForecast.minTemperature, isMetric, false);
                        tvHigh.setText(strHigh);
                        tvLow.setText(strLow);
                        tvDesc.setText(WeatherUtilities.getDayCondition(dayForecast,
                                isNight(getLocationIndex())));
                        String weekDayName = WeatherUtilities.getMonthName(
                                AppRegistry.getAppInterface().getContext(), dayForecast.dayOfWeek);
                        tvDayName.setText(weekDayName.toUpperCase());
                        // The today marker compares characters 4 to 6 of the yyMMdd date, the day
                        // of month, with today's day of month. Non-numeric text there throws,
                        // which drops the row.
                        int day = Integer.parseInt(dayForecast.date.substring(4, 6));
                        Calendar now = Calendar.getInstance();
                        int todayIndex = now.get(Calendar.DAY_OF_MONTH); // 1-31
                        if (day == todayIndex) {
                            dayLine.setVisibility(View.VISIBLE);
                            todayMarker.setVisibility(View.VISIBLE);
                        } else {
                            dayLine.setVisibility(View.GONE);
                            todayMarker.setVisibility(View.GONE);
                        }
                        try {
                            // The row date is reformatted with the app's date pattern. If parsing
                            // or the pattern fails, the fallback rebuilds month and day straight
                            // from the yyMMdd text: characters 2 to 4 and 4 to 6, joined by a
                            // slash.
                            SimpleDateFormat sdfInputNoSymbols = new SimpleDateFormat(
                                    "yyMMdd");
                            Date rowDate = sdfInputNoSymbols
                                    .parse(dayForecast.date);
                            String datePattern = AppRegistry.getAppInterface()
                                    .getDateFormat();
                            SimpleDateFormat sdfOutput = new SimpleDateFormat(
                                    datePattern);
                            String datePart = sdfOutput.format(rowDate);
                            tvDate.setText(datePart);
                        } catch (Exception exc) {
                            tvDate.setText(dayForecast.date.substring(2, 4) + "/"
                                    + dayForecast.date.substring(4, 6));
                        }

                        // Icon
                        if (!AppRegistry.getAppInterface().useIconDrawables()) {
                            // Without the drawable preference, the row uses a resource id from
                            // WeatherIcons.getIconRes. With it, a placeholder resource is set
                            // first and then replaced by the drawable for the condition.
                            ivLarge.setImageResource(WeatherIcons.getIconRes(
                                    dayForecast.condition, false));
                        } else {
                            ivLarge.setImageResource(ThemeColors.iconPlaceholder);
                            ivLarge.setImageDrawable(WeatherIcons.getDrawable(
                                    dayForecast.condition, false));
                        }

                        // Humidity
                        String humidityUnit = "%";
                        // Unlike the detail screen, the humidity text is shown as received, with
                        // no whole-number check.
                        tvHumidity
                                .setText(getResources().getString(
                                        StringIds.humidity)
                                        + ": "
                                        + dayForecast.humidity + humidityUnit);

                        // Sun rise and set
                        if (AppRegistry.getAppInterface().getProvider() != WeatherProvider.WUN
                                && AppRegistry.getAppInterface().getProvider() != WeatherProvider.FORECA) {
                            // Sun times are hidden for providers other than WUN and FORECA, the
                            // same split the detail screen uses. Those two providers get labelled
                            // times in the chosen 12- or 24-hour pattern.
                            tvSunrise.setVisibility(View.GONE);
                            tvSunset.setVisibility(View.GONE);
                        } else {
                            tvSunrise.setText(getResources().getString(
                                    StringIds.sunrise)
                                    + ": "
                                    + DateFormatter.formatCalendar(
                                            dayForecast.sunrise, timeFormat));
                            tvSunset.setText(getResources().getString(
                                    StringIds.sunset)
                                    + ": "
                                    + DateFormatter.formatCalendar(
                                            dayForecast.sunset, timeFormat));
                        }

                        // Rain precipitation
                        if (AppRegistry.getAppInterface().getProvider() != WeatherProvider.WUN
                                && AppRegistry.getAppInterface().getProvider() != WeatherProvider.FORECA) {
                            // Other providers show a "/" placeholder. WUN and FORECA show the
                            // trimmed chance as a percentage, followed by the formatted amount in
                            // parentheses in the unit from the distance preference.
                            tvPrecip.setText(getResources()
                                    .getString(
                                            StringIds.precipitation)
                                            + ": /");
                        } else {
                            String rainPercent = dayForecast.precipitationChance.trim();
                            String precipUnit = AppRegistry.getAppInterface()
                                    .getDistanceUnitName();
                            tvPrecip.setText(getResources().getString(
                                    StringIds.precipitation)
                                    + ": "
                                    + rainPercent
                                    + "% ("
                                    + WeatherUtilities.formatPrecipitation(
                                            dayForecast.precipitationAmount,
                                            UnitLookup
                                                    .parsePrecipUnit(precipUnit))
                                    + ")");
                        }

                        // Wind
                        String speedUnit = AppRegistry.getAppInterface().getSpeedUnit();
                        SpeedUnit su = UnitLookup.parseSpeedUnit(speedUnit);
                        String value = dayForecast.windSpeed;
                        String direction = dayForecast.windDirection;
                        // formatWind receives one string made of the raw speed, the " kmph " unit
                        // marker and the direction, together with the user's parsed speed unit.
                        String windText = value + " kmph " + direction;
                        String formattedWind = WeatherUtilities.formatWind(
                                windText, su, true);
                        tvWind.setText(getResources().getString(
                                StringIds.wind)
                                + ": " + formattedWind);
                        try {
                            // The arrow icon is chosen from the day's wind degrees by
                            // WeatherUtilities.getDayWindIcon.
                            ivDayWind
                                    .setImageResource(WeatherUtilities
                                            .getDayWindIcon(dayForecast.windDegrees));
                        } catch (NumberFormatException nfe) {
                            ivDayWind
                                    .setImageResource(WeatherUtilities
                                            .getDayWindIcon(dayForecast.windDegrees));
                        }

                        // Listener assignment
                        newItem.setOnClickListener(this);

                        // add it to the view
                        llForecast.addView(newItem);
                    } catch (Exception innerEx) {
                        innerEx.printStackTrace();
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void onDataLoaded() {
        // Report whether the forecast list is scrolled to the top
        if (scrollView != null) {
            // Both branches also store the result in atTop, so the touch listener reports only
            // changes from this freshly checked state.
            if (scrollView.getScrollY() > 0) {
                atTop = false;
                AppRegistry.getAppInterface().setAtTop(atTop);
            } else {
                atTop = true;
                AppRegistry.getAppInterface().setAtTop(atTop);
            }
        }

        onDataLoading();
    }

    /**
     * Returns the background image for the current condition, or 0 if the weather or its
     * conditions are missing.
     */
    @Override
    public int getBackgroundRes() {
        int resourceId = 0;
        try {
            WeatherCondition conditionCode = getCurrentWeather().getCurrentConditions().condition;
            // Unlike the day detail screen, the background's night variant follows isNight for
            // this location.
            boolean night = isNight(getLocationIndex());
            resourceId = WeatherIcons.getWeatherBackgroundRes(conditionCode, night);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resourceId;
    }

    /**
     * Opens the day activity for the tapped row, passing the location index and the day index
     * under the keys that ForecastDayDetailFragment reads.
     */
    @Override
    public void onClick(View thisView) {
        int viewDay = 0;
        try {
            // A tag that does not parse leaves viewDay at 0, which opens forecast day index 0.
            viewDay = Integer.parseInt(thisView.getTag().toString());
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        AppRegistry.getAppInterface().log(
                "[wfa] Setting location/index " + getLocationIndex() + "/"
                        + viewDay);

        Bundle bundle = new Bundle();
        bundle.putInt("location_index", this.getLocationIndex());
        bundle.putInt("forecast_day", viewDay);
        // The target activity class comes from the app interface; the two ints travel as intent
        // extras under the keys the detail fragment reads.
        Intent intent = new Intent(getActivity(), AppRegistry.getAppInterface()
                .getDayActivityClass());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View thisView = inflater.inflate(LayoutIds.forecastListFragment, container, false);

        // The scroll view may be missing from the layout; if so, the touch listener and the report
        // in onDataLoaded are both skipped.
        scrollView = (ScrollView) thisView.findViewById(ViewIds.forecastScroll);

        if (getActivity() != null) {
            // The selected location starts scrolled to the top
            if (BaseFragmentActivity.getSelectedIndex() == getLocationIndex()) {
                AppRegistry.getAppInterface().setAtTop(true);
            }
        }

        if (scrollView != null) {
            // The listener reports false once when a drag moves the view off the top, and true
            // once when a lift leaves it at the top. Only move and lift events are checked. A
            // fling that settles at the top after the finger lifts is therefore not reported until
            // the next touch or the next onDataLoaded.
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Scrolled away from the top
                        if (scrollView.getScrollY() > 0) {
                            if (atTop) {
                                atTop = false;
                                AppRegistry.getAppInterface().setAtTop(atTop);
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // Reached the top
                        if (scrollView.getScrollY() == 0) {
                            if (!atTop) {
                                atTop = true;
                                AppRegistry.getAppInterface().setAtTop(atTop);
                            }
                        }
                        break;

                    default:
                        break;
                    }
                    return false; // Let touch event pass on to scroll view
                }
            });
        }
        return thisView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppRegistry.getAppInterface().log(
                "[wfa] fragment.onDestroyView " + getLocationIndex());
        // With the reference cleared, onDataLoaded skips its scroll report after the view is gone.
        scrollView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is loaded before the refresh because onDataLoading writes this field into the
        // heading.
        this.title = getResources().getString(StringIds.forecastTitle);
        onDataLoading();
    }
}
