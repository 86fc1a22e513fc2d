/*
 * Drives widget redraws and weather refresh from static state shared across the process.
 * initWidgetStaticFields fills AppState once (preferences, screen state, theme, location,
 * renderer) and starts the screen receiver, and the later methods read that state.
 * checkForWeatherUpdate decides from the stored refresh period whether a refresh is due and then
 * calls updateWeather. updateWeather passes a 10-second throttle, a night and screen-off check,
 * and a 15-minute gap since the last request before asking WeatherUtilities for data. Redraws go
 * to UpdateService as intents, one per widget for updateAllWidgets or a single one for
 * broadcastUpdate, while startTicking sets a once-a-minute broadcast alarm.
 */
package com.minolor.forecastweather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

import com.minolor.forecastweather.helpers.AppSettings;
import com.minolor.forecastweather.helpers.DebugLog;
import com.minolor.forecastweather.receivers.HourAlarmScheduler;
import com.minolor.forecastweather.receivers.ScreenReceiver;
import com.minolor.forecastweather.services.UpdateService;
import com.minolor.forecastweather.skinning.themes.ThemeUtils;
import com.minolor.location.MyLocation;
import com.minolor.utilities.PreferencesStore;
import com.minolor.weather.WeatherProvider;
import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.model.WeatherData;
import com.minolor.weather.util.AppRegistry;

import java.util.Calendar;

public final class WidgetUtils {	
	
  /**
   * Time of the last updateWeather call that passed the throttle; it is replaced there under
   * updateLock and moved back 15 seconds by initWidgetStaticFields.
   */
  public static Calendar lastUpdateCheck = Calendar.getInstance();
  static {
	  // No check has run yet, so the first updateWeather call is never throttled.
	  lastUpdateCheck.setTimeInMillis(0);
  }
  public static Calendar tickCalendar = Calendar.getInstance();
  private static Object initLock = new Object();
  /**
   * The registered screen receiver, or null when none is registered; start and stop use it as the
   * only record of registration.
   */
  static BroadcastReceiver screenReceiver = null;
  /**
   * Guards the read-and-reset of lastUpdateCheck in updateWeather.
   */
  static Object updateLock = new Object();
  
  /**
   * Whole seconds from time until now, truncated toward zero; a time in the future gives a
   * negative count.
   */
  public static int secondsSince(Calendar time)
  {	  		
	  return (int)((Calendar.getInstance().getTimeInMillis() - time.getTimeInMillis()) / 1000);    	
  }
		
