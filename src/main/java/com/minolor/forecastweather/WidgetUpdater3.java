package com.minolor.forecastweather;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.minolor.apputilities.WeatherNotifier;
import com.minolor.astronomy.DaylightUtils;
import com.minolor.forecastweather.helpers.AssetLoader;
import com.minolor.location.LocationData;
import com.minolor.location.MyLocation;
import com.minolor.weather.WeatherCondition;
import com.minolor.weather.WeatherFormatter;
import com.minolor.weather.WeatherProvider;
import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.model.DailyForecast;
import com.minolor.weather.model.WeatherData;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weather.util.UnitLookup;

import java.util.ArrayList;
import java.util.Calendar;

public final class WidgetUpdater3 {

    public WidgetUpdater3() {
    }

    public static void updateWidget(Context context, RemoteViews remoteViews, int idx, int widgetId, boolean supportsShadows) {
        if (MyLocation.locations.getLocation(idx).weatherData != null) {
            if (widgetId == 411 | widgetId == 412) {

                LocationData locationData = MyLocation.locations.getLocation(idx);

                remoteViews.setViewVisibility(R.id.fcTemp, View.GONE);
                remoteViews.setViewVisibility(R.id.fcHiLo, View.GONE);
                remoteViews.setViewVisibility(R.id.fcHiLoShadow, View.GONE);

                try {
                    boolean isCelsius = UnitLookup.isCelsius();
                    String hiLo = WeatherUtilities.formatTemperature(locationData.weatherData.getFirstDailyForecast().maxTemperature, isCelsius, false) + "/"
                            + WeatherUtilities.formatTemperature(locationData.weatherData.getFirstDailyForecast().minTemperature, isCelsius, false);
                    boolean isNight = DaylightUtils.isNight(locationData.latitude, locationData.longitude, locationData.timeZone);
                    AssetLoader.setWeatherIcon(remoteViews, locationData.weatherData.getDailyForecast(0).condition, R.id.fcIcon,
                            isNight);
                    String current = WeatherUtilities.formatTemperature(locationData.weatherData.getCurrentConditions().temperature, isCelsius, false);

                    if (supportsShadows) {
                        remoteViews.setViewVisibility(R.id.fcHiLoShadow, View.VISIBLE);
                        remoteViews.setTextColor(R.id.fcHiLoShadow, getColor("temperatureColor", AppState.DisplaySettings.temperatureColor));
                        remoteViews.setTextViewText(R.id.fcHiLoShadow, hiLo);
                    } else {
                        remoteViews.setViewVisibility(R.id.fcHiLo, View.VISIBLE);
                        remoteViews.setTextColor(R.id.fcHiLo, getColor("temperatureColor", AppState.DisplaySettings.temperatureColor));
                        remoteViews.setTextViewText(R.id.fcHiLo, hiLo);
                    }

                    remoteViews.setViewVisibility(R.id.fcTemp, View.VISIBLE);
                    remoteViews.setTextColor(R.id.fcTemp, getColor("temperatureColor", AppState.DisplaySettings.temperatureColor));
                    remoteViews.setTextViewText(R.id.fcTemp, current);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            int dayOfWeekOffset = 0;

            if ((widgetId != 422) & (widgetId != 432) &
                    (widgetId != 423) & (widgetId != 433)) {
                ++dayOfWeekOffset;
            }

            if (AppRegistry.getAppInterface().getProvider() == WeatherProvider.OWM) {
                ArrayList hours = AppState.getForecasts(idx).getDailyForecasts();

                Calendar calendar = Calendar.getInstance();
                int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);

                // skip the days that are already past
                int offset = 0;
                while ((offset < hours.size()) && (((DailyForecast) hours.get(offset)).dayOfWeek < day_of_week)) {
                    ++offset;
                }

                int hourCount = hours.size() - offset;
                if (hourCount < 5) {
                    offset = hours.size() - 5;
                    if (offset < 0) {
                        offset = 0;
                    }
                }

                dayOfWeekOffset = dayOfWeekOffset + offset;
            }

            MyLocation.locations.getLocation(idx);
            DailyForecast fced = MyLocation.locations.getLocation(idx).weatherData.getDailyForecast(dayOfWeekOffset);
            updateForecastDay(remoteViews, supportsShadows, fced, R.id.fcdIcon0, R.id.fcdDay0, R.id.fcdDay0Shadow, R.id.fcdHiLo0, R.id.fcdHiLo0Shadow);

            MyLocation.locations.getLocation(idx);
            fced = MyLocation.locations.getLocation(idx).weatherData.getDailyForecast(dayOfWeekOffset + 1);
            updateForecastDay(remoteViews, supportsShadows, fced, R.id.fcdIcon1, R.id.fcdDay1, R.id.fcdDay1Shadow, R.id.fcdHiLo1,
                    R.id.fcdHiLo1Shadow);

            MyLocation.locations.getLocation(idx);
            fced = MyLocation.locations.getLocation(idx).weatherData.getDailyForecast(dayOfWeekOffset + 2);
            updateForecastDay(remoteViews, supportsShadows, fced, R.id.fcdIcon2, R.id.fcdDay2, R.id.fcdDay2Shadow, R.id.fcdHiLo2,
                    R.id.fcdHiLo2Shadow);

            MyLocation.locations.getLocation(idx);
            fced = MyLocation.locations.getLocation(idx).weatherData.getDailyForecast(dayOfWeekOffset + 3);
            updateForecastDay(remoteViews, supportsShadows, fced, R.id.fcdIcon3, R.id.fcdDay3, R.id.fcdDay3Shadow, R.id.fcdHiLo3,
                    R.id.fcdHiLo3Shadow);

            if ((widgetId == 412) |
                    (widgetId == 422) | (widgetId == 432) |
                    (widgetId == 423) | (widgetId == 433)) {

                MyLocation.locations.getLocation(idx);
                fced = MyLocation.locations.getLocation(idx).weatherData.getDailyForecast(dayOfWeekOffset + 4);
                updateForecastDay(remoteViews, supportsShadows, fced, R.id.fcdIcon4, R.id.fcdDay4, R.id.fcdDay4Shadow, R.id.fcdHiLo4,
                        R.id.fcdHiLo4Shadow);
            }

            if (AppState.AppPreferences.getBoolean2("displayWeatherForecastNotification", false)) {
                WeatherData weatherData = MyLocation.locations.getLocation(idx).weatherData;
                boolean isCelsius = UnitLookup.isCelsius();
                double latitude = MyLocation.locations.getLocation(idx).latitude;
                double longitude = MyLocation.locations.getLocation(idx).longitude;
                boolean isNight = DaylightUtils.isNight(latitude, longitude, MyLocation.locations.getLocation(idx).timeZone);
                String conditionLabel;
                if (weatherData.getCurrentConditions() == null) {
                    conditionLabel = WeatherFormatter.getConditionLabel(context, weatherData.getDailyForecast(0).condition, isNight);
                } else if (weatherData.getCurrentConditions().condition == WeatherCondition.UNAVAILABLE) {
                    conditionLabel = WeatherFormatter.getConditionLabel(context, weatherData.getDailyForecast(0).condition, isNight);
                } else
                    conditionLabel = WeatherFormatter.getConditionLabel(context, weatherData.getCurrentConditions().condition, isNight);

                int temp = WeatherUtilities.convertTemperature(weatherData.getCurrentConditions() == null
                        ? weatherData.getDailyForecast(0).maxTemperature : weatherData.getCurrentConditions().temperature, isCelsius);
                String locationName = MyLocation.locations.getLocation(idx).name;

                WeatherNotifier.showForecastNotification(context, temp, locationName, conditionLabel);
            }
        }
    }

    private static void updateForecastDay(RemoteViews remoteViews, boolean supportsShadows, DailyForecast conditions, int fcdIconId, int fcDayId, int fdDayShadowId, int fcdHiLoId, int fcdHiLoShadowId) {
        try {
            remoteViews.setViewVisibility(fcDayId, View.GONE);
            remoteViews.setViewVisibility(fdDayShadowId, View.GONE);
            remoteViews.setViewVisibility(fcdHiLoId, View.GONE);
            remoteViews.setViewVisibility(fcdHiLoShadowId, View.GONE);

            if (conditions.date != null) {
                AssetLoader.setWeatherIcon(remoteViews, conditions.condition, fcdIconId, false);

                boolean isCelsius = UnitLookup.isCelsius();
                String hiLo = WeatherUtilities.formatTemperature(conditions.maxTemperature, isCelsius, false) + "/"
                        + WeatherUtilities.formatTemperature(conditions.minTemperature, isCelsius, false);

                if (supportsShadows) {
                    remoteViews.setViewVisibility(fdDayShadowId, View.VISIBLE);
                    remoteViews.setTextColor(fdDayShadowId, getColor("dateColor", AppState.DisplaySettings.dateColor));
                    remoteViews.setTextViewText(fdDayShadowId, WeatherUtilities.getMonthName(AppRegistry.getAppInterface().getContext(), conditions.dayOfWeek));

                    remoteViews.setViewVisibility(fcdHiLoShadowId, View.VISIBLE);
                    remoteViews.setTextColor(fcdHiLoShadowId, getColor("temperatureColor", AppState.DisplaySettings.temperatureColor));
                    remoteViews.setTextViewText(fcdHiLoShadowId, hiLo);
                } else {
                    remoteViews.setViewVisibility(fcDayId, View.VISIBLE);
                    remoteViews.setTextColor(fcDayId, getColor("dateColor", AppState.DisplaySettings.dateColor));
                    remoteViews.setTextViewText(fcDayId, WeatherUtilities.getMonthName(AppRegistry.getAppInterface().getContext(), conditions.dayOfWeek));

                    remoteViews.setViewVisibility(fcdHiLoId, View.VISIBLE);
                    remoteViews.setTextColor(fcdHiLoId, getColor("temperatureColor", AppState.DisplaySettings.temperatureColor));
                    remoteViews.setTextViewText(fcdHiLoId, hiLo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int getColor(String colorKey, int defaultColor) {
        int result = 0;
        if (!AppState.AppPreferences.getBoolean2("useDefaultTextColors", true)) {
            result = AppState.AppPreferences.getInt2(colorKey, Color.WHITE);
        } else result = defaultColor;
        return result;
    }

}
