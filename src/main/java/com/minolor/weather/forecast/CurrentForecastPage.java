/*
 * Fills the current-conditions page of one saved location from its weather. The constructor passes
 * the layout and scroll view ids to ScrollingForecastPage, which calls onDataLoading on resume and
 * again when new weather arrives. onDataLoading blanks every value, sets the typefaces, then fills
 * the values group by group. Each group has its own try block, so a group that fails leaves the
 * other groups filled. Units, icon style and time format are read from the app interface on every
 * call.
 */
package com.minolor.weather.forecast;

import android.widget.ImageView;
import android.widget.TextView;

import com.minolor.forecastweather.R;
import com.minolor.utilities.TypefaceCache;
import com.minolor.weather.ThemeColors;
import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.icons.WeatherIcons;
import com.minolor.weather.model.CurrentConditions;
import com.minolor.weather.model.WeatherData;
import com.minolor.weather.util.AppInterface;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weather.util.DateFormatter;
import com.minolor.weather.util.UnitLookup;

/**
 * Page of the main screen with the current conditions of one saved location: condition, icon,
 * temperature and the details the provider gave. Reports to the app interface whether it is
 * scrolled to the top.
 */
public class CurrentForecastPage extends ScrollingForecastPage {

	public CurrentForecastPage() {
		super(R.layout.current_forecast_page, R.id.currentScroll);
	}

	/**
	 * Fills the page from the location's weather. Every value is cleared first, so a page without
	 * weather, or a value that fails to format, stays blank instead of showing stale text.
	 */
	@Override
	public void onDataLoading() {
		// This runs from onResume and onDataLoaded. Without a view there is nothing to fill, and
		// setText would fail on the null view.
		if (getView() == null) {
			return;
		}
		int[] valueIds = { R.id.currentTemperature, R.id.currentTemperatureUnit, R.id.currentCondition,
				R.id.currentFeelsLike, R.id.currentHumidity, R.id.currentWind, R.id.currentPressure,
				R.id.currentPrecipitation, R.id.currentSunrise, R.id.currentSunset, R.id.currentUpdated };
		for (int id : valueIds) {
			setText(id, "");
		}
		// The icon is cleared as well. It is set again only when the current condition is known.
		ImageView ivIcon = (ImageView) getView().findViewById(R.id.currentIcon);
		ivIcon.setImageDrawable(null);
		((TextView) getView().findViewById(R.id.currentTitle)).setTypeface(TypefaceCache.loadTypeface("roboto-regular.ttf", getActivity()));
		((TextView) getView().findViewById(R.id.currentTemperature)).setTypeface(TypefaceCache.loadTypeface("roboto-thin.ttf", getActivity()));
		((TextView) getView().findViewById(R.id.currentTemperatureUnit)).setTypeface(TypefaceCache.loadTypeface("roboto-thin.ttf", getActivity()));
		((TextView) getView().findViewById(R.id.currentCondition)).setTypeface(TypefaceCache.loadTypeface("roboto-medium.ttf", getActivity()));

		// A failure to read the weather is logged and handled like missing weather, so the page
		// stays blank.
		WeatherData weather = null;
		try {
			weather = getCurrentWeather();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A location that has weather but no current conditions also stays blank.
		if (weather == null || weather.getCurrentConditions() == null) {
			return;
		}
		CurrentConditions current = weather.getCurrentConditions();
		AppInterface app = AppRegistry.getAppInterface();
		// The night flag comes from the location index. It selects the night wording and the night
		// icon for the condition.
		boolean night = isNight(getLocationIndex());
		boolean celsius = app.isCelsius();
		try {
			setText(R.id.currentCondition, WeatherUtilities.getCurrentCondition(weather, night));
			setText(R.id.currentTemperature, WeatherUtilities.formatTemperature(current.temperature, celsius, false));
			setText(R.id.currentTemperatureUnit, celsius ? "C" : "F");
			if (current.condition != null) {
				// With icon drawables on, the placeholder resource is set first and then replaced
				// by the drawable. If getDrawable throws, the placeholder stays.
				if (!app.useIconDrawables()) {
					ivIcon.setImageResource(WeatherIcons.getIconRes(current.condition, night));
				} else {
					ivIcon.setImageResource(ThemeColors.iconPlaceholder);
					ivIcon.setImageDrawable(WeatherIcons.getDrawable(current.condition, night));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// A blank feelsLike leaves the field empty. A non-numeric one throws in parseFloat, is
			// logged, and also leaves the field empty.
			if (current.feelsLike != null && current.feelsLike.trim().length() > 0) {
				setText(R.id.currentFeelsLike, WeatherUtilities.formatTemperature(Float.parseFloat(current.feelsLike), celsius, true));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Humidity, wind, pressure and precipitation share one try block. An exception in one of
		// them skips the ones after it, while values already set stay.
		try {
			if (current.humidity != null && current.humidity.trim().length() > 0) {
				setText(R.id.currentHumidity, current.humidity.trim() + "%");
			}
			if (current.windDescription != null && current.windDescription.trim().length() > 0) {
				setText(R.id.currentWind, WeatherUtilities.formatWind(current.windDescription, UnitLookup.parseSpeedUnit(app.getSpeedUnit()), true));
			}
			if (current.pressure != null && current.pressure.trim().length() > 0) {
				setText(R.id.currentPressure, WeatherUtilities.formatPressure(current.pressure, UnitLookup.parsePressureUnit(app.getPressureUnit())));
			}
			// The amount wins over the chance. With amount "1.2" and chance "40", only the amount
			// is shown. "40%" appears only when the amount is null or blank.
			if (current.precipitationAmount != null && current.precipitationAmount.trim().length() > 0) {
				setText(R.id.currentPrecipitation, WeatherUtilities.formatPrecipitation(current.precipitationAmount, UnitLookup.parsePrecipUnit(app.getDistanceUnitName())));
			} else if (current.precipitationChance != null && current.precipitationChance.trim().length() > 0) {
				setText(R.id.currentPrecipitation, current.precipitationChance.trim() + "%");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// These are SimpleDateFormat pattern letters. "HH:mm" is a 24-hour clock, and "h:mm a" is
		// a 12-hour clock with an AM/PM marker.
		String timeFormat = app.use24HourTime() ? "HH:mm" : "h:mm a";
		if (current.sunrise != null) {
			setText(R.id.currentSunrise, DateFormatter.formatCalendar(current.sunrise, timeFormat));
		}
		if (current.sunset != null) {
			setText(R.id.currentSunset, DateFormatter.formatCalendar(current.sunset, timeFormat));
		}
		// The update time is shown relative to now, based on its epoch milliseconds.
		if (weather.getLastUpdate() != null) {
			setText(R.id.currentUpdated, RelativeTimeFormatter.formatElapsed(getActivity(), weather.getLastUpdate().getTimeInMillis()));
		}
	}
}
