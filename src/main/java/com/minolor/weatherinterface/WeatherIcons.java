package com.minolor.weatherinterface;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.helpers.DebugLog;
import com.minolor.utilities.ResourceUtils;
import com.minolor.weather.WeatherCondition;

public final class WeatherIcons {

	public static Drawable getWeatherIcon(int index, WeatherCondition weatherCondition, boolean isNight) {
		// The base icon is always looked up with id 0; only its name is reused here, and the frame
		// comes from index.
		int resId = getWeatherIconResId(0, weatherCondition, isNight);
		// getResourceName returns "package:type/entry", so splitting on "/" leaves the entry name
		// in splices[1].
		String[] splices = AppState.appContext.getResources().getResourceName(resId).split("/");
		// Swap the trailing frame number of the base icon name for the requested one
		String name = splices[1].substring(0, splices[1].length() - 2) + DebugLog.formatTwoDigits(index + 1);
		// Frame numbers below 60 come from pack01 and 60 or above from pack02, so the same name
		// resolves in different packages.
		Drawable drawable = ResourceUtils.getDrawableFromPackage(AppState.appContext,
				name,
				index + 1 < 20 ?
				"com.minolor.weather.icons.pack01" :
				index + 1 < 60 ?
				"com.minolor.weather.icons.pack01" :
				"com.minolor.weather.icons.pack02");
		return drawable;
	}

	public static Bitmap getWeatherIconBitmap(int index, WeatherCondition weatherCondition, boolean isNight) {
		Drawable drawable = getWeatherIcon(index, weatherCondition, isNight);
		// The cast throws ClassCastException unless the package supplies a plain bitmap drawable.
		return ((BitmapDrawable) (drawable)).getBitmap();
	}

	/**
	 * Returns a raw drawable id plus id, so each icon set must occupy consecutive resource ids for
	 * the offset to land on the right frame.
	 */
	public static int getWeatherIconResId(int id, WeatherCondition weatherCondition, boolean isNight) {
		// Stays as the result for any case that does not assign it below.
		int dayIcons = R.drawable.wi_05_01;
		switch (weatherCondition) {
			case CLOUDS_CLEAR:
			case CLOUDS_FAIR:
			case OTHER_BEAUTIFUL:
				dayIcons = isNight ? 2130838422 + id : 2130838431 + id;
				break;
			case RAIN_CHANCE_OF_RAIN:
			case RAIN_SHOWERS_CLEAR:
				dayIcons = isNight ? 2130838485 + id : 2130838467 + id;
				break;
			case CLOUDS_SUNNY:
				dayIcons = isNight ? 2130838422 + id : 2130838431 + id;
				break;
			case CLOUDS_MOSTLY_SUNNY:
				dayIcons = isNight ? 2130838440 + id : 2130838449 + id;
				break;
			case CLOUDS_PARTLY_CLOUDY:
				dayIcons = isNight ? 2130838404 + id : 2130838413 + id;
				break;
			case CLOUDS_MOSTLY_CLOUDY:
			case CLOUDS_PARTLY_SUNNY:
				dayIcons = isNight ? 2130838386 + id : 2130838395 + id;
				break;
			case EXTREME_TROPICAL_STORM:
			case STORM_CHANCE_OF_STORM:
			case THUNDERSTORM_CHANCE_OF_THUNDERSTORM:
				dayIcons = isNight ? 2130838503 + id : 2130838458 + id;
				break;
			// Conditions without a night set ignore isNight.
			case RAIN_RAIN:
			case RAIN_SCATTERED_SHOWERS:
				dayIcons = 2130838296 + id;
				break;
			case RAIN_SHOWERS:
			case RAIN_HEAVY_SHOWERS:
				dayIcons = 2130838259 + id;
				break;
			case RAIN_DRIZZLE:
			case RAIN_LIGHT_RAIN:
				dayIcons = 2130838287 + id;
				break;
			case SNOW_CHANCE_OF_SNOW:
				dayIcons = isNight ? 2130838494 + id : 2130838476 + id;
				break;
			case CLOUDS_CLOUDY:
			case CLOUDS_OVERCAST:
				dayIcons = 2130838377 + id;
				break;
			case STORM_STORM:
			case THUNDERSTORM_THUNDERSTORM:
			case THUNDERSTORM_SCATTERED_THUNDERSTORMS:
				dayIcons = isNight ? 2130838268 + id : 2130838250 + id;
				break;
			case ICE_SLEET:
				dayIcons = 2130838278 + id;
				break;
			case SNOW_SNOW:
			case SNOW_HEAVY_SNOW:
			case SNOW_SNOW_SHOWERS:
			case SNOW_LIGHT_SNOW:
				dayIcons = 2130838314 + id;
				break;
			case ICE_ICY:
			case ICE_HAIL:
			case SNOW_RAIN_AND_SNOW:
			case SNOW_FREEZING_DRIZZLE:
				dayIcons = 2130838368 + id;
				break;
			case OTHER_DUST:
			case OTHER_SANDSTORM:
				dayIcons = 2130838323 + id;
				break;
			case OTHER_FOG:
			case OTHER_MIST:
				dayIcons = 2130838332 + id;
				break;
			case OTHER_HAZE:
				dayIcons = isNight ? 2130838341 + id : 2130838350 + id;
				break;
			case OTHER_SMOKE:
				dayIcons = isNight ? 2130838341 + id : 2130838350 + id;
				break;
			case OTHER_FLURRIES:
				dayIcons = 2130838305 + id;
				break;
			case OTHER_BREEZY:
			case OTHER_WINDY:
				dayIcons = 2130838359 + id;
				break;
			case EXTREME_TORNADO:
			case EXTREME_HURRICANE:
			case EXTREME_COLD:
			case EXTREME_HOT: {
				// An id below 20 leaves the wi_05_01 default in place.
				if (id >= 20) {
					dayIcons = 2130838277 + id;
				}
				break;
			}
			default:
				dayIcons = 2130838521 + id;
				break;
		}
		return dayIcons;
	}
}
