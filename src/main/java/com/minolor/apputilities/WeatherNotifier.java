/*
 * Posts a notification with a temperature icon, the location, and the conditions followed by
 * today's month and day. It does this only when the displayWeatherForecastNotification preference
 * is on, and the notification targets WeatherForecastActivityLauncher.
 */
package com.minolor.apputilities;

import android.content.Context;

import com.minolor.forecastweather.R;
import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.helpers.DebugLog;
import com.minolor.utilities.NotificationHelper;
import com.minolor.weatherinterface.WeatherForecastActivityLauncher;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class WeatherNotifier 
{
	public static void showForecastNotification(Context context, float currentTemperature, String location, String conditions)
	{
		boolean display = AppState.AppPreferences.getBoolean("displayWeatherForecastNotification", false);

		if (display)
		{
			try
			{
				int iconId;
				int temperature = (int)currentTemperature;

				// The float is truncated to an int first. -1000 gets the not-available icon,
				// anything below -20 gets one fixed icon and anything above 120 gets another. In
				// between, the id is an offset from a base: -5 gives the below-zero base plus 4,
				// and 25 gives the zero base plus 25.
				if (temperature == -1000)
					iconId = R.drawable.tni_0_na;
				else if (temperature < 0)
				{
					if (temperature < -20)
						iconId = R.drawable.tni_0_n021;
					else
					{
						//Invert value
						temperature = -temperature;

						//Icons for temperatures below zero follow this base id
						iconId = 2130838187;
						iconId = iconId + temperature - 1;
					}
				}
				else if (temperature > 120)
					iconId = R.drawable.tni_0_121;
				//Icons for 0 to 120 degrees start at this id
				else
					iconId = 2130838065 + temperature;

				//Show notification
				String localTime = new SimpleDateFormat("MMMM d").format(Calendar.getInstance().getTime());

				NotificationHelper.showNotification(context, WeatherForecastActivityLauncher.class,
						iconId, location, conditions + " - " + localTime);
			}
			catch (Exception e)
			{
				DebugLog.logException(e);
			}
		}
	}
}
