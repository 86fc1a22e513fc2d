/*
 * Reads app-wide settings and fixed choices from AppState preferences and resources: ad network
 * and unit ids, weather provider, whether network updates are allowed, and the external storage
 * folder. Provider codes arrive as strings and are mapped onto WeatherProvider, falling back to
 * FORECA.
 */
package com.minolor.forecastweather.helpers;

import android.content.Context;
import android.os.Environment;

import com.minolor.ads.AdType;
import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.utilities.NetworkUtils;
import com.minolor.weather.WeatherProvider;

import java.io.File;

public final class AppSettings {
	
	private static int pendingCount = 0;
	
	public static int getAdType()
	{
		return AdType.ADMOB;
	}
		
	/**
	 * With getAdType fixed to ADMOB, this returns adUnitId and getAlternateAdUnitId returns
	 * InMobiAppId; the two always give opposite ids.
	 */
	public static String getAdUnitId(Context context)
	{		
		String retValue = "";
		
		switch(getAdType())
		{
			case AdType.INMOBI:
				retValue = context.getResources().getString(R.string.InMobiAppId);
				break;

			default:				
				retValue = context.getResources().getString(R.string.adUnitId);
				break;				
		}
	
		return retValue;		
	}
	
	public static String getAlternateAdUnitId(Context context)
	{		
		String retValue = "";
	
		switch(getAdType())
		{
			case AdType.INMOBI:
				retValue = context.getResources().getString(R.string.adUnitId);							
				break;
				
			default:				
				retValue = context.getResources().getString(R.string.InMobiAppId);
				break;
		}			

		return retValue;		
	}	
	
	public static String getDefaultWeatherServerValue()
	{
		//"1"  - OWM
		//"4"  - WUN
		//"5"  - Yr.no
		//"6"  - Foreca
				
		String retValue = "6";
		
		return retValue;
	}	
	
	/**
	 * weatherServerValues and weatherServerNames are parallel arrays matched by index; an unknown
	 * value gives the first name. AppState.appContext must already be set.
	 */
	public static String getWeatherServerName(String value)
	{
		String retValue = AppState.appContext.getResources().getStringArray(R.array.weatherServerNames)[0];
			
		for (int t=0; t<AppState.appContext.getResources().getStringArray(R.array.weatherServerValues).length; t++)
		{
			if (AppState.appContext.getResources().getStringArray(R.array.weatherServerValues)[t].equals(value))
			{
				retValue = AppState.appContext.getResources().getStringArray(R.array.weatherServerNames)[t];
				break;
			}
		}
			
		return retValue;
	}
		
	/**
	 * With the wifi-only preference on, wifi must be connected and a network available; otherwise
	 * only the network check applies.
	 */
	public static boolean isUpdateAllowed(Context context)
	{
		boolean retValue = true;
		 		 
		if (AppState.AppPreferences.getBoolean2("update_only_on_wifi_available", false))
		{
			retValue = NetworkUtils.isWifiConnected(context);
		}
		
		if (retValue)
		{
			retValue = NetworkUtils.isNetworkAvailable(context);
		}
	
		return retValue;
	}				
	
	public static WeatherProvider getWeatherServer()
	{		
		WeatherProvider retValue = WeatherProvider.FORECA;
		
		if (AppState.AppPreferences == null)
			return retValue;
		
		int val = 0;
		
		try
		{
			// Non-numeric text leaves val at 0, which, like the default "6", falls to the default
			// branch and gives FORECA.
			val = Integer.parseInt(AppState.AppPreferences.getString2("weatherServer", AppSettings.getDefaultWeatherServerValue()));
		} catch (NumberFormatException ex)
		{
			ex.printStackTrace();
		}
		
		switch (val)
		{
			case 1:
				retValue = WeatherProvider.OWM;
				break;

			case 4:
				retValue = WeatherProvider.WUN;
				break;
				
			case 5:
				retValue = WeatherProvider.YR;
				break;				
				
			default: 
				retValue = getDefaultWeatherServer();										
		}		
		
		return retValue;
	}
	
	public static WeatherProvider getDefaultWeatherServer()
	{
		return WeatherProvider.FORECA;
	}
	
	/**
	 * Creates the folder if it is missing; falls back to the storage root only when an exception
	 * is thrown, since a failed mkdirs just returns false.
	 */
	public static String getAppDirectory() {
		
	  String retValue = Environment.getExternalStorageDirectory() + "/TransparentClockWeather";
	  
	  try
	  {
		  File f = new File(retValue);
		  if (!f.exists()) 
		  {
		      f.mkdirs();
		  }
	  } catch (Exception ex)
	  {
		  retValue = Environment.getExternalStorageDirectory().toString();
	  }
		  	  	  
	  return retValue;
	}		
}
