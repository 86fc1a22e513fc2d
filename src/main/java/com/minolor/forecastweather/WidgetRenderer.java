/*
 * Builds the content of one home-screen clock and weather widget as RemoteViews and pushes it
 * through AppWidgetManager. updateWidget hands sizes 411 and 412 to WeatherWidgetRenderer. Every
 * other size is rendered under the static lock, in this order: language and shadow settings, a
 * layout from getLayout, background, location, current weather, extra weather panel, forecast
 * panel, battery panel, click intents, last-update text, clock bitmap, date, next alarm, next
 * event and system info panel. Settings come from AppState.AppPreferences and data from AppState
 * and MyLocation.locations. Most texts exist as a plain and a "Shadow" view, and only the one that
 * matches shadowEnabled is shown. The clock is drawn into the shared static panelBitmap, which is
 * recycled once the views have been pushed.
 */
package com.minolor.forecastweather;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import com.minolor.astronomy.DaylightUtils;
import com.minolor.astronomy.MoonUtils;
import com.minolor.forecastweather.helpers.AssetLoader;
import com.minolor.forecastweather.helpers.DebugLog;
import com.minolor.forecastweather.helpers.NetworkInfoHelper;
import com.minolor.forecastweather.helpers.WindDirectionIcon;
import com.minolor.forecastweather.receivers.WidgetBroadcastReceiver;
import com.minolor.forecastweather.skinning.themes.ThemeData;
import com.minolor.forecastweather.skinning.themes.ThemeUtils;
import com.minolor.location.MyLocation;
import com.minolor.utilities.LocaleHelper;
import com.minolor.utilities.StorageUtils;
import com.minolor.utilities.TimeZoneHelper;
import com.minolor.utilities.calendar.CalendarEvent;
import com.minolor.utilities.calendar.CalendarEventFinder;
import com.minolor.utilities.calendar.UpcomingEventFinder;
import com.minolor.weather.WeatherCondition;
import com.minolor.weather.WeatherProvider;
import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.model.CurrentConditions;
import com.minolor.weather.model.WeatherData;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weather.util.TimeZones;
import com.minolor.weather.util.UnitLookup;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Each renderer holds a Context plus per-update state: shadowEnabled, a lazily built BatteryInfo
 * and a cached display density. The Bitmap, the click Intent and the lock are static, so every
 * instance shares them.
 */
public final class WidgetRenderer {

	/**
	 * Surface for the clock text, shared by all instances. updateWidget creates it when it is
	 * null, and after each push it is recycled and set back to null, so the next update builds a
	 * new one at the size it needs.
	 */
	private static Bitmap panelBitmap = null;
	/**
	 * One Intent reused for every click registration. setClickIntent overwrites its action, data
	 * and extras before building each PendingIntent from it.
	 */
	private static Intent clickIntent = null;
	/**
	 * Static monitor held by updateWidget for the whole render of every size except 411 and 412.
	 * Calls to updateWidget therefore run one at a time and do not interleave their use of
	 * panelBitmap, clickIntent or shadowEnabled.
	 */
	protected static Object lock = new Object();
	/**
	 * Context given at construction. Inside updateWidget the parameter of the same name shadows
	 * it: that parameter is used for the package name, the locale and the forecast helpers, while
	 * this.context serves the helper methods, resources, battery, time drawing and the click
	 * intents.
	 */
	Context context; 
	private final boolean tabletMode = false;
	
	/**
	 * Read from draw_widget_text_shadow at the start of each locked update. Every helper reads it
	 * to choose between the Shadow and plain view, so the helpers must run after it has been set
	 * for that update.
	 */
	private boolean shadowEnabled;
	
	public WidgetRenderer(Context context) {
		this.context = context;
	}
	
	/**
	 * Sums the three channels and ignores alpha. A sum above 250 gives dark grey (50,50,50) and
	 * anything else gives white. For example, pure red (255,0,0) sums to 255 and gets dark grey,
	 * while (100,100,40) sums to 240 and gets white. updateWidget uses this as the shadow colour
	 * of the clock text.
	 */
	private int contrastColor(int color) {
		return (Color.red(color) + Color.green(color) + Color.blue(color)) > 250 ? Color.argb(255, 50, 50, 50) : Color.argb(255, 255, 255, 255);
	}	
	
	/**
	 * A preference that is not set counts as visible.
	 */
	private int visibilityFor(String preferenceKey) {
        // Returns only VISIBLE or GONE, never INVISIBLE, so a view switched off by its preference
        // takes no room in the layout.
        boolean visible = AppState.AppPreferences.getBoolean2(preferenceKey, true);
        return visible ? View.VISIBLE : View.GONE;
    }

    /**
     * While useDefaultTextColors is on, which is its default, fallback is returned and the stored
     * colour preference is ignored. Only with it off is preferenceKey read, falling back to
     * defaultValue when unset. Every caller in this file passes the same theme colour for both
     * arguments.
     */
    private int colorFor(String preferenceKey, int fallback, int defaultValue) {
        boolean useDefault = AppState.AppPreferences.getBoolean2("useDefaultTextColors", true);
        return useDefault ? fallback : AppState.AppPreferences.getInt2(preferenceKey, defaultValue);
    }

    private static int pendingCount = 0;
		
	/**
	 * Created on first use. Its fields are read here only after readBattery has refreshed it in
	 * the same update.
	 */
	private BatteryInfo batteryMonitor = null;
	private BatteryInfo getBatteryMonitor() {
		if (batteryMonitor == null) {
			batteryMonitor = new BatteryInfo(this);
		}
		return batteryMonitor;
	}
	
	/**
	 * On API 10 and below the event's start millis are formatted with the date-time pattern. Newer
	 * APIs use getBeginTime instead and show all-day events as a date only.
	 */
	private String formatEventTime(CalendarEvent event) {
	    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
	        Calendar calendar = Calendar.getInstance();
	        calendar.setTimeInMillis(event.getStartMillis());
	        return new SimpleDateFormat(AppState.getDateTimeFormat()).format(calendar.getTime());
	    }

	    // All-day events are shifted back by the local time zone offset
	    int gmtOffset = event.isAllDay() ? TimeZone.getDefault().getOffset(event.getBeginTime()) : 0;
	    // Example: in a zone at UTC-5 the offset is -18000000 ms, so a begin time at midnight UTC
	    // moves five hours later, to midnight local time, and the formatted date stays on the
	    // event's own day. Timed events get an offset of 0 and are formatted unchanged.
	    long adjustedStart = event.getBeginTime() - gmtOffset;
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(adjustedStart);

