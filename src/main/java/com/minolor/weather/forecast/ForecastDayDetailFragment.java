/*
 * Fills a detail screen for one forecast day of one location. onCreateView chooses the tall or
 * medium layout from the tall-layout preference that onDataLoading checks again later. It also
 * reads the location and day indices from the fragment arguments. onResume and onDataLoaded both
 * call onDataLoading, which rebuilds every field from the shared current weather for the stored
 * dayIndex. Provider checks decide the rows: sun times stay visible only for FORECA and WUN, which
 * show a precipitation chance where other providers show an amount.
 */
package com.minolor.weather.forecast;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minolor.astronomy.MoonUtils;
import com.minolor.utilities.TimeZoneHelper;
import com.minolor.utilities.TypefaceCache;
import com.minolor.weather.LayoutIds;
import com.minolor.weather.ResourceIds;
import com.minolor.weather.StringIds;
import com.minolor.weather.WeatherResIds;
import com.minolor.weather.ThemeColors;
import com.minolor.weather.ViewIds;
import com.minolor.weather.WeatherCondition;
import com.minolor.weather.WeatherFormatter;
import com.minolor.weather.WeatherProvider;
import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.model.DailyForecast;
import com.minolor.weather.icons.WeatherIcons;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weather.util.DateFormatter;
import com.minolor.weather.util.ErrorLogger;
import com.minolor.weather.util.SpeedUnit;
import com.minolor.weather.util.UnitLookup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ForecastDayDetailFragment extends ForecastDayFragment implements
        View.OnClickListener {
    /**
     * Position of the shown day in the location's daily forecasts. It stays 0 unless onCreateView
     * finds fragment arguments, and every getDayForecast and getDailyForecast call in
     * onDataLoading reads it.
     */
    private int dayIndex = 0;
    /**
     * Starts as black and is replaced in onResume with the theme's title color resource, before
     * the views are refilled.
     */
    private int textColor = Color.BLACK;

    /**
     * Builds the date heading from two parts. The first is the uppercased name that
     * WeatherUtilities.getMonthName returns for day.dayOfWeek. The second is ", " followed by the
     * six-digit yyMMdd date, rewritten as an abbreviated month and a two-digit day. If the date
     * text does not parse, the stack trace is printed and only the uppercased name is returned, so
     * the heading is never empty because of a bad date.
     */
    private String formatDateHeader(DailyForecast day) {
        String header = WeatherUtilities.getMonthName(AppRegistry
                .getAppInterface().getContext(), day.dayOfWeek).toUpperCase();

        // A new pair of formatters is built on each call, so no formatter state is shared between
        // calls. The month abbreviation comes from the default locale.
        SimpleDateFormat input = new SimpleDateFormat("yyMMdd");
        SimpleDateFormat output = new SimpleDateFormat("MMM dd");
        try {
            Date dateOnly = input.parse(day.date);
            header = header + ", " + output.format(dateOnly);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return header;
    }

    /**
     * Reads the tall-layout preference on every call. onCreateView and onDataLoading therefore
     * agree only while the preference stays the same between inflation and the data pass.
     */
    private boolean isExtendedLayout() {
        return AppRegistry.getAppInterface().useTallLayout();
    }

    /**
     * Returns the pattern used for sunrise and sunset. It is 12-hour with an AM/PM marker by
     * default, or 24-hour when the app's 24-hour preference is on.
     */
    private String getTimeFormat() {
        String timeFormat = "h:mm a";
        if (AppRegistry.getAppInterface().use24HourTime())
            timeFormat = "HH:mm";
        return timeFormat;
    }

    /**
     * Refreshes every field for dayIndex, and does nothing until both the current weather and the
     * view exist. The steps run inside one try block, so any exception stops the pass at that
     * step. Fields are cleared first and the subtitle is preset to the unavailable text, so a pass
     * that stops early leaves blanks rather than values from an earlier pass. The humidity and
     * feels-like parses have their own catches and do not stop the pass.
     */
    @Override
    public void onDataLoading() {
        try {
            if (getCurrentWeather() != null) {
                try {
                    if (getView() != null) {
                        // Get view references
                        TextView tvDate = (TextView) getView().findViewById(
                                ViewIds.detailDate);
                        TextView tvSubtitle = (TextView) getView()
                                .findViewById(ViewIds.condition);
                        TextView tvSunrise = (TextView) getView()
                                .findViewById(ViewIds.detailSunrise);
                        TextView tvSunset = (TextView) getView()
                                .findViewById(ViewIds.detailSunset);
                        TextView tvDayLength = (TextView) getView()
                                .findViewById(ViewIds.detailDayLength);
                        TextView tvWind = (TextView) getView().findViewById(
                                ViewIds.detailWind);
                        TextView tvHumidity = (TextView) getView()
                                .findViewById(ViewIds.detailHumidity);
                        TextView tvHigh = (TextView) getView()
                                .findViewById(ViewIds.detailHigh);
                        TextView tvLow = (TextView) getView()
                                .findViewById(ViewIds.detailLow);
                        TextView tvUpdated = (TextView) getView()
                                .findViewById(ViewIds.detailUpdated);
                        TextView tvPrecipitation = (TextView) getView()
                                .findViewById(ViewIds.detailPrecipitation);
                        TextView tvExtra = (TextView) getView()
                                .findViewById(ViewIds.detailExtra);
                        TextView tvFeelsLike = (TextView) getView()
                                .findViewById(ViewIds.detailFeelsLike);
                        TextView tvPressure = (TextView) getView()
                                .findViewById(ViewIds.detailPressure);

                        // Providers other than FORECA and WUN get the sun-times row hidden. The
                        // null check lets a layout without that row pass through, and the sunrise
                        // and sunset texts below are still filled either way.
                        if (AppRegistry.getAppInterface().getProvider() != WeatherProvider.FORECA
                                && AppRegistry.getAppInterface().getProvider() != WeatherProvider.WUN) {
                            LinearLayout llSunTimes = (LinearLayout) getView()
                                    .findViewById(ViewIds.sunTimesRow);
                            if (llSunTimes != null) {
                                llSunTimes.setVisibility(View.GONE);
                            }
                        }

                        tvDate.setTypeface(TypefaceCache.loadTypeface(
                                "roboto-medium.ttf", getActivity()));
                        tvSubtitle.setTypeface(TypefaceCache.loadTypeface(
                                "roboto-medium.ttf", getActivity()));
                        ((TextView) getView().findViewById(ViewIds.detailCaption))
                                .setTypeface(TypefaceCache.loadTypeface(
                                        "roboto-regular.ttf", getActivity()));
                        ((TextView) getView().findViewById(ViewIds.detailSubcaption))
                                .setTypeface(TypefaceCache.loadTypeface(
                                        "roboto-regular.ttf", getActivity()));
                        tvHigh.setTypeface(TypefaceCache.loadTypeface(
                                "roboto-regular.ttf", getActivity()));
                        tvLow.setTypeface(TypefaceCache.loadTypeface(
                                "roboto-regular.ttf", getActivity()));
                        tvUpdated.setTypeface(TypefaceCache.loadTypeface(
                                "roboto-regular.ttf", getActivity()));

                        // Label fonts and texts are set only for the tall layout, using the same
                        // preference onCreateView used to choose it. Each label is the localized
                        // resource string followed by a colon.
                        if (isExtendedLayout()) {
                            // Labels of the tall layout
                            ((TextView) getView().findViewById(ViewIds.sunriseLabel))
                                    .setTypeface(TypefaceCache.loadTypeface(
                                            "roboto-regular.ttf", getActivity()));
                            ((TextView) getView().findViewById(ViewIds.sunsetLabel))
                                    .setTypeface(TypefaceCache.loadTypeface(
                                            "roboto-regular.ttf", getActivity()));
                            ((TextView) getView().findViewById(ViewIds.windLabel))
                                    .setTypeface(TypefaceCache.loadTypeface(
                                            "roboto-regular.ttf", getActivity()));
                            ((TextView) getView().findViewById(ViewIds.humidityLabel))
                                    .setTypeface(TypefaceCache.loadTypeface(
                                            "roboto-regular.ttf", getActivity()));
                            ((TextView) getView().findViewById(ViewIds.precipitationLabel))
                                    .setTypeface(TypefaceCache.loadTypeface(
                                            "roboto-regular.ttf", getActivity()));
                            ((TextView) getView().findViewById(ViewIds.visibilityLabel))
                                    .setTypeface(TypefaceCache.loadTypeface(
                                            "roboto-regular.ttf", getActivity()));
                            ((TextView) getView().findViewById(ViewIds.uvIndexLabel))
                                    .setTypeface(TypefaceCache.loadTypeface(
                                            "roboto-regular.ttf", getActivity()));
                            ((TextView) getView().findViewById(ViewIds.pressureLabel))
                                    .setTypeface(TypefaceCache.loadTypeface(
                                            "roboto-regular.ttf", getActivity()));

                            ((TextView) getView().findViewById(ViewIds.sunriseLabel))
                                    .setText(getResources().getString(
                                            StringIds.sunrise) + ":");
                            ((TextView) getView().findViewById(ViewIds.sunsetLabel))
                                    .setText(getResources().getString(
                                            StringIds.sunset) + ":");
                            ((TextView) getView().findViewById(ViewIds.windLabel))
                                    .setText(getResources().getString(
                                            StringIds.wind) + ":");
                            ((TextView) getView().findViewById(ViewIds.humidityLabel))
                                    .setText(getResources().getString(
                                            StringIds.humidity) + ":");
                            ((TextView) getView().findViewById(ViewIds.precipitationLabel))
                                    .setText(getResources().getString(
                                            StringIds.precipitation) + ":");
                            ((TextView) getView().findViewById(ViewIds.visibilityLabel))
                                    .setText(getResources().getString(
                                            StringIds.visibility) + ":");
                            ((TextView) getView().findViewById(ViewIds.uvIndexLabel))
                                    .setText(getResources().getString(
                                            StringIds.uvIndex) + ":");
                            ((TextView) getView().findViewById(ViewIds.pressureLabel))
                                    .setText(getResources().getString(
                                            StringIds.pressure) + ":");
                        }

                        tvSunrise.setTypeface(TypefaceCache.loadTypeface(
                                "roboto-regular.ttf", getActivity()));
                        tvSunset.setTypeface(TypefaceCache.loadTypeface(
                                "roboto-regular.ttf", getActivity()));
                        tvDayLength.setTypeface(TypefaceCache.loadTypeface(
                                "roboto-regular.ttf", getActivity()));
                        tvWind.setTypeface(TypefaceCache.loadTypeface(
                                "roboto-regular.ttf", getActivity()));
                        tvHumidity.setTypeface(TypefaceCache.loadTypeface(
                                "roboto-regular.ttf", getActivity()));
                        tvPrecipitation.setTypeface(TypefaceCache.loadTypeface(
                                "roboto-regular.ttf", getActivity()));
                        tvExtra.setTypeface(TypefaceCache.loadTypeface(
                                "roboto-regular.ttf", getActivity()));
                        tvFeelsLike.setTypeface(TypefaceCache.loadTypeface(
                                "roboto-regular.ttf", getActivity()));
                        tvPressure.setTypeface(TypefaceCache.loadTypeface(
                                "roboto-regular.ttf", getActivity()));

                        // Moon phase for the forecast day
                        ImageView ivMoon = (ImageView) getView()
                                .findViewById(ViewIds.moonIcon);
                        // The icon is hidden first so it stays hidden when the moon preference is
                        // off. The moon age is computed for the calendar date dayIndex days after
                        // now, in the location's time zone. MoonUtils.applyOffset then uses that
                        // age and the location's latitude to pick an image from
                        // ThemeColors.moonPhases.
                        ivMoon.setVisibility(View.GONE);
                        if (AppRegistry.getAppInterface().showMoonPhase()) {
                            int age = MoonUtils
                                    .getMoonAge(TimeZoneHelper
                                            .calendarPlusDays(
                                                    dayIndex,
                                                    getLocation().timeZone));
                            int moonImage = MoonUtils.applyOffset(
                                    ThemeColors.moonPhases, age, getLocation().latitude);
                            ivMoon.setImageResource(moonImage);
                            ivMoon.setVisibility(View.VISIBLE);
                        }

                        // Date
                        String formattedDate = formatDateHeader(getDayForecast(dayIndex));
                        tvDate.setText(formattedDate);

                        tvSubtitle
                                .setText(StringIds.conditionUnavailable);

                        // Set text
                        tvSunrise.setText("");
                        // Clearing every field before it is filled means that if a later step
                        // throws, the remaining fields show nothing instead of the previous day's
                        // or previous load's values.
                        tvSunset.setText("");
                        tvDayLength.setText("");
                        tvWind.setText("");
                        tvHumidity.setText("");
                        tvHigh.setText("");
                        tvLow.setText("");
                        tvUpdated.setText("");
                        tvPrecipitation.setText("");
                        tvExtra.setText("");
                        tvFeelsLike.setText("");
                        tvPressure.setText("");

                        // Condition
                        if (AppRegistry.getAppInterface().getProvider() == WeatherProvider.WUN
                                && getResources().getStringArray(
                                        ResourceIds.conditionNames)[WeatherCondition.CLOUDS_SUNNY.labelIndex]
                                        .equals("Sunny")) {
                            // English labels: show the provider's own text
                            tvSubtitle.setText(getDayForecast(
                                    dayIndex).conditionText);
                        } else {
                            // The WUN branch above is taken only when the condition-name array
                            // entry at CLOUDS_SUNNY's index equals "Sunny", which tests the active
                            // resource language. Every other case, including WUN with non-English
                            // names, shows the app's own label for the day's condition value.
                            tvSubtitle.setText(WeatherFormatter
                                    .getConditionLabel(AppRegistry
                                            .getAppInterface().getContext(),
                                            getDayForecast(
                                                    dayIndex).condition, true));
                        }

                        // Sunrise and sunset
                        tvSunrise.setText(DateFormatter.formatCalendar(
                                getCurrentWeather().getDailyForecast(dayIndex).sunrise,
                                getTimeFormat()));
                        tvSunset.setText(DateFormatter.formatCalendar(
                                getCurrentWeather().getDailyForecast(dayIndex).sunset,
                                getTimeFormat()));

                        // Duration
                        String sunDuration = DateFormatter.formatDuration(
                                getActivity(), getCurrentWeather().getDailyForecast(dayIndex).sunrise,
                                getCurrentWeather().getDailyForecast(dayIndex).sunset);
                        // The day length is derived by DateFormatter.formatDuration from this
                        // day's sunrise and sunset, the same two values shown above.
                        tvDayLength.setText(sunDuration);

                        // Humidity
                        try {
                            // The humidity text must be a whole number; for example, "72" is shown
                            // as "72%". Any other text is logged through ErrorLogger and leaves
                            // the field blank, and the pass continues with wind.
                            int humidityPercentage = Integer
                                    .parseInt(getDayForecast(
                                            dayIndex).humidity);
                            tvHumidity.setText(humidityPercentage + "%");
                        } catch (Exception e) {
                            ErrorLogger.logException(e);
                        }

                        // Wind
                        String speedUnit = AppRegistry.getAppInterface().getSpeedUnit();
                        // The stored speed preference is turned into a SpeedUnit. The raw day
                        // speed is passed with a " kmph" suffix, which marks it as kilometres per
                        // hour for WeatherUtilities.formatWind.
                        SpeedUnit su = UnitLookup.parseSpeedUnit(speedUnit);
                        tvWind.setText(WeatherUtilities.formatWind(
                                getDayForecast(dayIndex).windSpeed + " kmph",
                                su, true));

                        // Metric vs. imperial
                        boolean isMetric = AppRegistry.getAppInterface().isCelsius();

                        // High and low temperature
                        tvHigh
                                .setText(WeatherUtilities.formatTemperature(
                                        getDayForecast(dayIndex).maxTemperature,
                                        isMetric, false));
                        tvLow.setText(WeatherUtilities.formatTemperature(
                                getDayForecast(dayIndex).minTemperature, isMetric,
                                false));

                        // Precipitation
                        if (AppRegistry.getAppInterface().getProvider() != WeatherProvider.WUN
                                && AppRegistry.getAppInterface().getProvider() != WeatherProvider.FORECA) {
                            // Providers other than WUN and FORECA show the forecast amount,
                            // formatted in the unit parsed from the distance-unit preference.
                            String precipUnit = AppRegistry.getAppInterface()
                                    .getDistanceUnitName();
                            tvPrecipitation.setText(WeatherUtilities
                                    .formatPrecipitation(getDayForecast(
                                            dayIndex).precipitationAmount, UnitLookup
                                            .parsePrecipUnit(precipUnit)));
                        } else {
                            // WUN and FORECA show the chance as a bare percentage; for example,
                            // "40" is shown as "40%".
                            tvPrecipitation.setText(getDayForecast(dayIndex).precipitationChance
                                    + "%");
                        }

                        LinearLayout llExtra = (LinearLayout) getView()
                                .findViewById(ViewIds.extraRow);
                        // The extra row is hidden on every pass, and its text was already cleared
                        // above. A layout without the row is let through by the null check.
                        if (llExtra != null) {
                            llExtra.setVisibility(View.GONE);
                        }

                        // The feels-like row is shown whenever the value is non-empty. If the
                        // value does not parse as a float, the row shows "/" in place of a
                        // temperature. An empty value hides the row.
                        if (!ErrorLogger.isEmptyString(getDayForecast(dayIndex).feelsLike)) {
                            try {
                                String feelsLikeValue = getDayForecast(
                                        dayIndex).feelsLike;
                                float feelsLike = Float.parseFloat(feelsLikeValue);
                                tvFeelsLike
                                        .setText(WeatherUtilities
                                                .formatTemperature(feelsLike,
                                                        isMetric, true));
                            } catch (Exception nfe) {
                                tvFeelsLike.setText("/");
                            }
                            ((LinearLayout) getView().findViewById(
                                    ViewIds.feelsLikeRow))
                                    .setVisibility(View.VISIBLE);
                        } else {
                            ((LinearLayout) getView().findViewById(
                                    ViewIds.feelsLikeRow))
                                    .setVisibility(View.GONE);
                        }

                        // The pressure row follows the same rule without a parse step. A non-empty
                        // value is formatted in the unit from the pressure preference and the row
                        // is shown; an empty value hides the row.
                        if (!ErrorLogger.isEmptyString(getDayForecast(dayIndex).pressure)) {
                            tvPressure.setText(WeatherUtilities
                                    .formatPressure(getDayForecast(
                                            dayIndex).pressure, UnitLookup
                                            .parsePressureUnit(AppRegistry
                                                    .getAppInterface().getPressureUnit())));
                            ((LinearLayout) getView().findViewById(
                                    ViewIds.pressureRow))
                                    .setVisibility(View.VISIBLE);
                        } else {
                            ((LinearLayout) getView().findViewById(
                                    ViewIds.pressureRow))
                                    .setVisibility(View.GONE);
                        }
                        // Shows how long ago the location's weather was last updated, using the
                        // millisecond time of the last-update calendar.
                        tvUpdated.setText(RelativeTimeFormatter.formatElapsed(
                                getActivity(), getCurrentWeather().getLastUpdate()
                                        .getTimeInMillis()));
                    }
                } catch (Exception caughtException) {
                    caughtException.printStackTrace();
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

    }

    @Override
    public void onDataLoaded() {
        // New data is shown by the same full refresh that runs on resume.
        onDataLoading();
    }

    @Override
    public int getBackgroundRes() {
        int resourceId = 0;
        // Returns 0 when reading the day's forecast or looking up the background throws; the stack
        // trace is printed instead.
        try {
            WeatherCondition conditionCode = getDayForecast(dayIndex).condition;
            // The background always uses the day variant, because a forecast day has no current
            // time of day.
            boolean night = false;
            resourceId = WeatherIcons.getWeatherBackgroundRes(conditionCode, night);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resourceId;
    }

    @Override
    public void onClick(View thisView) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The superclass call's return value is discarded; the view returned is the one inflated
        // below.
        super.onCreateView(inflater, container, savedInstanceState);
        int layoutId = 0;
        // The layout choice and the label step in onDataLoading read the same preference, so the
        // tall-only labels are touched only when the tall layout is expected.
        if (isExtendedLayout())
            layoutId = LayoutIds.dayFragmentTall;
        else
            layoutId = LayoutIds.dayFragmentMedium;
        View thisView = inflater.inflate(layoutId, container, false);

        try {
            // The keys match those that ForecastListFragment.onClick writes. Bundle.getInt returns
            // 0 for a missing key, so an absent day index selects the first forecast day.
            Bundle args = getArguments();
            if (args != null) {
                super.setLocationIndex(args.getInt("location_index"));
                dayIndex = args.getInt("forecast_day");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return thisView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Logs the location index when the view is torn down.
        AppRegistry.getAppInterface().log(
                "[wfa] fragment.onDestroyView " + getLocationIndex());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view exists by this point, so this refresh fills it; the theme color is read first.
        textColor = getResources().getColor(WeatherResIds.titleRes);
        onDataLoading();
    }
}