  public static void startTicking(Context context)
  {    	 	 
	  DebugLog.writeLog("[tic] start ticking");
	  AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	  Calendar calendar = Calendar.getInstance();
	  calendar.setTimeInMillis(System.currentTimeMillis());
	  // Rounds up to the start of the next minute: at 10:42:37.5 the first alarm is set for
	  // 10:43:00.0, then every 60000 ms after that.
	  calendar.set(Calendar.SECOND, 0);
	  calendar.set(Calendar.MILLISECOND, 0);
	  calendar.add(Calendar.MINUTE, 1);

	  // Intent to trigger the broadcast
	  Intent intent = new Intent("com.minolor.tcw.ACTION_TIME_TICK");
	  // The same action and request code 0 give back the same PendingIntent on each call, so
	  // calling again replaces the existing alarm instead of adding a second one.
	  PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	  // RTC alarms do not wake the device, so a tick that falls while it sleeps is delivered when
	  // it next wakes.
	  am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 60000,  pi);      	        	  
  }
      
  /**
   * Asks UpdateService to redraw one widget, putting the id and size under both the long and the
   * short extra keys; unlike scheduleWidgetUpdates it adds no update_flag extra.
   */
  public static void broadcastUpdate(Context context, int widgetId, int widgetSize)
  {          
      // Send redraw broadcast       	  
      DebugLog.writeLog("[wdg] Broadcasting UPDATE intent");
      AppWidgetManager manager = AppWidgetManager.getInstance(context);   	  
      
      int[] widgetids = {widgetId};
      
      Intent i = new Intent(context, UpdateService.class);
      i.setAction("com.minolor.tcw.ACTION_UPDATE");
      i.putExtra("com.minolor.forecastweather.EXTRA_WIDGET_IDS", widgetids);
      i.putExtra("com.minolor.forecastweather.WIDGET_SIZE", widgetSize);
      i.putExtra("widget_id", widgetId);
      i.putExtra("widget_size", widgetSize);
      context.startService(i);    	  
  }
  
  /**
   * Looks up every placed instance of widgetClass and starts UpdateService once per instance; with
   * none placed, nothing is posted.
   */
  private static void scheduleWidgetUpdates(final Context context, AppWidgetManager manager, Class widgetClass, final int widgetSize)	
  {                                       		              
      DebugLog.writeLog("[wdg] Getting ids for " + widgetClass.getSimpleName());
      final int[] widgetIds = manager.getAppWidgetIds(new ComponentName(context, widgetClass));                        	  
      
      // Each widget gets its own update request, posted with a short delay
      if (widgetIds.length != 0) {    	          	             	    	                         	
         for (int t=0; t<widgetIds.length; t++)
         {               	           
          	final int updateFlag = 255;           	
          	final int widgetNum = t;                 
        	// Each request runs on the main thread 200 ms after posting; all are posted in the
        	// same loop pass, so they fire together in id order rather than spread out.
        	Handler mainHandler = new Handler(context.getMainLooper());
        	mainHandler.postDelayed(
        		   new Runnable() {   
        			   @Override 
        			   public void run() {
        				   Intent updateIntent = new Intent(context, UpdateService.class);
        				   updateIntent.setAction("com.minolor.tcw.ACTION_UPDATE");
        				   // The intent carries the whole id array and, in widget_id, the single
        				   // id it is for.
        				   updateIntent.putExtra("com.minolor.forecastweather.EXTRA_WIDGET_IDS", widgetIds);
        				   updateIntent.putExtra("com.minolor.forecastweather.WIDGET_SIZE", widgetSize);
        				   updateIntent.putExtra("widget_id", widgetIds[widgetNum]);
        				   updateIntent.putExtra("widget_size", widgetSize);        					
        				   updateIntent.putExtra("update_flag", updateFlag); 
        				   
        				   context.startService(updateIntent); 
        			   }
        		   }, 
        	   200); 	        	          
         }                   	                   
      }    		  
  }
  
  /**
   * Requests fresh weather for source only if three checks pass, in order: more than 10 seconds
   * since the last passing call, daytime or screen on, and more than 15 minutes since
   * AppState.lastWeatherRequest. For example, calls at 0 s and 8 s let only the first through,
   * while a call at 11 s passes the throttle.
   */
  public static void updateWeather(String source)
  {	  
	  boolean canUpdate;
	  
	  // Checking and resetting lastUpdateCheck under one lock means two near-simultaneous callers
	  // cannot both pass; the timestamp is reset even if a later check then stops the request.
	  synchronized (updateLock)
	  {
	  	  int secs = secondsSince(lastUpdateCheck);
    	  if (secs > 10)
    	  {
  	    	  lastUpdateCheck = Calendar.getInstance();  	    	  
    	  } else 
    	  {
    		  DebugLog.writeLog("[upd] Weather check time since last tick = " + secondsSince(lastUpdateCheck) + ", exiting...");
    		  return;
    	  }	  		
	  }	 	   
	  
	  DebugLog.writeLog("[upd] updateWeather, nightTime = " + isNightTime());
	  	  
	  if (!isNightTime())
	  {	  		  		  		  	  
		  canUpdate = true;    		    		 
	  } else
	  {
		  // At night, updates are only allowed while the screen is on.
		  canUpdate = !AppState.screenOff; 
	  }		  
	  
	  if (canUpdate)
	  {
  		DebugLog.writeLog("[upd] Checking to update weather...");
  		
  		// 900000 ms is 15 minutes since the last recorded weather request.
  		if (Calendar.getInstance().getTimeInMillis() - AppState.lastWeatherRequest  > 900000L)
  		{    		    		
  			DebugLog.writeLog("[upd] Requesting weather.");				
  			WeatherUtilities.requestWeatherData(null, -1, source, false); 	
  		} else
  		{
  			DebugLog.writeLog("[upd] Not requesting weather.");
  		}				    		    		    		
	  } else
	  {
		  DebugLog.writeLog("[upd] canUpdate is false, not updating...");
	  }			  
  }
  
  /**
   * True only when the provider is WUN and the local hour is 4 or 5, that is 04:00 to 05:59; any
   * other provider never counts as night.
   */
  private static boolean isNightTime()
  {
	  boolean isNight = false;

	  if (AppSettings.getWeatherServer() == WeatherProvider.WUN)
	  {
		int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (hourOfDay > 3 && hourOfDay < 6)
		{
			isNight = true;
		}
	  }
	  	  	  
	  return isNight;
  }
  
  /**
   * One-time setup of shared AppState; a null widgetRenderer marks it as not yet done, and the lock
   * keeps two callers from running it at once.
   */
  public static void initWidgetStaticFields(Context context)
  {
	 synchronized (initLock)
	 {
		try {
		 if (AppState.widgetRenderer == null)
		 {
			 // Tablet mode needs both the isTablet resource flag and a screen size class of large
			 // or bigger; either alone leaves it false.
			 AppState.isTablet = context.getResources().getBoolean(R.bool.isTablet) && ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
	         
			 if (AppState.AppPreferences == null)
			 {
				 // Preferences must exist before the rest of the setup, which reads several flags
				 // from them.
				 AppState.AppPreferences = new PreferencesStore(context, "com.minolor.forecastweather");
			 }
			 
			 DebugLog.writeLog("[wdg] Creating widget static fields");
			 AppState.appContext = context;
	         	         
	         // Brings the hourly sound alarm in line with the saved setting on each setup,
	         // stopping it when the setting is off.
	         boolean hourAlarm = AppState.AppPreferences.getBoolean2("playHourSound", false);
	         if (hourAlarm)
	         {
	        	 HourAlarmScheduler.startAlarm(context);	        	  
	         } else
	         {
	        	 HourAlarmScheduler.stopAlarm(context);	        	 
	         }
	         
	         PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
	         // isInteractive exists from KITKAT_WATCH onward; older releases use isScreenOn
	         // instead.
	         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)	         
	         {
	        	 AppState.screenOff = !powerManager.isScreenOn();
	         }
	         else
	         {	        	   
	        	AppState.screenOff = !powerManager.isInteractive();
	         }	         
			                                     
		    AppState.loggingEnabled = AppState.AppPreferences.getBoolean2("logActivity", false); 
		    	
		    // Must run before checkForWeatherUpdate, which logs through
		    // AppRegistry.getAppInterface().
		    AppRegistry.setAppInterface(AppState.getSettings("WidgetUtils"));		    	
		    
		    if (AppState.theme == null)
		    {      
		    	// Prefers the saved theme; only if none is saved does it load the skin from the
		    	// package and save it, so later starts use the saved copy. If both fail, theme
		    	// stays null.
		    	AppState.theme = ThemeUtils.loadSavedTheme("theme_data_031");
				if (AppState.theme == null)
				{ 
					if ((AppState.theme = ThemeUtils.loadSkinTheme(context, "com.minolor.forecastweather")) != null)
					{																	
						ThemeUtils.saveThemeData(AppState.theme, "theme_data_031");					
					}
				}	      				         
		    }
		  	        	   	        		   
		    if (AppState.currentLocation == null)
		    {
		    	DebugLog.writeLog("[wdg] createWidgetStaticFields, creating MyLocation");
		    	
		    	boolean gpsEnabled = AppState.AppPreferences.getBoolean2("useGpsLocation", false);
		        AppState.currentLocation = new MyLocation(context, gpsEnabled);	            
		        	    		    	 			    	
		    } else
		    {
		    	// An existing location object is kept, but its result listener is dropped.
		    	AppState.currentLocation.clearResultListener();
		    }			    	 		       
	        	                   
	        // Setting widgetRenderer marks setup as done; if an earlier step throws, it stays null
	        // and the next call repeats the whole setup.
	        if (AppState.widgetRenderer == null)
        	{
	           AppState.widgetRenderer = new WidgetRenderer(context);        		
        	}            	

	        // Moves the shared Calendar back 15 seconds in place, so even if updateWeather just
	        // passed its throttle, the next call finds more than 10 seconds elapsed.
	        lastUpdateCheck.add(Calendar.SECOND, -15);
	        	        
	        startScreenMonitor(context);
		 }
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}			
	 }
  }
    
  /**
   * Registers one ScreenReceiver for screen-on, screen-off and user-present broadcasts; repeat
   * calls do nothing while one is registered.
   */
  public static void startScreenMonitor(Context context){
      DebugLog.writeLog("[scn] starting screen monitor service");

      if (screenReceiver != null)
      {
    	  DebugLog.writeLog("[scn] screenMontor is not null, not creating...");
      } else
      {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);	
		screenReceiver = new ScreenReceiver();
		// Registered on the application context, the same context stopScreenMonitor unregisters
		// from.
		context.getApplicationContext().registerReceiver(screenReceiver, filter);
      }
  }
  
  /**
   * Unregisters and clears the receiver so a later startScreenMonitor registers a new one; if
   * unregistering throws, the error is printed and screenReceiver stays set.
   */
  public static void stopScreenMonitor(Context context)
  {
	  DebugLog.writeLog("[scn] stopping screen monitor service");  
	  try
	  {
		  if (screenReceiver != null)
		  {
			  context.getApplicationContext().unregisterReceiver(screenReceiver);
			  screenReceiver = null;
		  }
	  } catch (Exception ex)
	  {
		  ex.printStackTrace();
	  }			  
  }
  
  /**
   * Starts one delayed UpdateService request for each placed widget of each of the ten widget
   * classes, each class with its own size code; this class list must match the one in
   * noWidgetsInstalled.
   */
  public static void updateAllWidgets(Context context) 
	{	      	        
      // Settings may have changed the next event's date and time formats
      AppState.cachedDateTimeFormat = null;
      AppState.cachedDateFormat = null;
      // Send redraw broadcast 
      DebugLog.writeLog("[wdg] Broadcasting UPDATE intent");
      AppWidgetManager manager = AppWidgetManager.getInstance(context);                    
      scheduleWidgetUpdates(context, manager, Weather_4x1_1.class, 411);
	  scheduleWidgetUpdates(context, manager, Weather_4x1_2.class, 412);
	  scheduleWidgetUpdates(context, manager, Widget_4x1.class, 41);
	  scheduleWidgetUpdates(context, manager, Widget_4x2.class, 42);
	  scheduleWidgetUpdates(context, manager, Widget_4x2_b.class, 421);
	  scheduleWidgetUpdates(context, manager, Widget_4x2_c.class, 422);
	  scheduleWidgetUpdates(context, manager, Widget_4x2_d.class, 423);
	  scheduleWidgetUpdates(context, manager, Widget_4x3_c.class, 432);
	  scheduleWidgetUpdates(context, manager, Widget_4x3_d.class, 433);
	  scheduleWidgetUpdates(context, manager, Widget_5x2.class, 52);      	      
	}
  
  /**
   * Returns true when it called updateWeather, even if that call then stopped at one of its own
   * checks. Returns false when updates are not allowed, no refresh is due or an exception was
   * caught.
   */
  public static boolean checkForWeatherUpdate(Context context)
  {
	DebugLog.writeLog("[upd] Checking for weather update");
	boolean retValue = false;
	
	if (!AppSettings.isUpdateAllowed(context))
	{
		DebugLog.writeLog("[upd] No internet access...");
	} else {                             
		
		try
		{																		
	        // No stored data for the first location forces a refresh without looking at the
	        // refresh period.
	        if (MyLocation.locations.getLocation(0).weatherData == null)
	        {
	        	DebugLog.writeLog("[upd] weatherData is null, updating weather");
	    		WidgetUtils.updateWeather("checkForWeatherUpdate");
	      		retValue = true;
	        } else       
	        {
	        	// The refresh period is in minutes, stored as text with 180 as the default; a
	        	// non-numeric value throws into the catch below and no update runs.
	        	String refreshPeriod = AppState.AppPreferences.getString2("refreshPeriod", "180");
	        	int iRefreshPeriod = Integer.parseInt(refreshPeriod);
	        	
	        	if ((iRefreshPeriod > 0) || (AppState.forceUpdate))
	        	{
					int minsSinceLastUpdate = WeatherData.minutesSince(MyLocation.locations.getLocation(0).weatherData.getLastUpdate().getTimeInMillis());
					
	    			AppRegistry.getAppInterface().log("[upd] minsSinceLastUpdate (refreshperiod) = " + minsSinceLastUpdate + "(" + iRefreshPeriod + ")");
	        			        	        				        	        				        		        		        	
	    			// With a period of 180, data 200 minutes old triggers an update and data 90
	    			// minutes old does not; a period of 0 or less updates only when forceUpdate is
	    			// set.
	    			if (((iRefreshPeriod > 0 && minsSinceLastUpdate >= iRefreshPeriod) || AppState.forceUpdate))        				
	    			{
	    				DebugLog.writeLog("[upd] calling updateWeather");
	    				WidgetUtils.updateWeather("[upd] checkForWeatherUpdate");
	    	      		retValue = true;        				
	    			}	        	        		
	        	}
	        }		        		
		} catch (Exception ex)
		{			
			DebugLog.logException(ex);
		}
	}	
	
	return retValue;
  }
  
  /**
   * True only when none of the ten widget classes has a placed instance.
   */
  public static boolean noWidgetsInstalled(Context context)
  {
	  AppWidgetManager manager = AppWidgetManager.getInstance(context);
	  int[] widgetidsA1 = manager.getAppWidgetIds(new ComponentName(context, Weather_4x1_1.class));
	  int[] widgetidsA2 = manager.getAppWidgetIds(new ComponentName(context, Weather_4x1_2.class));
	  int[] widgetids0 = manager.getAppWidgetIds(new ComponentName(context, Widget_4x1.class));
	  int[] widgetids = manager.getAppWidgetIds(new ComponentName(context, Widget_4x2.class));
	  int[] widgetidsb = manager.getAppWidgetIds(new ComponentName(context, Widget_4x2_b.class));				       
	  int[] widgetidsc = manager.getAppWidgetIds(new ComponentName(context, Widget_4x2_c.class));
	  int[] widgetidsd = manager.getAppWidgetIds(new ComponentName(context, Widget_4x2_d.class));
	  int[] widgetidse = manager.getAppWidgetIds(new ComponentName(context, Widget_4x3_c.class));
	  int[] widgetidsf = manager.getAppWidgetIds(new ComponentName(context, Widget_4x3_d.class));
	  int[] widgetids5x2 = manager.getAppWidgetIds(new ComponentName(context, Widget_5x2.class));
	  
	  return (widgetidsA1.length <= 0 && widgetidsA2.length <= 0 && widgetids0.length <= 0 && widgetids.length <= 0 && widgetidsb.length <= 0 && widgetidsc.length <= 0 && widgetidsd.length <= 0 && widgetidse.length <= 0 && widgetidsf.length <= 0 && widgetids5x2.length <= 0);	  
  }
	    
}
