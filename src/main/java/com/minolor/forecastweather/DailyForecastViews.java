/*
 * Fills the forecast parts of a widget's RemoteViews from one location's stored weather data,
 * choosing what to show from the widget's size code. Codes 411 and 412 also get a header with
 * today's high/low, the current temperature and a night-aware icon. Every size then gets four day
 * slots, and 412, 422, 423, 432 and 433 get a fifth; the start day depends on the size and, for
 * the OWM provider, on today's weekday. Each slot goes through updateForecastDay, which picks the
 * shadow or plain text views and colors them through getColor. When the notification preference is
 * on, the same data also drives a forecast notification.
 */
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

public final class DailyForecastViews {

    public DailyForecastViews() {
    }

    public static void updateForecastViews(Context context, RemoteViews remoteViews, int locationIndex, int widgetSize, boolean supportsShadows) {
        // Nothing is changed when the location has no weather data; locationIndex must name an
        // existing location.
        if (MyLocation.locations.getLocation(locationIndex).weatherData != null) {
            if (widgetSize == 411 | widgetSize == 412) {

                LocationData locationData = MyLocation.locations.getLocation(locationIndex);

                // All three header texts are hidden first so only the variant picked below ends up
                // visible.
                remoteViews.setViewVisibility(R.id.fcTemp, View.GONE);
                remoteViews.setViewVisibility(R.id.fcHiLo, View.GONE);
                remoteViews.setViewVisibility(R.id.fcHiLoShadow, View.GONE);

                try {
                    boolean isCelsius = UnitLookup.isCelsius();
                    // Built as "max/min" from the first daily forecast, for example "21/12".
                    String hiLo = WeatherUtilities.formatTemperature(locationData.weatherData.getFirstDailyForecast().maxTemperature, isCelsius, false) + "/"
                            + WeatherUtilities.formatTemperature(locationData.weatherData.getFirstDailyForecast().minTemperature, isCelsius, false);
                    boolean isNight = DaylightUtils.isNight(locationData.latitude, locationData.longitude, locationData.timeZone);
                    AssetLoader.setWeatherIcon(remoteViews, locationData.weatherData.getDailyForecast(0).condition, R.id.fcIcon,
                            isNight);
                    String current = WeatherUtilities.formatTemperature(locationData.weatherData.getCurrentConditions().temperature, isCelsius, false);

                    if (supportsShadows) {
                        remoteViews.setViewVisibility(R.id.fcHiLoShadow, View.VISIBLE);
                        remoteViews.setTextColor(R.id.fcHiLoShadow, getColor("temperatureColor", AppState.theme.temperatureColor));
                        remoteViews.setTextViewText(R.id.fcHiLoShadow, hiLo);
                    } else {
                        remoteViews.setViewVisibility(R.id.fcHiLo, View.VISIBLE);
                        remoteViews.setTextColor(R.id.fcHiLo, getColor("temperatureColor", AppState.theme.temperatureColor));
                        remoteViews.setTextViewText(R.id.fcHiLo, hiLo);
                    }

                    remoteViews.setViewVisibility(R.id.fcTemp, View.VISIBLE);
                    remoteViews.setTextColor(R.id.fcTemp, getColor("temperatureColor", AppState.theme.temperatureColor));
                    remoteViews.setTextViewText(R.id.fcTemp, current);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Sizes 422, 432, 423 and 433 start their slots at daily forecast 0; every other size
            // skips it, so 411 shows days 1 to 4 beneath a header that already covers day 0.
            int dayOffset = 0;

            if ((widgetSize != 422) & (widgetSize != 432) &
                    (widgetSize != 423) & (widgetSize != 433)) {
                ++dayOffset;
            }

            // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and forecast days are
            // compared against it by number.
            if (AppRegistry.getAppInterface().getProvider() == WeatherProvider.OWM) {
                ArrayList days = AppState.getForecasts(locationIndex).getDailyForecasts();

                Calendar calendar = Calendar.getInstance();
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

                // skip the days that are already past
                int offset = 0;
                while ((offset < days.size()) && (((DailyForecast) days.get(offset)).dayOfWeek < dayOfWeek)) {
                    ++offset;
                }

                // Pulls the start back so five days still remain: with 7 days and a skip of 4 only
                // 3 are left, so the offset becomes 2; with 3 days the offset would be -2 and is
                // clamped to 0.
                int daysLeft = days.size() - offset;
                if (daysLeft < 5) {
                    offset = days.size() - 5;
                    if (offset < 0) {
                        offset = 0;
                    }
                }

                // The provider skip adds to the size-based start, so a 411 widget with a skip of 2
                // shows days 3 to 6.
                dayOffset = dayOffset + offset;
            }

            DailyForecast day = MyLocation.locations.getLocation(locationIndex).weatherData.getDailyForecast(dayOffset);
            updateForecastDay(remoteViews, supportsShadows, day, R.id.fcdIcon0, R.id.fcdDay0, R.id.fcdDay0Shadow, R.id.fcdHiLo0, R.id.fcdHiLo0Shadow);

            day = MyLocation.locations.getLocation(locationIndex).weatherData.getDailyForecast(dayOffset + 1);
            updateForecastDay(remoteViews, supportsShadows, day, R.id.fcdIcon1, R.id.fcdDay1, R.id.fcdDay1Shadow, R.id.fcdHiLo1,
                    R.id.fcdHiLo1Shadow);

            day = MyLocation.locations.getLocation(locationIndex).weatherData.getDailyForecast(dayOffset + 2);
            updateForecastDay(remoteViews, supportsShadows, day, R.id.fcdIcon2, R.id.fcdDay2, R.id.fcdDay2Shadow, R.id.fcdHiLo2,
                    R.id.fcdHiLo2Shadow);

            day = MyLocation.locations.getLocation(locationIndex).weatherData.getDailyForecast(dayOffset + 3);
            updateForecastDay(remoteViews, supportsShadows, day, R.id.fcdIcon3, R.id.fcdDay3, R.id.fcdDay3Shadow, R.id.fcdHiLo3,
                    R.id.fcdHiLo3Shadow);

            // The fifth slot exists only for these sizes: 412 shows days 1 to 5 and 422 shows days
            // 0 to 4 when no provider skip applies.
            if ((widgetSize == 412) |
                    (widgetSize == 422) | (widgetSize == 432) |
                    (widgetSize == 423) | (widgetSize == 433)) {

                day = MyLocation.locations.getLocation(locationIndex).weatherData.getDailyForecast(dayOffset + 4);
                updateForecastDay(remoteViews, supportsShadows, day, R.id.fcdIcon4, R.id.fcdDay4, R.id.fcdDay4Shadow, R.id.fcdHiLo4,
                        R.id.fcdHiLo4Shadow);
            }

            // The preference is off unless set; when on, the notification is posted again on every
            // call that reaches this point.
            if (AppState.AppPreferences.getBoolean2("displayWeatherForecastNotification", false)) {
                WeatherData weatherData = MyLocation.locations.getLocation(locationIndex).weatherData;
                boolean isCelsius = UnitLookup.isCelsius();
                double latitude = MyLocation.locations.getLocation(locationIndex).latitude;
                double longitude = MyLocation.locations.getLocation(locationIndex).longitude;
                boolean isNight = DaylightUtils.isNight(latitude, longitude, MyLocation.locations.getLocation(locationIndex).timeZone);
                String conditionLabel;
                // The label falls back to daily forecast 0 when current conditions are missing or
                // their condition is UNAVAILABLE.
                if (weatherData.getCurrentConditions() == null) {
                    conditionLabel = WeatherFormatter.getConditionLabel(context, weatherData.getDailyForecast(0).condition, isNight);
                } else if (weatherData.getCurrentConditions().condition == WeatherCondition.UNAVAILABLE) {
                    conditionLabel = WeatherFormatter.getConditionLabel(context, weatherData.getDailyForecast(0).condition, isNight);
                } else
                    conditionLabel = WeatherFormatter.getConditionLabel(context, weatherData.getCurrentConditions().condition, isNight);

                // Only a null current-conditions object switches to day 0's maximum; with an
                // UNAVAILABLE condition the current temperature is still used.
                int temp = WeatherUtilities.convertTemperature(weatherData.getCurrentConditions() == null
                        ? weatherData.getDailyForecast(0).maxTemperature : weatherData.getCurrentConditions().temperature, isCelsius);
                String locationName = MyLocation.locations.getLocation(locationIndex).name;

                WeatherNotifier.showForecastNotification(context, temp, locationName, conditionLabel);
            }
        }
    }

    /**
     * Hides the slot's four texts, and only when the day has a date sets the icon and shows either
     * the shadow or the plain day name and high/low. A day without a date leaves the texts hidden
     * and the icon as it was. Exceptions are caught per slot, so one failing slot does not stop
     * the others.
     */
    private static void updateForecastDay(RemoteViews remoteViews, boolean supportsShadows, DailyForecast conditions, int fcdIconId, int fcDayId, int fdDayShadowId, int fcdHiLoId, int fcdHiLoShadowId) {
        try {
            remoteViews.setViewVisibility(fcDayId, View.GONE);
            remoteViews.setViewVisibility(fdDayShadowId, View.GONE);
            remoteViews.setViewVisibility(fcdHiLoId, View.GONE);
            remoteViews.setViewVisibility(fcdHiLoShadowId, View.GONE);

            if (conditions.date != null) {
                // Passes false for night, so day slots always use the daytime icon.
                AssetLoader.setWeatherIcon(remoteViews, conditions.condition, fcdIconId, false);

                boolean isCelsius = UnitLookup.isCelsius();
                String hiLo = WeatherUtilities.formatTemperature(conditions.maxTemperature, isCelsius, false) + "/"
                        + WeatherUtilities.formatTemperature(conditions.minTemperature, isCelsius, false);

                if (supportsShadows) {
                    remoteViews.setViewVisibility(fdDayShadowId, View.VISIBLE);
                    remoteViews.setTextColor(fdDayShadowId, getColor("dateColor", AppState.theme.dateColor));
                    remoteViews.setTextViewText(fdDayShadowId, WeatherUtilities.getMonthName(AppRegistry.getAppInterface().getContext(), conditions.dayOfWeek));

                    remoteViews.setViewVisibility(fcdHiLoShadowId, View.VISIBLE);
                    remoteViews.setTextColor(fcdHiLoShadowId, getColor("temperatureColor", AppState.theme.temperatureColor));
                    remoteViews.setTextViewText(fcdHiLoShadowId, hiLo);
                } else {
                    remoteViews.setViewVisibility(fcDayId, View.VISIBLE);
                    remoteViews.setTextColor(fcDayId, getColor("dateColor", AppState.theme.dateColor));
                    remoteViews.setTextViewText(fcDayId, WeatherUtilities.getMonthName(AppRegistry.getAppInterface().getContext(), conditions.dayOfWeek));

                    remoteViews.setViewVisibility(fcdHiLoId, View.VISIBLE);
                    remoteViews.setTextColor(fcdHiLoId, getColor("temperatureColor", AppState.theme.temperatureColor));
                    remoteViews.setTextViewText(fcdHiLoId, hiLo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the theme color while useDefaultTextColors is true, its default; otherwise it uses the
     * stored color, so with that flag off and no "dateColor" saved the result is Color.WHITE.
     */
    private static int getColor(String colorKey, int defaultColor) {
        int result = 0;
        if (!AppState.AppPreferences.getBoolean2("useDefaultTextColors", true)) {
            result = AppState.AppPreferences.getInt2(colorKey, Color.WHITE);
        } else result = defaultColor;
        return result;
    }

}
