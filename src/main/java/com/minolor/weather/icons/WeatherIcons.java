/*
 * Static shortcuts that forward icon, drawable and background lookups to the app interface held by
 * AppRegistry. Each lookup takes a weather condition and a night flag. Callers need no reference
 * to the interface itself.
 */
package com.minolor.weather.icons;

import android.graphics.drawable.Drawable;

import com.minolor.weather.WeatherCondition;
import com.minolor.weather.util.AppRegistry;

public final class WeatherIcons {

	public static        int      getIconRes  ( WeatherCondition value, boolean isWeatherTimeNight) {
		return AppRegistry.getAppInterface().getWeatherIconRes(value, isWeatherTimeNight);
	}

	public static        Drawable getDrawable ( WeatherCondition value, boolean isWeatherTimeNight) {
		return AppRegistry.getAppInterface().getWeatherDrawable(value, isWeatherTimeNight);
	}

	public static        int      getWeatherBackgroundRes(WeatherCondition condition, boolean night) {
		return AppRegistry.getAppInterface().getWeatherBackgroundRes(condition, night);
	}
}
