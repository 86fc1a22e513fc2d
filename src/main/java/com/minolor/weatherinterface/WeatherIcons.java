/*
 * Resolves a weather icon Drawable or Bitmap from a forecast condition, a frame index and a
 * day/night flag. getWeatherIconResId maps the condition to a base drawable id in the app's own
 * resources. getWeatherIcon keeps only the resource name of that id for icon set 0, replaces the
 * name's last two characters with a frame number, and loads the drawable of that name from an
 * external icon package. getWeatherIconBitmap unwraps that drawable. Every method here depends on
 * the shared AppState.appContext, so it must be set before any call.
 */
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

	/**
	 * index is zero-based: index 0 asks for frame 01 of the name and index 59 for frame 60.
	 */
	public static Drawable getWeatherIcon(int index, WeatherCondition weatherCondition, boolean isNight) {
		// The base icon is always looked up with icon set 0; only its name is reused here, and the
		// frame comes from index.
		int resId = getWeatherIconResId(0, weatherCondition, isNight);
		// getResourceName returns "package:type/entry", so splices[1] is the bare entry name,
		// which is then looked up under another package name below.
		String[] splices = AppState.appContext.getResources().getResourceName(resId).split("/");
		// Swap the trailing frame number of the base icon name for the requested one
		String name = splices[1].substring(0, splices[1].length() - 2) + DebugLog.formatTwoDigits(index + 1);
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
		// The cast requires the loaded drawable to be a BitmapDrawable, and any other Drawable
		// subclass throws ClassCastException here.
		return ((BitmapDrawable) (drawable)).getBitmap();
	}

	/**
	 * Returns a raw drawable id plus iconSet, so each icon set must occupy consecutive resource ids
	 * for the offset to land on the right frame.
	 */
	public static int getWeatherIconResId(int iconSet, WeatherCondition weatherCondition, boolean isNight) {
		int resId = R.drawable.wi_05_01;
		// Most cases choose between a night and a day base id through isNight. Groups such as
		// rain, snow, fog, dust and wind use one id for both, so isNight has no effect for them.
		switch (weatherCondition) {
			case CLOUDS_CLEAR:
			case CLOUDS_FAIR:
			case OTHER_BEAUTIFUL:
				resId = isNight ? 2130838422 + iconSet : 2130838431 + iconSet;
				break;
			case RAIN_CHANCE_OF_RAIN:
			case RAIN_SHOWERS_CLEAR:
				resId = isNight ? 2130838485 + iconSet : 2130838467 + iconSet;
				break;
			case CLOUDS_SUNNY:
				resId = isNight ? 2130838422 + iconSet : 2130838431 + iconSet;
				break;
			case CLOUDS_MOSTLY_SUNNY:
				resId = isNight ? 2130838440 + iconSet : 2130838449 + iconSet;
				break;
			case CLOUDS_PARTLY_CLOUDY:
				resId = isNight ? 2130838404 + iconSet : 2130838413 + iconSet;
				break;
			case CLOUDS_MOSTLY_CLOUDY:
			case CLOUDS_PARTLY_SUNNY:
				resId = isNight ? 2130838386 + iconSet : 2130838395 + iconSet;
				break;
			case EXTREME_TROPICAL_STORM:
			case STORM_CHANCE_OF_STORM:
			case THUNDERSTORM_CHANCE_OF_THUNDERSTORM:
				resId = isNight ? 2130838503 + iconSet : 2130838458 + iconSet;
				break;
			case RAIN_RAIN:
			case RAIN_SCATTERED_SHOWERS:
				resId = 2130838296 + iconSet;
				break;
			case RAIN_SHOWERS:
			case RAIN_HEAVY_SHOWERS:
				resId = 2130838259 + iconSet;
				break;
			case RAIN_DRIZZLE:
			case RAIN_LIGHT_RAIN:
				resId = 2130838287 + iconSet;
				break;
			case SNOW_CHANCE_OF_SNOW:
				resId = isNight ? 2130838494 + iconSet : 2130838476 + iconSet;
				break;
			case CLOUDS_CLOUDY:
			case CLOUDS_OVERCAST:
				resId = 2130838377 + iconSet;
				break;
			case STORM_STORM:
			case THUNDERSTORM_THUNDERSTORM:
			case THUNDERSTORM_SCATTERED_THUNDERSTORMS:
				resId = isNight ? 2130838268 + iconSet : 2130838250 + iconSet;
				break;
			case ICE_SLEET:
				resId = 2130838278 + iconSet;
				break;
			case SNOW_SNOW:
			case SNOW_HEAVY_SNOW:
			case SNOW_SNOW_SHOWERS:
			case SNOW_LIGHT_SNOW:
				resId = 2130838314 + iconSet;
				break;
			case ICE_ICY:
			case ICE_HAIL:
			case SNOW_RAIN_AND_SNOW:
			case SNOW_FREEZING_DRIZZLE:
				resId = 2130838368 + iconSet;
				break;
			case OTHER_DUST:
			case OTHER_SANDSTORM:
				resId = 2130838323 + iconSet;
				break;
			case OTHER_FOG:
			case OTHER_MIST:
				resId = 2130838332 + iconSet;
				break;
			case OTHER_HAZE:
				resId = isNight ? 2130838341 + iconSet : 2130838350 + iconSet;
				break;
			case OTHER_SMOKE:
				resId = isNight ? 2130838341 + iconSet : 2130838350 + iconSet;
				break;
			case OTHER_FLURRIES:
				resId = 2130838305 + iconSet;
				break;
			case OTHER_BREEZY:
			case OTHER_WINDY:
				resId = 2130838359 + iconSet;
				break;
			case EXTREME_TORNADO:
			case EXTREME_HURRICANE:
			case EXTREME_COLD:
			case EXTREME_HOT: {
				// An iconSet below 20 leaves the wi_05_01 default in place.
				if (iconSet >= 20) {
					// From iconSet 20 upward these four conditions get their own base id, so
					// iconSet 20 yields 2130838297.
					resId = 2130838277 + iconSet;
				}
				break;
			}
			// Conditions not listed above share one fallback base id, which is still offset by
			// iconSet.
			default:
				resId = 2130838521 + iconSet;
				break;
		}
		return resId;
	}
}