	    return event.isAllDay()
	        ? new SimpleDateFormat(AppState.getDateFormat()).format(calendar.getTime())
	        : new SimpleDateFormat(AppState.getDateTimeFormat()).format(calendar.getTime());
	}

	
    /**
     * Registers one control's click as a broadcast to WidgetBroadcastReceiver carrying widget_id
     * and widget_size. A different widget id changes the data Uri and a different action changes
     * the action, so getBroadcast with request code 0 yields a distinct PendingIntent for each
     * widget and action pair. Controls sharing both share one PendingIntent, and
     * FLAG_UPDATE_CURRENT refreshes its extras.
     */
    private static void setClickIntent(Context context, int appWidgetId,
            int appWidgetSize, RemoteViews views,
			int control, String action) {
		// Built once and then only mutated, so every registration starts from the fields left by
		// the previous call and sets all of the ones that matter.
		if (clickIntent == null) {
			clickIntent = new Intent(context, WidgetBroadcastReceiver.class);
		}
		clickIntent.setAction(action);
		// The widget id is appended as the last path segment; id 17 gives a Uri ending in
		// /widget/id/17. This is what makes intents for different widgets compare as different.
		Uri data = Uri.withAppendedPath(Uri.parse("com.example.clock://widget/id/"),
				String.valueOf(appWidgetId));
		clickIntent.setData(data);
		clickIntent.putExtra("widget_id", appWidgetId);
		clickIntent.putExtra("widget_size", appWidgetSize);
		PendingIntent action1PendingIntent = PendingIntent.getBroadcast(
				context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(control, action1PendingIntent);		
	}	

	/**
	 * Shows free space on the data partition next to a themed icon. The value is in MB, or in GB
	 * with one decimal once it exceeds 500 MB.
	 */
	private void updateInternalMemory(RemoteViews views) {
		DecimalFormat df = new DecimalFormat("0.0");

		// Both variants start hidden so that only the one chosen by shadowEnabled becomes visible
		// below.
		views.setViewVisibility(R.id.txtInternalMemoryShadow, View.GONE);
		views.setViewVisibility(R.id.txtInternalMemory, View.GONE);		
		
		try {
			StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
			// The icon id is a fixed base plus AppState.theme.iconSet, so iconSet 0 uses the base
			// drawable and iconSet 1 the next id. The other themed icons in this file follow the
			// same pattern.
			views.setImageViewResource(R.id.imgInternalMemory, 2130837711 + AppState.theme.iconSet);			
			long bytesAvailable;
			// The long getters exist from API 18. Older devices use the int getters, cast to long
			// before multiplying so that a product above Integer.MAX_VALUE does not overflow.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				bytesAvailable = stat.getBlockSizeLong() * stat.getFreeBlocksLong();
			} else {
				bytesAvailable = (long)stat.getBlockSize() *(long)stat.getFreeBlocks();
			}		
			
			// Integer division truncates to whole MB. 3221225472 bytes give 3072 MB, shown as
			// "3.0GB", while 524288000 bytes give exactly 500 MB, which is not above 500 and shows
			// as "500MB".
			long megAvailable = bytesAvailable / 1048576L;	
			
			if (shadowEnabled) {
				views.setViewVisibility(R.id.txtInternalMemoryShadow, View.VISIBLE);
				views.setTextColor(R.id.txtInternalMemoryShadow,  colorFor("systemInfoColor", AppState.theme.systemInfoColor, AppState.theme.systemInfoColor));
				if (megAvailable>500) {
					views.setTextViewText(R.id.txtInternalMemoryShadow, df.format(megAvailable/1024F) + "GB");
				} else {
					views.setTextViewText(R.id.txtInternalMemoryShadow, megAvailable + "MB");
				}				
			} else {
				views.setViewVisibility(R.id.txtInternalMemory, View.VISIBLE);
				views.setTextColor(R.id.txtInternalMemory,  colorFor("systemInfoColor", AppState.theme.systemInfoColor, AppState.theme.systemInfoColor));
				if (megAvailable>500) {
					views.setTextViewText(R.id.txtInternalMemory, df.format(megAvailable/1024F) + "GB");
				} else {
					views.setTextViewText(R.id.txtInternalMemory, megAvailable + "MB");
				}								
			}
		} catch (Exception e) {
			views.setTextViewText(R.id.txtInternalMemoryShadow, "n/a");
			views.setTextViewText(R.id.txtInternalMemory, "n/a");
			DebugLog.logException(e);
		}
	}
	
	/**
	 * Sizes 41, 422 and 423 are left untouched. For any other size the system info panel is made
	 * visible and both network icons start hidden. The mobile icon is shown when the active
	 * network is of mobile type, the wifi icon for any other connected type, and neither when
	 * nothing is connected.
	 */
	private void updateConnectivity(RemoteViews views, int appWidgetSize) {
		if ((appWidgetSize == 41) || 
				(appWidgetSize == 422) || 
				(appWidgetSize == 423)) {
			// skip it
		} else {
			views.setViewVisibility(R.id.systemInfoPanel, View.VISIBLE);
			views.setViewVisibility(R.id.img3G, View.GONE);
			views.setViewVisibility(R.id.imgWifi, View.GONE);

			boolean isConnected = false;
			// get network info
			NetworkInfo connectivityInfo = NetworkInfoHelper.getActiveNetworkInfo(context.getApplicationContext());
			if (connectivityInfo != null && connectivityInfo.isConnected()) {
				isConnected = true;
			}

			boolean isMobile = false;

			if (isConnected) {
				// The active network is looked up a second time. isMobile becomes true only if
				// this second lookup also reports a connected network of mobile type; otherwise
				// the wifi icon is shown.
				NetworkInfo info = NetworkInfoHelper.getActiveNetworkInfo(context.getApplicationContext());
				if (info != null && info.isConnected()) {
					if (info.getType() == ConnectivityManager.TYPE_MOBILE) {    
						isMobile = true;	
					} else {
						isMobile = false;
					}
				}			
				if (isMobile) {			
					views.setImageViewResource(R.id.img3G, R.drawable.ic_3g_on);
					views.setViewVisibility(R.id.img3G, View.VISIBLE);
				} else {
					views.setImageViewResource(R.id.imgWifi, R.drawable.ic_wifi_conn);
					views.setViewVisibility(R.id.imgWifi, View.VISIBLE);				
				}
			}
		}
	}
	
	
	private float density = 0;
	/**
	 * Read from the display metrics on first use and then cached. A stored value below 1 counts as
	 * unset, so on screens whose density is below 1 it is read again on every call.
	 */
	private float getDensity()
	{
		if (density <1) {
		    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		    density = displayMetrics.density;
		}
	    return density;
	}
	
	/**
	 * Returns the current instant in the device zone, or in the location's own zone when the index
	 * is not 0. Index 0 also uses the location's zone when it is a fixed location rather than the
	 * device position and displayLocationTime is on.
	 */
	private Calendar getLocalCalendar(int locationIndex)
	{
		// get local or position time
		Calendar c =  Calendar.getInstance();
		
		boolean localTime = (locationIndex != 0) || (!MyLocation.useMyLocation && AppState.AppPreferences.getBoolean2("displayLocationTime", false));
		
		if (localTime) {
			try {
				// The location's timeZone is turned into a GMT offset string and the current time
				// is re-expressed in that zone. If this throws, the exception is logged and the
				// device-zone calendar is returned.
				c = DaylightUtils.toZonedCalendar(c.getTime(), TimeZones.toGmtOffsetString(MyLocation.locations.getLocation(locationIndex).timeZone));
			} catch (Exception err) {
				DebugLog.logException(err);
			}
		}
		return c;
	}
	
	/**
	 * Shows ActivityManager.MemoryInfo.availMem with the same MB/GB rule as the storage fields.
	 * The icon is set before the try. If reading the memory info fails, the stack trace is printed
	 * and both text views stay hidden.
	 */
	private void updateRam(RemoteViews views) {
		DecimalFormat df = new DecimalFormat("0.0");
		views.setViewVisibility(R.id.txtRamShadow, View.GONE);
		views.setViewVisibility(R.id.txtRam, View.GONE);
		
		views.setImageViewResource(R.id.imgRam, 2130837779 + AppState.theme.iconSet);
		
		try {
			ActivityManager activityManager =
					(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);
			// Example: 1610612736 bytes give 1536 MB, above 500, so the text is "1.5GB".
			long megAvailable = memoryInfo.availMem / 1048576L;
			
			if (shadowEnabled) {
				views.setViewVisibility(R.id.txtRamShadow, View.VISIBLE);
				views.setTextColor(R.id.txtRamShadow, colorFor("systemInfoColor", AppState.theme.systemInfoColor, AppState.theme.systemInfoColor));
				if (megAvailable>500) {
					views.setTextViewText(R.id.txtRamShadow, df.format(megAvailable/1024F) + "GB");
				} else {
					views.setTextViewText(R.id.txtRamShadow, megAvailable + "MB");
				}
			
			} else {
				views.setViewVisibility(R.id.txtRam, View.VISIBLE);
				views.setTextColor(R.id.txtRam,  colorFor("systemInfoColor", AppState.theme.systemInfoColor, AppState.theme.systemInfoColor));
				if (megAvailable>500) {
					views.setTextViewText(R.id.txtRam, df.format(megAvailable/1024F) + "GB");
				} else {
					views.setTextViewText(R.id.txtRam, megAvailable + "MB");
				}				
			}
			
		} catch (Exception e){
			e.printStackTrace();				
		}
	}
	
	/**
	 * Hides the icon and both texts first. They are filled in only when StorageUtils reports a
	 * mounted card and StatFs can read its path; the size rule is the one used in
	 * updateInternalMemory.
	 */
	private void updateSdCard(RemoteViews views) {
		DecimalFormat df = new DecimalFormat("0.0");
		
		views.setViewVisibility(R.id.txtSDCardShadow, View.GONE);
		views.setViewVisibility(R.id.txtSDCard, View.GONE);
		views.setViewVisibility(R.id.imgSDCard, View.GONE);		
		
		if (StorageUtils.isSdCardMounted()) {
			views.setImageViewResource(R.id.imgSDCard, 2130837803 + AppState.theme.iconSet);
			try {
				StatFs stat = new StatFs(StorageUtils.getSdCardPath());
				long bytesAvailable;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					bytesAvailable = stat.getBlockSizeLong() * stat.getFreeBlocksLong();
				} else {
					bytesAvailable = (long)stat.getBlockSize() *(long)stat.getFreeBlocks();
				}				
				long megAvailable = bytesAvailable / 1048576L;			
				
				// The icon is shown only after the free size has been computed without an
				// exception.
				views.setViewVisibility(R.id.imgSDCard, View.VISIBLE);

				if (shadowEnabled) {
					views.setViewVisibility(R.id.txtSDCardShadow, View.VISIBLE);
					views.setTextColor(R.id.txtSDCardShadow, colorFor("systemInfoColor", AppState.theme.systemInfoColor, AppState.theme.systemInfoColor));
					if (megAvailable>500) {
						views.setTextViewText(R.id.txtSDCardShadow, df.format(megAvailable/1024F) + "GB");
					} else {
						views.setTextViewText(R.id.txtSDCardShadow, megAvailable + "MB");
					}
				} else {
					views.setViewVisibility(R.id.txtSDCard, View.VISIBLE);
					views.setTextColor(R.id.txtSDCard, colorFor("systemInfoColor", AppState.theme.systemInfoColor, AppState.theme.systemInfoColor));
					if (megAvailable>500) {
						views.setTextViewText(R.id.txtSDCard, df.format(megAvailable/1024F) + "GB");
					} else {
						views.setTextViewText(R.id.txtSDCard, megAvailable + "MB");
					}									
				}
			} catch (Exception e) {
				views.setTextViewText(R.id.txtSDCardShadow, "n/a");
				views.setTextViewText(R.id.txtSDCard, "n/a");
				DebugLog.logException(e);
			}
		}
	}
	
	/**
	 * The icon is set and both texts are hidden before readBattery refreshes the monitor. The
	 * stored temperature is divided by 10 for Celsius. For Fahrenheit that tenth-value is scaled
	 * by 1.8, raised by 32 and truncated by the int cast, so a stored 300 shows 86° F.
	 */
	private void updateBatteryTemp(RemoteViews views) {
		views.setImageViewResource(R.id.imgBatteryTemp, 2130837813 + AppState.theme.iconSet);	
		views.setViewVisibility(R.id.txtBatteryTempShadow, View.GONE);
		views.setViewVisibility(R.id.txtBatteryTemp, View.GONE);
		
		boolean isCelsius = UnitLookup.isCelsius();
		getBatteryMonitor().readBattery(context.getApplicationContext());		
		if (shadowEnabled) {			
			views.setViewVisibility(R.id.txtBatteryTempShadow, View.VISIBLE);
			views.setTextColor(R.id.txtBatteryTempShadow, colorFor("systemInfoColor", AppState.theme.systemInfoColor, AppState.theme.systemInfoColor));
			if (isCelsius) views.setTextViewText(R.id.txtBatteryTempShadow, String.valueOf(getBatteryMonitor().batteryTemperature/10) + "°" + " C");
			else views.setTextViewText(R.id.txtBatteryTempShadow, String.valueOf((int)(getBatteryMonitor().batteryTemperature/10*1.8+32))+"°" + " F");	
		} else {			
			views.setViewVisibility(R.id.txtBatteryTemp, View.VISIBLE);
			views.setTextColor(R.id.txtBatteryTemp,  colorFor("systemInfoColor", AppState.theme.systemInfoColor, AppState.theme.systemInfoColor));
			if (isCelsius) views.setTextViewText(R.id.txtBatteryTemp, String.valueOf(getBatteryMonitor().batteryTemperature/10) + "°" + " C");
			else views.setTextViewText(R.id.txtBatteryTemp, String.valueOf((int)(getBatteryMonitor().batteryTemperature/10*1.8+32))+"°" + " F");	
		}
	}
	
	/**
	 * Hides the event layout unless displayNextEvent is on. Otherwise it looks up one upcoming
	 * event, records its id and times in AppState, and shows its title and start time in the
	 * variant matching shadowEnabled. Any exception is printed, and the visibilities set up to
	 * that point remain.
	 */
	private void updateNextEvent(RemoteViews views) {
	    try {
	        views.setViewVisibility(R.id.eventLayout, View.GONE);
	       
	        if (!AppState.AppPreferences.getBoolean2("displayNextEvent", false)) return;

	        views.setViewVisibility(R.id.eventLayout, View.VISIBLE);

	        // All five event views start hidden, so with no event found the layout is visible but
	        // empty.
	        views.setViewVisibility(R.id.imgNextEvent, View.GONE);
	        views.setViewVisibility(R.id.txtNextEvent, View.GONE);
	        views.setViewVisibility(R.id.txtNextEventShadow, View.GONE);
	        views.setViewVisibility(R.id.txtNextEventTime, View.GONE);
	        views.setViewVisibility(R.id.txtNextEventTimeShadow, View.GONE);

	        // Event window (days)
	        int days = AppState.AppPreferences.getInt2("eventPeriod", 7);
	        // The window is days + 1 whole days in milliseconds; the default of 7 gives 8 * 24 *
	        // 3600000 = 691200000 ms.
	        long hourMillis = 60L * 60L * 1000L;
	        long windowMillis = hourMillis * 24 * (days + 1);

	        boolean excludeWholeDay = AppState.AppPreferences.getBoolean2("excludeWholeDayEvents", false);

	        CalendarEvent event;
	        // API 10 and below use UpcomingEventFinder, which receives neither the window nor the
	        // whole-day exclusion. Newer APIs pass both to CalendarEventFinder.
	        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
	            event = UpcomingEventFinder.findUpcoming(context);
	        } else {
	            event = CalendarEventFinder.findNextEvent(AppState.AppPreferences, context, windowMillis, excludeWholeDay);
	        }

	        if (event != null) {
	            // A blank title sets nextEventId to -1 and leaves nextEventBeginTime and
	            // nextEventEndTime as they were. The title and time are still written to the views
	            // below.
	            if (event.getTitle().trim().equals("")) {
	                AppState.nextEventId = -1;
	            } else {
	                AppState.nextEventId = event.getEventId();
	                AppState.nextEventBeginTime = event.getBeginTime();
	                AppState.nextEventEndTime = event.getEndTime();
	            }

	            if (shadowEnabled) {
	                views.setTextViewText(R.id.txtNextEventShadow, event.getTitle());
	                views.setTextColor(R.id.txtNextEventShadow, colorFor("nextEventColor", AppState.theme.nextEventColor, AppState.theme.nextEventColor));
	                views.setViewVisibility(R.id.txtNextEventShadow, View.VISIBLE);

	                views.setTextViewText(R.id.txtNextEventTimeShadow, formatEventTime(event));
	                views.setTextColor(R.id.txtNextEventTimeShadow, colorFor("nextEventColor", AppState.theme.nextEventColor, AppState.theme.nextEventColor));
	                views.setViewVisibility(R.id.txtNextEventTimeShadow, View.VISIBLE);
	            } else {
	                views.setTextViewText(R.id.txtNextEvent, event.getTitle());
	                views.setTextColor(R.id.txtNextEvent, colorFor("nextEventColor", AppState.theme.nextEventColor, AppState.theme.nextEventColor));
	                views.setViewVisibility(R.id.txtNextEvent, View.VISIBLE);

	                views.setTextViewText(R.id.txtNextEventTime, formatEventTime(event));
	                views.setTextColor(R.id.txtNextEventTime, colorFor("nextEventColor", AppState.theme.nextEventColor, AppState.theme.nextEventColor));
	                views.setViewVisibility(R.id.txtNextEventTime, View.VISIBLE);
	            }
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * Maps a size code to a layout. Size 41 chooses by whether style is 2; every other code
	 * chooses by whether style is 1. Any code except 41 picks its _tab variant when tablet is true
	 * and rows exceed 2, or 3 for the 432 and 433 layouts. Codes not listed get the default
	 * trans_4x2 pair. Example: size 432, style 1, tablet with 3 rows gives trans_4x3_c_1, because
	 * 3 is not above 3.
	 */
	private int getLayout(ThemeData themeData, boolean tablet, int rows, int columns, int appWidgetSize) {
		DebugLog.writeLog("[wdg] getLayout, widgetSize = " + appWidgetSize);
		switch (appWidgetSize) {
			case 41:
				if (themeData.style == 2) {
					return R.layout.trans_4x1_2;
				}
				return R.layout.trans_4x1;
			case 421:
				if (themeData.style == 1) {
					return (tablet && rows > 2) ? R.layout.trans_4x2_b_1_tab : R.layout.trans_4x2_b_1;
				}
				return (tablet && rows > 2) ? R.layout.trans_4x2_b_2_tab : R.layout.trans_4x2_b_2;
			case 422:
				if (themeData.style == 1) {
					return (tablet && rows > 2) ? R.layout.trans_4x2_c_1_tab : R.layout.trans_4x2_c_1;
				}
				return (tablet && rows > 2) ? R.layout.trans_4x2_c_2_tab : R.layout.trans_4x2_c_2;
			case 423:
				if (themeData.style == 1) {
					return (tablet && rows > 2) ? R.layout.trans_4x2_d_1_tab : R.layout.trans_4x2_d_1;
				}
				return (tablet && rows > 2) ? R.layout.trans_4x2_d_2_tab : R.layout.trans_4x2_d_2;
			case 432:
				if (themeData.style == 1) {
					return (tablet && rows > 3) ? R.layout.trans_4x3_c_1_tab : R.layout.trans_4x3_c_1;
				}
				return (tablet && rows > 3) ? R.layout.trans_4x3_c_2_tab : R.layout.trans_4x3_c_2;
			case 433:
				if (themeData.style == 1) {
					return (tablet && rows > 3) ? R.layout.trans_4x3_d_1_tab : R.layout.trans_4x3_d_1;
				}
				return (tablet && rows > 3) ? R.layout.trans_4x3_d_2_tab : R.layout.trans_4x3_d_2;
			default:
				if (themeData.style == 1) {
					return (tablet && rows > 2) ? R.layout.trans_4x2_tab : R.layout.trans_4x2;
				}
				return (tablet && rows > 2) ? R.layout.trans_4x2_2_tab : R.layout.trans_4x2_2;
		}
	}
	
    /**
     * Refreshes one widget; updateFrom is only written to the log. locationIndex is resolved from
     * the widget id before the size check and drives every location, weather and time lookup
     * below.
     */
    public final void updateWidget(Context context,
            AppWidgetManager appWidgetManager, int appWidgetId, int appWidgetSize, String updateFrom) {
    	
    	final int locationIndex = AppState.getLocationIndex(appWidgetId);
    	
    	// Sizes 411 and 412 are handed to WeatherWidgetRenderer entirely and never take the lock.
    	if ((appWidgetSize == 411) || 
    			(appWidgetSize == 412)) {
			WeatherWidgetRenderer.updateWidget(context, appWidgetManager, appWidgetId, appWidgetSize);
			return;
    	}
		
    	// Held through the whole render, including updateAppWidget and the recycling of
    	// panelBitmap, so a second call starts only after the first has finished with the shared
    	// bitmap and intent.
    	synchronized (lock)  {
    		// reset language 
    		String language = AppState.AppPreferences.getString2("weatherLanguage", "");
    		// Runs first so that every string and format lookup later in this render happens after
    		// the language has been applied.
    		LocaleHelper.setLanguage(context, language);    	
    	
    		// read shadow setting
    		shadowEnabled = AppState.AppPreferences.getBoolean2("draw_widget_text_shadow", false);
    	
	        try {
	        	DebugLog.writeLog("[wpd] Updating widget, size = " + appWidgetSize + " called from " + updateFrom);
	                // With no theme loaded, nothing below runs and updateAppWidget is never
	                // called.
	                if (AppState.theme != null) {
	                    if (AppState.isTablet) {
	                        DebugLog.writeLog("[dbg] isTablet...");
	                        try {
	                        	// getAppWidgetOptions exists from API 16. Below that, a tablet is
	                        	// taken to be 4 columns by 2 rows.
	                        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	                        		AppState.columns = 4;
	                        		AppState.rows = 2;
	                        	} else {
	                                // get the number of columns and rows for current size (tablet mode only)
	                                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
	                                int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
	                                int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
	                                // Integer division turns the minimum size in dp into cells:
	                                // 294 by 160 gives 3 columns and 2 rows. If reading the
	                                // options throws, the stack trace is printed and the previous
	                                // AppState values remain.
	                                AppState.columns = width / 90;
	                                AppState.rows = height / 80;              		
	                        	}
	                        } catch (Exception e) {e.printStackTrace();};
	                    }
	                    // Local copies of the shared AppState values, passed to getLayout
	                    // together.
	                    final ThemeData themeData = AppState.theme;
	                    final boolean tablet = AppState.isTablet;
	                    final int rows = AppState.rows;
	                    final int cols = AppState.columns;

                        final int layoutId = getLayout(themeData, tablet, rows, cols, appWidgetSize);
                        
                        // A new RemoteViews is built for every update and replaces the widget's
                        // content when pushed. That is why each section below first sets its
                        // views' visibility explicitly before showing the ones it needs.
                        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);               
		                		               
		                // set panel background
		                try {
			                // Skin 999 loads its background bitmap from the app directory's
			                // back.tim, skins below 100 use a bundled resource, and any other skin
			                // is loaded from a skin file Uri.
			                if (AppState.theme.skinId == 999) {
			                    views.setImageViewResource(R.id.imgPanelBackground, R.drawable.trans);
			                	views.setImageViewBitmap(R.id.imgPanelBackground, AssetLoader.loadBitmap("back.tim"));
			                } else if (AppState.theme.skinId < 100) {
			                    views.setImageViewResource(R.id.imgPanelBackground, AppState.theme.getBackgroundRes(this.context));
			                } else {
			                	// use uri
			                	views.setImageViewUri(R.id.imgPanelBackground, DebugLog.getSkinUri(AppState.theme.skinName + "_back.png"));
			                }   
		                } catch (Exception e) {
		                	// A background failure is only logged; the rest of the widget still
		                	// renders.
		                	DebugLog.logException(e);
		                }
		                
		                // display location name					
							if (!AppState.AppPreferences.getBoolean2("displayLocationInfo", true)) {					   
								 views.setViewVisibility(R.id.txtLocation, View.GONE);
								views.setViewVisibility(R.id.txtLocationShadow, View.GONE);
							} else {
								// With no currentLocation, neither location view is touched here.
								if (AppState.currentLocation != null) {
									String location;
							        if (AppState.AppPreferences.getBoolean2("displayExtendedLocationName", false)) {
							        	DebugLog.writeLog("[wpd] Display full location...");
							        	// With abbreviateState on, an empty abbreviated name falls
							        	// back to the full name. Without
							        	// displayExtendedLocationName the short locationName is
							        	// used.
							        	if (AppState.AppPreferences.getBoolean2("abbreviateState", false)) {
											location = MyLocation.locations.getLocation(locationIndex).abbreviatedLocationName;
											if (location.equals("")) {
												location = MyLocation.locations.getLocation(locationIndex).fullLocationName;
											}
							        	} else {
							        		location = MyLocation.locations.getLocation(locationIndex).fullLocationName;
							        	}
							        } else {
							        	location = MyLocation.locations.getLocation(locationIndex).locationName;
							        }
					                // Both variants are hidden before the one matching
					                // shadowEnabled is shown with the location colour.
					                views.setViewVisibility(R.id.txtLocation, View.GONE);
									views.setViewVisibility(R.id.txtLocationShadow, View.GONE);									
									if (AppState.AppPreferences.getBoolean2("displayLocationInfo", true)) {
										if (shadowEnabled) {
											views.setViewVisibility(R.id.txtLocationShadow, View.VISIBLE);	
											views.setTextColor(R.id.txtLocationShadow, colorFor("locationColor", AppState.theme.locationColor, AppState.theme.locationColor));
											views.setTextViewText(R.id.txtLocationShadow, location);						
										} else {
											views.setViewVisibility(R.id.txtLocation, View.VISIBLE);	
											views.setTextColor(R.id.txtLocation, colorFor("locationColor", AppState.theme.locationColor, AppState.theme.locationColor));
											views.setTextViewText(R.id.txtLocation, location);							
										}
									}
								}
							}
							
							// All weather views start hidden. They are shown below only when
							// hideWeather is off and this location has weatherData, so turning
							// hideWeather on leaves all of them hidden.
							views.setViewVisibility(R.id.hiLoLayout, View.GONE);
							views.setViewVisibility(R.id.txtDegrees, View.GONE);
							views.setViewVisibility(R.id.txtHi, View.GONE);
							views.setViewVisibility(R.id.txtLo, View.GONE);
							views.setViewVisibility(R.id.txtWeatherCondition, View.GONE);
							views.setViewVisibility(R.id.txtDegreesShadow, View.GONE);
							views.setViewVisibility(R.id.txtHiShadow, View.GONE);
							views.setViewVisibility(R.id.txtLoShadow, View.GONE);
							views.setViewVisibility(R.id.txtWeatherConditionShadow, View.GONE);
							views.setViewVisibility(R.id.imgCurrentWeather, View.GONE);
							
							if (AppState.AppPreferences.getBoolean2("hideWeather", false)){
								DebugLog.writeLog("[wpd] Hide weather is true...");
							} else if (MyLocation.locations.getLocation(locationIndex).weatherData != null) {	
							 
								// Temperature and condition follow their own display preferences.
								// Hi and lo are always set visible, and their container hiLoLayout
								// follows display_hilo_panel.
								if (shadowEnabled) {	
									views.setViewVisibility(R.id.txtDegreesShadow, visibilityFor("displayTemperatureInfo"));
									views.setViewVisibility(R.id.txtWeatherConditionShadow, visibilityFor("displayWeatherConditionInfo"));
									views.setViewVisibility(R.id.txtHiShadow, View.VISIBLE);
									views.setViewVisibility(R.id.txtLoShadow, View.VISIBLE);							
								} else {
									views.setViewVisibility(R.id.txtDegrees, visibilityFor("displayTemperatureInfo"));
									views.setViewVisibility(R.id.txtWeatherCondition, visibilityFor("displayWeatherConditionInfo"));
									views.setViewVisibility(R.id.txtHi, View.VISIBLE);
									views.setViewVisibility(R.id.txtLo, View.VISIBLE);							
								}

								views.setViewVisibility(R.id.hiLoLayout,  visibilityFor("display_hilo_panel"));

								views.setViewVisibility(R.id.imgCurrentWeather, View.GONE);

								if (!AppState.AppPreferences.getBoolean2("hideWeather", false)) {																
									views.setViewVisibility(R.id.imgCurrentWeather, View.VISIBLE);
									WeatherData weatherData = MyLocation.locations.getLocation(locationIndex).weatherData;

									// The location's local calendar and today's sunrise and sunset
									// go to DaylightUtils.isNightBetween, and its result selects
									// the day or night form of the condition icon.
									Calendar localCal = getLocalCalendar(locationIndex);
									boolean night = DaylightUtils.isNightBetween(
											localCal,
											weatherData.getCurrentConditions().sunrise,
											weatherData.getCurrentConditions().sunset);								

									AssetLoader.setWeatherIcon(views, weatherData.getCurrentConditions().condition, R.id.imgCurrentWeather, night);									
								}						

								// update weather conditions
								WeatherData weatherData = MyLocation.locations.getLocation(locationIndex).weatherData;

								// night is computed again for the condition text, from the same
								// inputs as for the icon.
								Calendar localCal = getLocalCalendar(locationIndex);
								boolean night = DaylightUtils.isNightBetween(
										localCal,
										weatherData.getCurrentConditions().sunrise,
										weatherData.getCurrentConditions().sunset);

								// Colours and texts share one try. If any step throws, the
								// exception is logged and the texts keep what was set before that
								// step, which at least includes the empty strings written first.
								try {
									if (shadowEnabled) {
										views.setTextColor(R.id.txtDegreesShadow, colorFor("temperatureColor", AppState.theme.temperatureColor, AppState.theme.temperatureColor));
										views.setTextColor(R.id.txtWeatherConditionShadow, colorFor("weatherConditionColor", AppState.theme.weatherConditionColor, AppState.theme.weatherConditionColor));
										views.setTextColor(R.id.txtHiShadow, colorFor("hiColor", AppState.theme.hiLoColor, AppState.theme.hiLoColor));
										views.setTextColor(R.id.txtLoShadow, colorFor("loColor", AppState.theme.hiLoColor, AppState.theme.hiLoColor));	
									} else {
										views.setTextColor(R.id.txtDegrees, colorFor("temperatureColor", AppState.theme.temperatureColor, AppState.theme.temperatureColor));
										views.setTextColor(R.id.txtWeatherCondition, colorFor("weatherConditionColor", AppState.theme.weatherConditionColor, AppState.theme.weatherConditionColor));
										views.setTextColor(R.id.txtHi, colorFor("hiColor", AppState.theme.hiLoColor, AppState.theme.hiLoColor));
										views.setTextColor(R.id.txtLo, colorFor("loColor", AppState.theme.hiLoColor, AppState.theme.hiLoColor));										
									}
								
									// current weather conditions
									if (shadowEnabled) {
										// Texts are cleared before anything is computed, so a
										// failure further down leaves blank fields.
										views.setTextViewText(R.id.txtDegreesShadow, "");
										views.setTextViewText(R.id.txtWeatherConditionShadow, "");
										views.setTextViewText(R.id.txtHiShadow, "");
										views.setTextViewText(R.id.txtLoShadow, "");	
									} else {
										views.setTextViewText(R.id.txtDegrees, "");
										views.setTextViewText(R.id.txtWeatherCondition, "");
										views.setTextViewText(R.id.txtHi, "");
										views.setTextViewText(R.id.txtLo, "");										
									}
									
									String currentCondition;
									
								    // For the WUN provider, when the app's label at CLOUDS_SUNNY's
								    // index reads exactly "Sunny", the provider's own
								    // conditionText is shown. With any other label, and for every
								    // other provider, the text comes from
								    // WeatherUtilities.getCurrentCondition using the day or night
								    // flag.
								    if (AppRegistry.getAppInterface().getProvider() == WeatherProvider.WUN) { 
								    	if (this.context.getResources().getStringArray(R.array.weather_conditions)[WeatherCondition.CLOUDS_SUNNY.labelIndex].equals("Sunny")) {
								    		currentCondition = weatherData.getCurrentConditions().conditionText;
								    	} else {
											currentCondition = WeatherUtilities.getCurrentCondition(weatherData, night);
								    	}
								    } else {
										currentCondition = WeatherUtilities.getCurrentCondition(weatherData, night);
									}

									if (shadowEnabled) {
										views.setTextViewText(R.id.txtWeatherConditionShadow, currentCondition);
									} else {
										views.setTextViewText(R.id.txtWeatherCondition, currentCondition);										
									}
									
									boolean celsius = UnitLookup.isCelsius();
									// All three values go through convertTemperature with the same
									// unit flag, so the comparisons below compare like units.
									int hi = WeatherUtilities.convertTemperature(weatherData.getFirstDailyForecast().maxTemperature, celsius);
									int lo = WeatherUtilities.convertTemperature(weatherData.getFirstDailyForecast().minTemperature, celsius);
									int t = WeatherUtilities.convertTemperature(weatherData.getCurrentConditions().temperature, celsius);
									
									// The shown high and low are stretched to include the current
									// temperature. With hi 20, lo 10 and current 22, the widget
									// shows 22° and 10° with 22° current; with current 8 it shows
									// 20° and 8°.
									if (t > hi) {
										hi = t;
									} 
									if (t < lo) {
										lo = t;
									}
									
									if (shadowEnabled) {
										views.setTextViewText(R.id.txtHiShadow, hi + "°");
										views.setTextViewText(R.id.txtLoShadow, lo + "°");
										views.setTextViewText(R.id.txtDegreesShadow, t + "°");											
									} else {
										views.setTextViewText(R.id.txtHi, hi + "°");
										views.setTextViewText(R.id.txtLo, lo + "°");	
										views.setTextViewText(R.id.txtDegrees, t + "°");										
									}
								} catch (Exception e) {
									DebugLog.logException(e);
								}
							}
		                
		                // extra weather info
		                	if ((appWidgetSize == 421) || (appWidgetSize == 432) || (appWidgetSize == 433)) {
				                // The extra panel exists only in sizes 421, 432 and 433. It is
				                // left untouched when this location has no weatherData, and hidden
				                // when hideWeather is on.
				                if (MyLocation.locations.getLocation(locationIndex).weatherData != null) {
				                	if (AppState.AppPreferences.getBoolean2("hideWeather", false)){
					    				views.setViewVisibility(R.id.extraWeatherPanel, View.GONE);
					    			} else {
							    		views.setViewVisibility(R.id.extraWeatherPanel, View.VISIBLE);
		
							    	    // Every icon and text of the panel starts hidden. Each ew*
							    	    // preference below then turns on only its own group.
							    	    views.setViewVisibility(R.id.imgMoonPhase, View.GONE);    	    
							    	    
							    	    views.setViewVisibility(R.id.imgFeelsLike, View.GONE);
							    		views.setViewVisibility(R.id.txtFeelsLike, View.GONE);
							    		views.setViewVisibility(R.id.txtFeelsLikeShadow, View.GONE);
							    		
							    		views.setViewVisibility(R.id.imgHumidity, View.GONE);
								    	views.setViewVisibility(R.id.txtHumidity, View.GONE);
								    	views.setViewVisibility(R.id.txtHumidityShadow, View.GONE);
							    	    
							    	    views.setViewVisibility(R.id.imgWind, View.GONE);
								    	views.setViewVisibility(R.id.txtWindSpeed, View.GONE);
								    	views.setViewVisibility(R.id.txtWindSpeedShadow, View.GONE);
							    		
								    	views.setViewVisibility(R.id.imgPressureTendency, View.GONE);
								        views.setViewVisibility(R.id.txtBaroPressure, View.GONE);
								        views.setViewVisibility(R.id.txtBaroPressureShadow, View.GONE);
						        
								        views.setViewVisibility(R.id.imgChanceOfRain, View.GONE);
								        views.setViewVisibility(R.id.txtChanceOfRain, View.GONE);
								        views.setViewVisibility(R.id.txtChanceOfRainShadow, View.GONE);	
								        
								        views.setViewVisibility(R.id.imgDewPoint, View.GONE);
								        views.setViewVisibility(R.id.txtDewPoint, View.GONE);
								        views.setViewVisibility(R.id.txtDewPointShadow, View.GONE);	
							    	    
							    	    if(AppState.AppPreferences.getBoolean2("ewDisplayMoonPhase", true)) {
								    		views.setViewVisibility(R.id.imgMoonPhase, View.VISIBLE);		    		
			
								            // The date is taken in the location's time zone rather
								            // than the device's, so the moon image follows the
								            // location's calendar day.
								            Calendar c = TimeZoneHelper.calendarForTimeZone(MyLocation.locations.getLocation(locationIndex).timeZone);        
								            int GYr = c.get(Calendar.YEAR);
								            int GMn = c.get(Calendar.MONTH) + 1;
								            int GDy = c.get(Calendar.DAY_OF_MONTH);
							            	
								            /* calculate moon phase */
								            double AG, IP, DJ, G, C;
								            // (12 - GMn) / 10 is integer division: 1 for months 1
								            // and 2 and 0 for months 3 to 12. Those two months
								            // therefore count toward the previous year, and the
								            // month index is shifted by 9 modulo 12, so month 3
								            // becomes 0 and month 1 becomes 10.
								            AG = GYr - Math.floor((12 - GMn) / 10);
								            GMn = GMn + 9;
								            if (GMn >= 12) {
								                GMn = GMn - 12;
								            }
								            double tmp1 = Math.floor(AG);
								            tmp1 = 4712 + tmp1;
								            tmp1 = Math.floor(365.25 * tmp1);
		            
								            double tmp2 = Math.floor(0.5 + (GMn * 30.6));
		
								            G = Math.floor(AG / 100) + 49;
								            G = Math.floor(G * 0.75) - 38;

								            // DJ is a day count built from the year, month and day
								            // terms. It is reduced by the century correction G
								            // only when above 2299160.
								            DJ = tmp1 + tmp2 + GDy + 59;
								            if (DJ > 2299160) {
								                DJ = DJ - G;
								            }
		
								            // IP counts periods of 29.530588853 days from the
								            // fixed value 2451550.1; only its fractional part is
								            // used below.
								            IP = (DJ - 2451550.1) / 29.530588853;
		
								            tmp2 = Math.floor(IP);
								            IP = IP - tmp2;
								            // tmp2 becomes the whole day within the current
								            // period, 0 to 29. Example: DJ 8774.9 above the fixed
								            // value gives IP about 297.146, fraction 0.146, and
								            // floor(0.146 × 29.53) = 4, so offset 4 is drawn.
								            tmp2 = Math.floor(IP * 29.530588853);
								            if (IP<0)
								                IP = IP + 1;						            
		            
								            /* draw moon */
								            tmp2 =tmp2%30;				                
								    	    // The day index, R.drawable.ic_moon_00 and the
								    	    // location's latitude go to MoonUtils.applyOffset,
								    	    // whose result is the drawable shown.
								    	    views.setImageViewResource(R.id.imgMoonPhase, 
						    	    			MoonUtils.applyOffset(R.drawable.ic_moon_00, (int)tmp2, MyLocation.locations.getLocation(locationIndex).latitude));
							    		}						    	    
			
						    	    	// current holds the current conditions read by every field
						    	    	// below; celsius is read once and shared by feels-like and
						    	    	// dew point.
						    	    	WeatherData weatherData = MyLocation.locations.getLocation(locationIndex).weatherData;
						    	    	
						    	    	CurrentConditions current = weatherData.getCurrentConditions();
				                
										boolean celsius = UnitLookup.isCelsius();
						    	    	if(AppState.AppPreferences.getBoolean2("ewDisplayFeelsLike", true)) {
						    	    		views.setViewVisibility(R.id.imgFeelsLike, View.VISIBLE);				    	    		
						    	    		views.setImageViewResource(R.id.imgFeelsLike, 2130837694 + AppState.theme.iconSet);
						    	    		if (shadowEnabled) {
						    	    			views.setViewVisibility(R.id.txtFeelsLikeShadow, View.VISIBLE);
						    	    			views.setTextColor(R.id.txtFeelsLikeShadow,  colorFor("feelsLikeColor", AppState.theme.feelsLikeColor, AppState.theme.feelsLikeColor));
						    	    			views.setTextViewText(R.id.txtFeelsLikeShadow, WeatherUtilities.formatTempWithUnit(current.feelsLike, celsius));
						    	    		} else {
							    	    		views.setViewVisibility(R.id.txtFeelsLike, View.VISIBLE);
							    	    		views.setTextColor(R.id.txtFeelsLike,  colorFor("feelsLikeColor", AppState.theme.feelsLikeColor, AppState.theme.feelsLikeColor));
							    	    		views.setTextViewText(R.id.txtFeelsLike, WeatherUtilities.formatTempWithUnit(current.feelsLike, celsius));
						    	    		}
						    	    	}
						    	    
						    	    	if(AppState.AppPreferences.getBoolean2("ewDisplayHumidity", true)) {
						    	    		views.setViewVisibility(R.id.imgHumidity, View.VISIBLE);
						    	    		views.setImageViewResource(R.id.imgHumidity, 2130837702 + AppState.theme.iconSet);
				 
						    	    		if (shadowEnabled) {
						    	    			views.setViewVisibility(R.id.txtHumidityShadow, View.VISIBLE);
						    	    			views.setTextColor(R.id.txtHumidityShadow,  colorFor("humidityColor", AppState.theme.humidityColor, AppState.theme.humidityColor));
						    	    			views.setTextViewText(R.id.txtHumidityShadow, current.humidity + "%");
						    	    		} else {
							    	    		views.setViewVisibility(R.id.txtHumidity, View.VISIBLE);
							    	    		views.setTextColor(R.id.txtHumidity,  colorFor("humidityColor", AppState.theme.humidityColor, AppState.theme.humidityColor));
							    	    		views.setTextViewText(R.id.txtHumidity, current.humidity + "%");
						    	    		}
						    	    	}
								    	   
						    	    	if(AppState.AppPreferences.getBoolean2("ewDisplayWind", true)) {
						    	    		views.setViewVisibility(R.id.imgWind, View.VISIBLE);	
		
						    	    		// value stays empty if formatting throws, so the wind
						    	    		// text is blank while the direction icon is still set
						    	    		// below.
						    	    		String value = "";
						    	    		try {
						    	    			value = WeatherUtilities.formatWind(
								    					current.windSpeed,
														UnitLookup.parseSpeedUnit(AppState.getSettings("updater").getSpeedUnit()), false);	
						    	    		} catch (Exception e) {
						    	    			e.printStackTrace();
						    	    		}
	
											try {
												// windDegrees is a string. A value whose integer
												// part is not 0 gets a direction icon from
												// WindDirectionIcon. A value that truncates to 0,
												// such as "0" or "0.7", gets the fixed icon. Text
												// that does not parse goes to WindDirectionIcon
												// unchanged.
												if ((int)Double.parseDouble(current.windDegrees) != 0) {
													views.setImageViewResource(R.id.imgWind, WindDirectionIcon.getWindIcon(current.windDegrees) + AppState.theme.iconSet);
												} else {
													views.setImageViewResource(R.id.imgWind, 2130837936 + AppState.theme.iconSet);
												}
											} catch (NumberFormatException e) {
												views.setImageViewResource(R.id.imgWind, WindDirectionIcon.getWindIcon(current.windDegrees) + AppState.theme.iconSet);
											}
											
											if (shadowEnabled) {
												views.setViewVisibility(R.id.txtWindSpeedShadow, View.VISIBLE);
												views.setTextColor(R.id.txtWindSpeedShadow,  colorFor("windSpeedColor", AppState.theme.windSpeedColor, AppState.theme.windSpeedColor));
												views.setTextViewText(R.id.txtWindSpeedShadow, value);
											} else {
									        	views.setViewVisibility(R.id.txtWindSpeed, View.VISIBLE);	
									        	views.setTextColor(R.id.txtWindSpeed,  colorFor("windSpeedColor", AppState.theme.windSpeedColor, AppState.theme.windSpeedColor));
									        	views.setTextViewText(R.id.txtWindSpeed, value);
											}
							    	    }
			
							    	    if(AppState.AppPreferences.getBoolean2("ewDisplayPressure", true)) {		    	    	
								        	views.setViewVisibility(R.id.imgPressureTendency, View.VISIBLE);	
				    	    		
				    	    			// The hour of day in the location's time and that
				    	    			// location's forecasts go to getPressureTrend. A result of
				    	    			// -1 or 1 picks its own icon, and any other value picks
				    	    			// the third.
				    	    			int hr = getLocalCalendar(locationIndex).get(Calendar.HOUR_OF_DAY); 
								    	int trend = WeatherUtilities.getPressureTrend(AppState.getForecasts(locationIndex), hr);
								    	int iconId;	    	
								    	switch (trend) {
									    	case -1:
									    		iconId = 2130837762 + AppState.theme.iconSet;
									    		break;
									    	case 1:
									    		iconId = 2130837767 + AppState.theme.iconSet;
									    		break;
									    	default:
									    		iconId = 2130837773 + AppState.theme.iconSet;
									    		break;
								    	}	    	    	
								    	views.setImageViewResource(R.id.imgPressureTendency, iconId);
		
						    	    	if (shadowEnabled) {
						    	    		views.setViewVisibility(R.id.txtBaroPressureShadow, View.VISIBLE);
						    	    		views.setTextColor(R.id.txtBaroPressureShadow,  colorFor("baroPressureColor", AppState.theme.baroPressureColor, AppState.theme.baroPressureColor));
						    	    		views.setTextViewText(R.id.txtBaroPressureShadow, WeatherUtilities.formatPressure(current.pressure, UnitLookup.parsePressureUnit(AppState.getSettings("updater").getPressureUnit())));	 	    		
						    	    	} else {
											views.setViewVisibility(R.id.txtBaroPressure, View.VISIBLE);	
											views.setTextColor(R.id.txtBaroPressure,  colorFor("baroPressureColor", AppState.theme.baroPressureColor, AppState.theme.baroPressureColor));
											views.setTextViewText(R.id.txtBaroPressure, WeatherUtilities.formatPressure(current.pressure, UnitLookup.parsePressureUnit(AppState.getSettings("updater").getPressureUnit())));	
						    	    	}
							    	    }
			
							    	    if(AppState.AppPreferences.getBoolean2("ewDisplayChanceOfRain", false)) {
								        	views.setViewVisibility(R.id.imgChanceOfRain, View.VISIBLE);
								    		views.setImageViewResource(R.id.imgChanceOfRain, 2130837748 + AppState.theme.iconSet);
				 
				    	    	    	String chance = "";
				    	    	    	// WUN shows the current precipitation chance as a
				    	    	    	// percentage. FORECA shows the chance of the hour entry of
				    	    	    	// day 0 found by findHourIndex for this location. Every
				    	    	    	// other provider shows the formatted precipitation amount
				    	    	    	// in the configured distance unit instead of a percentage.
				    	    	    	if (AppState.getSettings("").getProvider() == WeatherProvider.WUN) {
				    	    	    		chance = current.precipitationChance + "%";
				    	    			} else if (AppState.getSettings("").getProvider() == WeatherProvider.FORECA) {
				    	    				int hIndex = WeatherUtilities.findHourIndex(weatherData, locationIndex);
				    	    				chance = weatherData.getDay(0).getHour(hIndex).precipitationChance + "%";
				    	    			} else {
				    	    				chance = WeatherUtilities.formatPrecipitation(current.precipitationAmount, 
				    	    						UnitLookup.parsePrecipUnit(AppState.getSettings("").getDistanceUnitName())).toString();
				    	    			}
				    	    			if (shadowEnabled) {
				    	    				views.setViewVisibility(R.id.txtChanceOfRainShadow, View.VISIBLE);
							    	    	views.setTextColor(R.id.txtChanceOfRainShadow,  colorFor("chanceOfRainColor", AppState.theme.chanceOfRainColor, AppState.theme.chanceOfRainColor));
							    	    	views.setTextViewText(R.id.txtChanceOfRainShadow, chance);
				    	    			} else {
											views.setViewVisibility(R.id.txtChanceOfRain, View.VISIBLE);
							    	    	views.setTextColor(R.id.txtChanceOfRain,  colorFor("chanceOfRainColor", AppState.theme.chanceOfRainColor, AppState.theme.chanceOfRainColor));
							    	    	views.setTextViewText(R.id.txtChanceOfRain, chance);				    	    				
				    	    			}		    	    	    	
							    	}
			
							    	if(AppState.AppPreferences.getBoolean2("ewDisplayDewPoint", false)) {
							    		views.setViewVisibility(R.id.imgDewPoint, View.VISIBLE);
							    		views.setImageViewResource(R.id.imgDewPoint, 2130837685 + AppState.theme.iconSet);
							    		
				    	    			if (shadowEnabled) {
				    	    				views.setViewVisibility(R.id.txtDewPointShadow, View.VISIBLE);
						    	    		views.setTextColor(R.id.txtDewPointShadow,  colorFor("dewPointColor", AppState.theme.dewPointColor, AppState.theme.dewPointColor));
						    	    		views.setTextViewText(R.id.txtDewPointShadow, WeatherUtilities.formatTempWithUnit(current.dewPoint, celsius));
				    	    			} else {
											views.setViewVisibility(R.id.txtDewPoint, View.VISIBLE);
						    	    		views.setTextColor(R.id.txtDewPoint,  colorFor("dewPointColor", AppState.theme.dewPointColor, AppState.theme.dewPointColor));
						    	    		views.setTextViewText(R.id.txtDewPoint, WeatherUtilities.formatTempWithUnit(current.dewPoint, celsius));
				    	    			}
							    	}
					    		}
				                }
		                	}
			            
				        // update forecast info for certain layouts
						if ((appWidgetSize == 422) || (appWidgetSize == 432)) {
							// For sizes 422 and 432, hourly views are shown only when the forecast
							// type is not the default. Sizes 423 and 433 do the opposite, so the
							// same forecastStyle gives the other panel on each pair.
							if (AppState.forecastStyle != ForecastStyle.forecast_default) {
								views.setViewVisibility(R.id.fcLayoutDailyForecast, View.GONE);
								views.setViewVisibility(R.id.fcLayoutHourlyForecast, View.VISIBLE);
								HourlyForecastViews.updateForecastViews(context, locationIndex, views, 
										appWidgetSize, shadowEnabled);
							} else {
									views.setViewVisibility(R.id.fcLayoutDailyForecast, View.VISIBLE);
									views.setViewVisibility(R.id.fcLayoutHourlyForecast, View.GONE);
									DailyForecastViews.updateForecastViews(context, views, locationIndex, appWidgetSize, 
											shadowEnabled);
							}
						} else if ((appWidgetSize == 423) || (appWidgetSize == 433)) {
							if (AppState.forecastStyle == ForecastStyle.forecast_default) {
								views.setViewVisibility(R.id.fcLayoutDailyForecast, View.GONE);
								views.setViewVisibility(R.id.fcLayoutHourlyForecast, View.VISIBLE);
								HourlyForecastViews.updateForecastViews(context, locationIndex, 
										views, appWidgetSize, shadowEnabled);
							} else {
									views.setViewVisibility(R.id.fcLayoutDailyForecast, View.VISIBLE);
									views.setViewVisibility(R.id.fcLayoutHourlyForecast, View.GONE);
									DailyForecastViews.updateForecastViews(context, views, locationIndex, appWidgetSize, 
											shadowEnabled);
							}
						}		                

				        // battery info panel
				        	if (!AppState.AppPreferences.getBoolean2("display_battery_info_panel", false)) {				        		
				        		views.setViewVisibility(R.id.batteryPanel, View.GONE);
				        	} else {
				        		// readBattery refreshes the monitor before batteryLevel is read.
				        		getBatteryMonitor().readBattery(this.context.getApplicationContext());				
				        		views.setViewVisibility(R.id.batteryPanel, View.VISIBLE);
				        		int batteryLevel = getBatteryMonitor().batteryLevel;
				        		// A level at or below the threshold, 30 unless set, uses the
				        		// low-battery drawable series. A level of exactly 30 is therefore
				        		// shown as low.
				        		int lowBattery = AppState.AppPreferences.getInt2("battery_level_low", 30);
				        		int resId;
				        		// iconSet 1 selects the second series of battery drawables; 0 and
				        		// any other value use the first.
				        		switch (AppState.theme.iconSet) {
				        			case 1:
				        				resId = (batteryLevel<=lowBattery) ? R.drawable.ic_battery_low_1_010 : R.drawable.ic_battery_1_010;
				        				break;
				        			case 0:	        			
				        			default:
				        				resId = (batteryLevel<=lowBattery) ? R.drawable.ic_battery_low_0_010 : R.drawable.ic_battery_0_010;
				        				break;
				        		}
				        		// The series' first id is stepped by level/10 - 1, with levels
				        		// under 10 kept at step 0. Level 57 gives step 4, level 100 gives
				        		// step 9, and levels 5 and 15 both give step 0. The drawables of a
				        		// series must therefore have consecutive ids.
				        		int id = resId + ((batteryLevel <10) ? 0 : (batteryLevel/10 - 1));
				        		if (id<0) id =0;
				        		views.setImageViewResource(R.id.imgBatteryLevel, id);
			
				        		views.setViewVisibility(R.id.txtBatteryLevel, View.GONE);
				        		views.setViewVisibility(R.id.txtBatteryLevelShadow, View.GONE);
				        		if (shadowEnabled) {	
				        			views.setViewVisibility(R.id.txtBatteryLevelShadow, View.VISIBLE);	
				        			views.setTextColor(R.id.txtBatteryLevelShadow,  colorFor("batteryLevelColor", AppState.theme.batteryLevelColor, AppState.theme.batteryLevelColor));
				        			views.setTextViewText(R.id.txtBatteryLevelShadow, getBatteryMonitor().batteryLevel + "%");	
				        		} else {
				        			views.setViewVisibility(R.id.txtBatteryLevel, View.VISIBLE);	
				        			views.setTextColor(R.id.txtBatteryLevel,  colorFor("batteryLevelColor", AppState.theme.batteryLevelColor, AppState.theme.batteryLevelColor));
				        			views.setTextViewText(R.id.txtBatteryLevel, getBatteryMonitor().batteryLevel + "%");
				        		}        	        						
				        	}
			
				        // create click intents for widget panels
					        setClickIntent(this.context, appWidgetId, appWidgetSize, views, R.id.txtNextEvent, "com.minolor.forecastweather.NEXT_EVENT_CLICKED");
					        // Plain and Shadow variants of the same field get the same action,
					        // since only one of them is visible at a time.
					        setClickIntent(this.context, appWidgetId, appWidgetSize, views, R.id.txtNextEventShadow, "com.minolor.forecastweather.NEXT_EVENT_CLICKED");
					    
					        setClickIntent(this.context, appWidgetId, appWidgetSize, views, R.id.txtNextEventTime, "com.minolor.forecastweather.NEXT_EVENT_CLICKED");
					        setClickIntent(this.context, appWidgetId, appWidgetSize, views, R.id.txtNextEventTimeShadow, "com.minolor.forecastweather.NEXT_EVENT_CLICKED");
			
					        // Hour and minute hotspots send separate actions so the receiver can
					        // tell which half of the clock was tapped.
					        setClickIntent(this.context, appWidgetId, appWidgetSize, views, R.id.imgHourHotspot, "com.minolor.forecastweather.HOURS_CLICKED");
					        setClickIntent(this.context, appWidgetId, appWidgetSize, views, R.id.imgMinutesHotspot, "com.minolor.forecastweather.MINUTES_CLICKED");
					    
					        setClickIntent(this.context, appWidgetId, appWidgetSize, views, R.id.txtDate, "com.minolor.forecastweather.DATE_CLICKED");
					        setClickIntent(this.context, appWidgetId, appWidgetSize, views, R.id.txtDateShadow, "com.minolor.forecastweather.DATE_CLICKED");
					    
					        setClickIntent(this.context, appWidgetId, appWidgetSize, views, R.id.txtLocation, "com.minolor.forecastweather.LOCATION_CLICKED");
					        setClickIntent(this.context, appWidgetId, appWidgetSize, views, R.id.txtLocationShadow, "com.minolor.forecastweather.LOCATION_CLICKED");
					    
					        setClickIntent(this.context, appWidgetId, appWidgetSize, views, R.id.batteryHotspot, "com.minolor.forecastweather.BATTERY_INFO");
					    
					        // imgWifi gets a click only in the sizes that show the system info
					        // panel, the same sizes updateConnectivity fills.
					        if ((appWidgetSize != 41) && (appWidgetSize != 422) && (appWidgetSize != 423)) {
					    	    setClickIntent(this.context, appWidgetId, appWidgetSize, views, R.id.imgWifi, "com.minolor.forecastweather.WIFI_INFO");
					        }
					    
					        if ((appWidgetSize == 421) || (appWidgetSize == 432) || (appWidgetSize == 433)) {
					    	    setClickIntent(this.context, appWidgetId, appWidgetSize, views, R.id.imgMoonPhase, "com.minolor.forecastweather.WIDGET_MOON_FORECAST_CLICKED");
					    	}
						
							// The forecast and toggle clicks are registered for the four sizes
							// that carry the daily and hourly forecast panels.
							if ((appWidgetSize == 422) || (appWidgetSize == 423) || (appWidgetSize == 432) || (appWidgetSize == 433)) {
					    	    setClickIntent(this.context, appWidgetId, appWidgetSize, views, R.id.fcLayoutDailyForecast, "com.minolor.forecastweather.WIDGET_DAILY_FORECAST_CLICKED");
					    	    setClickIntent(this.context, appWidgetId, appWidgetSize, views, R.id.fcLayoutHourlyForecast, "com.minolor.forecastweather.WIDGET_HOURLY_FORECAST_CLICKED");
					        }
						
							if ((appWidgetSize == 422) || (appWidgetSize == 423) || (appWidgetSize == 432) || (appWidgetSize == 433)) {
					    	    setClickIntent(this.context, appWidgetId, appWidgetSize, views, R.id.dailyHourlyHotspot, "com.minolor.forecastweather.TOGGLE_WIDGET_FORECAST_CLICKED");
					        }
						
					        setClickIntent(this.context, appWidgetId, appWidgetSize, views, R.id.txtLocation, "com.minolor.forecastweather.LOCATION_CHANGE_HOTSPOT_CLICKED");
					        setClickIntent(this.context, appWidgetId, appWidgetSize, views, R.id.txtLocationShadow, "com.minolor.forecastweather.LOCATION_CHANGE_HOTSPOT_CLICKED");
					    
					        setClickIntent(this.context, appWidgetId, appWidgetSize, views, R.id.txtDegrees, "com.minolor.forecastweather.TEMPERATURE_CLICKED");
					        setClickIntent(this.context, appWidgetId, appWidgetSize, views, R.id.txtDegreesShadow, "com.minolor.forecastweather.TEMPERATURE_CLICKED");
				    	    setClickIntent(this.context, appWidgetId, appWidgetSize, views, R.id.imgCurrentWeather, "com.minolor.forecastweather.WEATHER_FORECAST");
					        setClickIntent(this.context, appWidgetId, appWidgetSize, views, R.id.imgCurrentWeatherHotspot, "com.minolor.forecastweather.WEATHER_FORECAST");
			
					        // update last weather update date/time
					        views.setViewVisibility(R.id.txtLastUpdate, View.GONE);
					        views.setViewVisibility(R.id.txtLastUpdateShadow, View.GONE);
					    
							if (shadowEnabled) {	
								// At most the variant matching shadowEnabled becomes visible, and
								// only when displayWeatherUpdateTimeOnWidget is on.
								views.setViewVisibility(R.id.txtLastUpdateShadow, visibilityFor("displayWeatherUpdateTimeOnWidget"));
							} else {
								views.setViewVisibility(R.id.txtLastUpdate, visibilityFor("displayWeatherUpdateTimeOnWidget"));
							}
					    
				        try {
							if (shadowEnabled) {
					        	views.setTextColor(R.id.txtLastUpdateShadow,  colorFor("weatherConditionColor", AppState.theme.weatherConditionColor, AppState.theme.weatherConditionColor));	        	
							} else {
								views.setTextColor(R.id.txtLastUpdate,  colorFor("weatherConditionColor", AppState.theme.weatherConditionColor, AppState.theme.weatherConditionColor));	        	
							}
					 	    	
							if (shadowEnabled) {	
					 	    	views.setTextViewText(R.id.txtLastUpdateShadow, "");				 	    
							} else {
								views.setTextViewText(R.id.txtLastUpdate, "");									
							}
					        // The text is the time since the weather data's last update, in
					        // parentheses. If this location has no weatherData, the call throws,
					        // the exception is logged and the empty text written above remains.
					        if (AppState.AppPreferences.getBoolean2("displayWeatherUpdateTimeOnWidget", false)) {
					        	WeatherData weatherData = MyLocation.locations.getLocation(locationIndex).weatherData;
								if (shadowEnabled) {	
					        		views.setTextViewText(R.id.txtLastUpdateShadow, "(" + DebugLog.formatTimeSince(this.context, weatherData.getLastUpdate().getTimeInMillis()) + ")");
								} else {
									views.setTextViewText(R.id.txtLastUpdate, "(" + DebugLog.formatTimeSince(this.context, weatherData.getLastUpdate().getTimeInMillis()) + ")");	        			
								}
					        }	            
				        } catch (Exception e) {
				        	DebugLog.logException(e); 
				        }
						
				        // set time
				        try {
							// The clock shows the same local or location time that
							// getLocalCalendar gives the weather section.
							Calendar c = getLocalCalendar(locationIndex);
		
							// Calendar.HOUR runs from 0 to 11 and the AM_PM field tells the halves
							// apart.
							int hour = c.get(Calendar.HOUR);
							int minute = c.get(Calendar.MINUTE);
				            boolean hour24 = AppState.AppPreferences.getBoolean2("display24HourTime", false);
						    if (hour24) {
						    	// In 24-hour mode a PM hour gains 12: 3:07 PM gives HOUR 3 and is
						    	// shown as 15:07, while AM hours stay 0 to 11.
						    	if (c.get(Calendar.AM_PM) == Calendar.PM) {
						    		if (hour != 24) {
						    			hour = hour + 12;
						    		}
						    	}
						        if (hour == 24) {
						        	hour = 12;
						        }						        
						    } else {
						    	// In 12-hour mode HOUR 0 is shown as 12, for both midnight and
						    	// noon.
						    	if (hour == 0) {
				    				hour = 12;
				    			}
						    }
						    boolean zeroPadded = AppState.AppPreferences.getBoolean2("zeroPadHour", true);

				            int timeColor = colorFor("timeColor", AppState.theme.timeColor, AppState.theme.timeColor);

				            int strokeColor = -1;
				            // Skin 999 always takes the theme's stroke colour; other skins go
				            // through colorFor, so the user's colour can apply.
				            if (AppState.theme.skinId == 999) {
				            	strokeColor = AppState.theme.timeStrokeColor;
				            } else {
				            	strokeColor = colorFor("timeStrokeColor", AppState.theme.timeStrokeColor, AppState.theme.timeStrokeColor);
				            }
				            
				            // the time is drawn as text into a bitmap shown by an ImageView
				            String timeString = ""; 
				            
				            String hourText = ((zeroPadded) ? DebugLog.formatTwoDigits(hour) : String.valueOf(hour));
				            timeString = hourText + ":" + DebugLog.formatTwoDigits(minute);
		
				            // cl depends only on the widget size and sets the bitmap's height in
				            // dp.
				            int cl = ThemeUtils.getPreviewTextSize(appWidgetSize);
		
				            int fontSize;
				            // The font name is compared in lower case. That font is drawn 10
				            // points below the theme size.
				            if (AppState.theme.fontName.toLowerCase().equals("shortstack_regular.ttf")) {
				    			fontSize = AppState.theme.fontSize - 10;
				    		} else {
				    			fontSize = AppState.theme.fontSize;
				    		}
		
				            // Sizes are scaled to pixels with the display density. With fontSize
				            // 60 and density 2, the text is (60 + 4) × 2 = 128 px, sx is 50 px and
				            // tx is 500 px.
				            int fontSizePixels = (int)((fontSize + 4) * getDensity());
		
				            int sx = (int)(25 * getDensity());
				            int tx = (int)(250 * getDensity());
				            int ty = (int)(cl * getDensity());
				            // vertical text position
				            int y = ty / 2 + fontSizePixels / 2;

				            // reuse the bitmap, or create it if there is none
				            try {
				            	// Calling eraseColor on a null panelBitmap throws
				            	// NullPointerException, which falls into the catch and creates the
				            	// bitmap. An existing bitmap is cleared to transparent instead.
				            	panelBitmap.eraseColor(Color.TRANSPARENT);
				            } catch (Exception e) {
				            	// The bitmap's size is fixed here from tx and ty, before tx is
				            	// reassigned to a text width below.
				            	panelBitmap = Bitmap.createBitmap(tx, ty, Bitmap.Config.ARGB_8888);
				            }		            
				          				            	
				            int textStart = 0;
				            boolean displayAmPm = AppState.AppPreferences.getBoolean2("displayAmPm", false);
				            
		            		Align align;
		            		boolean isThinFont = AppState.theme.isRobotoThin();
		            		// Left alignment is used except for style 2 and the trans_lock_4x2_2
		            		// layout. In that case tx becomes the measured width of the whole time
		            		// text plus 10 px, which is where AM/PM is drawn later.
		            		if ((AppState.theme.style != 2) && (layoutId != R.layout.trans_lock_4x2_2)) {		            				            		
		            			align = Align.LEFT;
		            			// AM/PM goes right after the time
			            		if (isThinFont) 
			            			tx = AssetLoader.measureText(this.context, "roboto-thin.ttf", fontSizePixels, timeString) + 10;
			            		else
			            			tx = AssetLoader.measureText(this.context, AppState.theme.fontName, fontSizePixels, timeString) + 10;
		            		} else {
		            			align = Align.RIGHT;
		            			// With right alignment the time ends at the bitmap's right edge,
		            			// unless AM/PM is shown in 12-hour mode. Then it ends sx + 15 px
		            			// earlier, at 500 - 50 - 15 = 435 px for density 2, leaving room
		            			// for AM/PM.
		            			if (hour24 || (!hour24 && !displayAmPm)) {
		            				textStart = tx;
		            			} else {
		            				textStart = tx - sx - 15;
		            			}
		            		}

				      		boolean showStroke = AppState.AppPreferences.getBoolean2("draw_time_stroke", false);
				      		boolean hasShadow = AppState.AppPreferences.getBoolean2("draw_time_shadow", false);
		            		
				    		int viewId = R.id.imgTime;
				    		
		        	    	views.setViewVisibility(R.id.imgTime, View.VISIBLE);
		        	    	views.setViewVisibility(R.id.imgTimeLarge, View.GONE);
				    		// Size 41 uses the large time view only while displayNextEvent is off.
				    		// Skins 11 to 15, 18 and 27 always use it in other sizes, and
				    		// everything else uses imgTime.
				    		if (appWidgetSize == 41) {
				    			if (!AppState.AppPreferences.getBoolean2("displayNextEvent", false)) {
			            		    viewId = R.id.imgTimeLarge;
			                	    views.setViewVisibility(R.id.imgTime, View.GONE);
			                	    views.setViewVisibility(R.id.imgTimeLarge, View.VISIBLE);				    				
				    			}
				    		} else if ((AppState.theme.skinId >= 11) && (AppState.theme.skinId <= 15)) {
		            		    viewId = R.id.imgTimeLarge;
		                	    views.setViewVisibility(R.id.imgTime, View.GONE);
		                	    views.setViewVisibility(R.id.imgTimeLarge, View.VISIBLE);				    			
				    		} else {
				    			if (AppState.theme.skinId == 18) {
			            		    viewId = R.id.imgTimeLarge;
			                	    views.setViewVisibility(R.id.imgTime, View.GONE);
			                	    views.setViewVisibility(R.id.imgTimeLarge, View.VISIBLE);	
				    			} else if (AppState.theme.skinId == 27) {
			            		    viewId = R.id.imgTimeLarge;
			                	    views.setViewVisibility(R.id.imgTime, View.GONE);
			                	    views.setViewVisibility(R.id.imgTimeLarge, View.VISIBLE);				    				
				    			}		
				    		}

		            		// With the thin font, the hour is drawn in roboto-regular and ":mm" in
		            		// roboto-thin as two pieces. For left alignment the minutes start
		            		// after the measured hour. For right alignment the hour ends where the
		            		// measured ":mm" begins.
		            		if (isThinFont) {		            		
		            			AssetLoader.drawText(views, viewId, this.context, panelBitmap, hourText, 
			            				(align == Align.LEFT) ? textStart : textStart - AssetLoader.measureText(this.context, "roboto-thin.ttf", fontSizePixels, ":" + DebugLog.formatTwoDigits(minute)), 
			            			y, "roboto-regular.ttf", fontSizePixels, timeColor, align, hasShadow, 4, 3, 3, contrastColor(timeColor), 
			            			showStroke, strokeColor);
		            			
		            			AssetLoader.drawText(views, viewId, this.context, panelBitmap, ":" + DebugLog.formatTwoDigits(minute), 
			            				(align == Align.LEFT) ?  textStart + AssetLoader.measureText(this.context, "roboto-regular.ttf", fontSizePixels, hourText) : textStart, 
			            			y, "roboto-thin.ttf", fontSizePixels, timeColor, align, hasShadow, 4, 3, 3, contrastColor(timeColor), 
			            			showStroke, strokeColor);
		            		} else {
			            		AssetLoader.drawText(views, viewId, this.context, panelBitmap, timeString, textStart,
				            			y, AppState.theme.fontName, fontSizePixels, timeColor, align, hasShadow, 4, 3, 3, contrastColor(timeColor), 
				            			showStroke, strokeColor);
		            		}
		            		
		            		// AM/PM is drawn only in 12-hour mode with displayAmPm on, at one
		            		// fifth of the clock's size.
		            		if (!hour24) {
		            			if (displayAmPm) {
					            	// draw AM/PM
				            		int sz = fontSizePixels / 5;
		
				            		int type = c.get(Calendar.AM_PM);
		
		                            int amPmColor = colorFor("amPmColor", AppState.theme.amPmColor, AppState.theme.amPmColor);
				            		
		            				if (isThinFont) 
		            					AssetLoader.measureText(this.context, "roboto-regular.ttf", sz, timeString);
		            				else 
		            					AssetLoader.measureText(this.context, AppState.theme.fontName, sz, timeString);
				            		// x is tx: just past the measured time for left alignment, or
				            		// the bitmap's right edge for right alignment. It is drawn 1
				            		// px above the time's baseline with smaller shadow offsets.
				            		AssetLoader.drawText(views, viewId, this.context, panelBitmap, (type == Calendar.AM ? "AM" : "PM"), tx, y - 1, 
				            				(isThinFont) ? "roboto-regular.ttf" : AppState.theme.fontName, sz, amPmColor, align, hasShadow, 2, 2, 2, 
				            				contrastColor(timeColor), showStroke, strokeColor);
		            			}
		            		}

				        } catch (Exception e) {
				        	DebugLog.logException(e); 
				        }
					    
				        // set date text
					        if (!AppState.AppPreferences.getBoolean2("displayDateInfo", true)) {
								views.setViewVisibility(R.id.dateLayout, View.GONE);
					        } else {
					        	views.setViewVisibility(R.id.dateLayout, View.VISIBLE);
		
					        	Calendar c = getLocalCalendar(locationIndex);
		
					        	// cw holds the same instant in the default zone with the default
					        	// locale's week rules, so the week number follows those rather
					        	// than the zone of c.
					        	Calendar cw = Calendar.getInstance(Locale.getDefault());
					        	cw.setTimeInMillis(c.getTimeInMillis());
					        	int weekNumber = cw.get(Calendar.WEEK_OF_YEAR);
				            
					        	String nowDate = "";			            
		
					            int dateColor = colorFor("dateColor", AppState.theme.dateColor, AppState.theme.dateColor);
					            views.setViewVisibility(R.id.txtDate, View.GONE);
					            views.setViewVisibility(R.id.txtDateShadow, View.GONE);				    	
					            if (shadowEnabled) {
					            	views.setViewVisibility(R.id.txtDateShadow, View.VISIBLE);
					            	views.setTextColor(R.id.txtDateShadow, dateColor);	            	
					            	// The pattern comes from widget_date_format; the default gives
					            	// text such as "Monday, January 15".
					            	nowDate = DateFormat.format(AppState.AppPreferences.getString2("widget_date_format", "EEEE, MMMM dd"), c).toString();	            	
							    	views.setTextViewText(R.id.txtDateShadow, nowDate);
					            } else {
					            	views.setViewVisibility(R.id.txtDate, View.VISIBLE);
					            	views.setTextColor(R.id.txtDate, dateColor);	            	
					            	nowDate = DateFormat.format(AppState.AppPreferences.getString2("widget_date_format", "EEEE, MMMM dd"), c).toString();	          				            	
							    	views.setTextViewText(R.id.txtDate, nowDate);
					            }
				            
					            // set week number
					            views.setViewVisibility(R.id.txtWeekNumber, View.GONE);
					            views.setViewVisibility(R.id.txtWeekNumberShadow, View.GONE);
					            if (AppState.AppPreferences.getBoolean2("displayWeekNumber", false)) {
					            	if (shadowEnabled) {	
					            		views.setTextColor(R.id.txtWeekNumberShadow, colorFor("weekNumberColor", AppState.theme.weekNumberColor, AppState.theme.weekNumberColor));
							    	   	views.setTextViewText(R.id.txtWeekNumberShadow, "(" + weekNumber + ")");
					            		views.setViewVisibility(R.id.txtWeekNumberShadow, View.VISIBLE);
					            	} else {
					            		views.setTextColor(R.id.txtWeekNumber, colorFor("weekNumberColor", AppState.theme.weekNumberColor, AppState.theme.weekNumberColor));
							    	   	views.setTextViewText(R.id.txtWeekNumber, "(" + weekNumber + ")");
					            		views.setViewVisibility(R.id.txtWeekNumber, View.VISIBLE);					            	
					            	}
					            }
					        }
			
				        try {
					        views.setViewVisibility(R.id.nextAlarmLayout, View.GONE);
					        if(AppState.AppPreferences.getBoolean2("displayNextAlarm", false)) {
					    	    // An empty, blank or literal "null" value from
					    	    // NEXT_ALARM_FORMATTED leaves nextAlarmLayout hidden.
					    	    String nextAlarmText = Settings.System.getString(this.context.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED);
					    	    if (nextAlarmText != null && !nextAlarmText.trim().equals("") && !nextAlarmText.equals("null")) {
					    	    	views.setViewVisibility(R.id.nextAlarmLayout, View.VISIBLE);
					    	        views.setImageViewResource(R.id.imgNextAlarm, 2130837625 + AppState.theme.iconSet);					    		
					    	        					    	        
					    	        views.setViewVisibility(R.id.txtNextAlarm, View.GONE);
					    	        views.setViewVisibility(R.id.txtNextAlarmShadow, View.GONE);
					    	        if (shadowEnabled) {	
					    	        	views.setViewVisibility(R.id.txtNextAlarmShadow, View.VISIBLE);
					       	        	views.setTextColor(R.id.txtNextAlarmShadow, colorFor("nextAlarmColor", AppState.theme.nextAlarmColor, AppState.theme.nextAlarmColor));
					       	        	views.setTextViewText(R.id.txtNextAlarmShadow, nextAlarmText);	        		
					    	        } else {			    	        
					    	        	views.setViewVisibility(R.id.txtNextAlarm, View.VISIBLE);
					       	        	views.setTextColor(R.id.txtNextAlarm, colorFor("nextAlarmColor", AppState.theme.nextAlarmColor, AppState.theme.nextAlarmColor));
					       	        	views.setTextViewText(R.id.txtNextAlarm, nextAlarmText);			    	        	
					    	        }
					        	}
				        	}
		        	    } catch (Exception e) {
		        	    	e.printStackTrace();				
						}
						
				        // Next event and system info are filled last, and then the views are
				        // pushed. An exception anywhere in this block is logged and skips
				        // updateAppWidget for this call.
				        try {
					        // display next event 
					        updateNextEvent(views);
	
				            // update system info panel if needed
		                	if ((appWidgetSize == 41) || 
		                		(appWidgetSize == 422) || 
		                		(appWidgetSize == 423)) {
		                		// skip it
		                	} else if (!AppState.AppPreferences.getBoolean2("display_system_info_panel", false)) {
		                		// Sizes 41, 422 and 423 never touch systemInfoPanel; every other
		                		// size hides it unless display_system_info_panel is on.
		                		views.setViewVisibility(R.id.systemInfoPanel, View.GONE);
		                	} else {
		                		views.setViewVisibility(R.id.systemInfoPanel, View.VISIBLE);                    	
		                    	// Connectivity runs first and shows the panel too; storage, RAM
		                    	// and battery temperature follow, each filling its own views.
		                    	updateConnectivity(views, appWidgetSize);
		                    	
		                    	if ((appWidgetSize == 41) || 
		                    		(appWidgetSize == 422) || 
		                    		(appWidgetSize == 423)) {
		                    		// skip it
		                    	} else {
					            	updateInternalMemory(views);
					            	updateSdCard(views);
					            	updateRam(views);
					            	updateBatteryTemp(views);
		                    	}
		                	}
					        
							DebugLog.writeLog("[wpd] ---- calling updateAppWidget...");
							// The RemoteViews built above become the widget's content only at this
							// call.
							appWidgetManager.updateAppWidget(appWidgetId, views);	
							// The bitmap is recycled only after updateAppWidget has received the
							// views. It is then set to null so the next update creates a new one
							// through the catch above.
							if (panelBitmap != null) {
								panelBitmap.recycle();
								panelBitmap = null;
							}
							// Only asks the runtime for a collection; it may not run one.
							System.gc();
						} catch (Exception e) {
	            			DebugLog.logException(e); 			
						} 
	            }
	        } catch (Exception e) {
	            // An exception that reaches this catch comes from code before the final block, so
	            // updateAppWidget was not called and the widget keeps its previous content.
	            DebugLog.logException(e); 
	        }
    	}
	}
}
