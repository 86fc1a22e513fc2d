package com.minolor.weather.forecast;

import android.widget.ImageView;
import android.widget.TextView;

import com.minolor.astronomy.MoonUtils;
import com.minolor.astronomy.moon.MoonCalculator;
import com.minolor.forecastweather.R;
import com.minolor.location.LocationRecord;
import com.minolor.utilities.TimeZoneHelper;
import com.minolor.utilities.TypefaceCache;
import com.minolor.weather.ThemeColors;
import com.minolor.weather.model.CurrentConditions;
import com.minolor.weather.model.WeatherData;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weather.util.DateFormatter;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Page of the main screen with the moon of one saved location: today's phase (icon and name, as
 * the day detail shows it), illumination and age, the moon times the provider gave, and the
 * dates of the next new and full moon in the location's time zone.
 */
public class MoonForecastPage extends ScrollingForecastPage {

	public MoonForecastPage() {
		super(R.layout.moon_forecast_page, R.id.moonScroll);
	}

	@Override
	public void onDataLoading() {
		// Called on resume and on new weather. With no view yet, or after it is gone, setText
		// would fail, so nothing is filled.
		if (getView() == null) {
			return;
		}
		((TextView) getView().findViewById(R.id.moonTitle)).setTypeface(TypefaceCache.loadTypeface("roboto-regular.ttf", getActivity()));
		((TextView) getView().findViewById(R.id.moonPhaseName)).setTypeface(TypefaceCache.loadTypeface("roboto-medium.ttf", getActivity()));
		// Cleared first, so a provider without moon times, or a failure further down, leaves no
		// times from an earlier fill.
		setText(R.id.moonRise, "");
		setText(R.id.moonSet, "");
		// Any failure is printed, and the fields filled before it keep their new values.
		try {
			LocationRecord location = getLocation();
			// Wall clock of the location (the device zone when it has none)
			Calendar now = TimeZoneHelper.calendarForTimeZone(location.timeZone);
			// One age feeds both the icon and the name, so the two always show the same phase.
			int age = MoonUtils.getMoonAge(now);
			ImageView ivMoon = (ImageView) getView().findViewById(R.id.moonPhaseIcon);
			// Mirrored south of the equator, as on the day detail page
			ivMoon.setImageResource(MoonUtils.applyOffset(ThemeColors.moonPhases, age, location.latitude));
			setText(R.id.moonPhaseName, MoonUtils.getMoonPhaseName(age));

			MoonCalculator moon = new MoonCalculator(getActivity(), now);
			setText(R.id.moonIllumination, Math.round(moon.getIlluminationPercent()) + "%");
			setText(R.id.moonAge, String.format(Locale.US, "%.1f", moon.getPhaseAge()));

			// Medium date style in the device's default locale, not the location's.
			DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
			setText(R.id.moonNextNew, dateFormat.format(MoonUtils.getNextNewMoon(location.timeZone)));
			setText(R.id.moonNextFull, dateFormat.format(MoonUtils.getNextFullMoon(location.timeZone)));

			WeatherData weather = getCurrentWeather();
			if (weather != null && weather.getCurrentConditions() != null) {
				CurrentConditions current = weather.getCurrentConditions();
				String timeFormat = AppRegistry.getAppInterface().use24HourTime() ? "HH:mm" : "h:mm a";
				// A missing time keeps the field blank from the clearing above.
				if (current.moonrise != null) {
					setText(R.id.moonRise, DateFormatter.formatCalendar(current.moonrise, timeFormat));
				}
				if (current.moonset != null) {
					setText(R.id.moonSet, DateFormatter.formatCalendar(current.moonset, timeFormat));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
