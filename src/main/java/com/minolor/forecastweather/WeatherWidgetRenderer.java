/*
 * Renders a complete 4x1 widget on each update call and hands the forecast area to
 * DailyForecastViews. updateWidget first builds a fresh RemoteViews into the static widgetViews
 * field. setClickIntent then reads that field, so it can only run between that step and the push
 * to the manager, after which the field is cleared. clickIntent is shared across all calls and
 * widgets and is rewritten on each use. Every text part is drawn either as a shadow view or a
 * plain view according to drawTextShadow. Any exception during an update is logged, and the widget
 * is then not pushed.
 */
package com.minolor.forecastweather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.minolor.forecastweather.helpers.AppSettings;
import com.minolor.forecastweather.helpers.DebugLog;
import com.minolor.forecastweather.receivers.WidgetBroadcastReceiver;
import com.minolor.location.MyLocation;
import com.minolor.utilities.TimeZoneHelper;

import java.util.Calendar;

/**
 * Builds a whole 4x1 weather widget (sizes 411 and 412): background, location name, date, week
 * number, forecast panel and click targets, then pushes it to the manager.
 */
public final class WeatherWidgetRenderer {
  /**
   * Created once and reused: each setClickIntent call overwrites its action, data and extras
   * before wrapping it.
   */
  private static Intent clickIntent = null;
  /**
   * Read from preferences on each update; it picks shadow or plain views for the location, date
   * and week number, and it is passed on to the forecast panel.
   */
  private static boolean drawTextShadow;
  private static RemoteViews widgetViews = null;

  /**
   * Unlike the hourly variant, the caller chooses the fallback used when no custom color is
   * stored.
   */
  private static int colorOrDefault(String key, int defaultColor, int prefsDefault) {
    boolean defaults = AppState.AppPreferences.getBoolean("useDefaultTextColors", true);
    if (defaults) {
      return defaultColor;
    }
    return AppState.AppPreferences.getInt(key, prefsDefault);
  }

  /**
   * BitmapFactory.decodeFile returns null for a missing or undecodable file, so the result may be
   * null.
   */
  private static Bitmap loadBackgroundBitmap(String fileName) {
    Bitmap background = null;
    String path = AppSettings.getAppDirectory();
    try {
      background = android.graphics.BitmapFactory.decodeFile(path + "/" + fileName);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return background;
  }

  /**
   * Relies on widgetViews being set, so it can only be called during updateWidget.
   */
  private static void setClickIntent(Context context, int widgetId, int size, int viewId, String action) {
    if (clickIntent == null) {
      clickIntent = new Intent(context, WidgetBroadcastReceiver.class);
    }
    clickIntent.setAction(action);
    // Per-widget data URI keeps the pending intents of different widgets apart
    Uri data = Uri.withAppendedPath(Uri.parse("com.example.weather://widget/id/"), String.valueOf(widgetId));
    clickIntent.setData(data);
    clickIntent.putExtra("widget_id", widgetId);
    clickIntent.putExtra("widget_size", size);
    // PendingIntents match on action and data, not on extras. The same widget and action therefore
    // reuse one PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with these.
    PendingIntent pi = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    widgetViews.setOnClickPendingIntent(viewId, pi);
  }

  public static void updateWidget(Context context, AppWidgetManager manager, int widgetId, int widgetSize) {
    try {
      System.gc();
      int locationIndex = AppState.getLocationIndex(widgetId);
      // Any size other than 412 gets the first layout.
      int layoutId = R.layout.weather_4x1_1;
      if (widgetSize == 412) {
        layoutId = R.layout.weather_4x1_2;
      }
      // Returns before any views are built, so the widget keeps what it last showed.
      if (AppState.theme == null) {
        DebugLog.writeLog("theme = null, not updating");
        return;
      }
      drawTextShadow = AppState.AppPreferences.getBoolean("draw_widget_text_shadow", false);
      widgetViews = new RemoteViews(context.getPackageName(), layoutId);
      widgetViews.setViewVisibility(R.id.imgPanelBackground, AppState.AppPreferences.getBoolean("display_background_panel", true) ? View.VISIBLE : View.GONE);
      try {
        // Skin 999 puts a bitmap from the app directory over a transparent resource, and skins
        // below 100 use a bundled resource. Others load a URI named from the skin name. A failure
        // is logged and the rest of the widget is still drawn.
        if (AppState.theme.skinId == 999) {
          widgetViews.setImageViewResource(R.id.imgPanelBackground, R.drawable.trans);
          widgetViews.setImageViewBitmap(R.id.imgPanelBackground, loadBackgroundBitmap("back.tim"));
        } else if (AppState.theme.skinId < 100) {
          widgetViews.setImageViewResource(R.id.imgPanelBackground, AppState.theme.getBackgroundRes(context));
        } else {
          widgetViews.setImageViewUri(R.id.imgPanelBackground, DebugLog.getSkinUri(AppState.theme.skinName + "_back.png"));
        }
      } catch (Exception e) {
        DebugLog.logException(e);
      }
      // With no current location the name views are left as the layout defines them.
      if (AppState.currentLocation != null) {
        String cityToDisplay;
        // With an extended name and abbreviation on, the abbreviated name is used, falling back to
        // the full name when it is empty. With an extended name alone the full name is used;
        // otherwise the short name is used.
        if (AppState.AppPreferences.getBoolean("displayExtendedLocationName", false)) {
          if (AppState.AppPreferences.getBoolean("abbreviateState", false)) {
            cityToDisplay = MyLocation.locations.getLocation(locationIndex).abbreviatedLocationName;
            if (cityToDisplay.equals("")) {
              cityToDisplay = MyLocation.locations.getLocation(locationIndex).fullLocationName;
            }
          } else {
            cityToDisplay = MyLocation.locations.getLocation(locationIndex).fullLocationName;
          }
        } else {
          cityToDisplay = MyLocation.locations.getLocation(locationIndex).shortName;
        }
        widgetViews.setViewVisibility(R.id.fcLocation, View.GONE);
        widgetViews.setViewVisibility(R.id.fcLocationShadow, View.GONE);
        if (drawTextShadow) {
          widgetViews.setViewVisibility(R.id.fcLocationShadow, View.VISIBLE);
          int locationColor = colorOrDefault("locationColor", AppState.theme.locationColor, Color.WHITE);
          widgetViews.setTextColor(R.id.fcLocationShadow, locationColor);
          widgetViews.setTextViewText(R.id.fcLocationShadow, cityToDisplay);
        } else {
          widgetViews.setViewVisibility(R.id.fcLocation, View.VISIBLE);
          int locationColor = colorOrDefault("locationColor", AppState.theme.locationColor, Color.WHITE);
          widgetViews.setTextColor(R.id.fcLocation, locationColor);
          widgetViews.setTextViewText(R.id.fcLocation, cityToDisplay);
        }
      }

      // Turning date info off hides the whole date layout, week number included.
      if (!AppState.AppPreferences.getBoolean("displayDateInfo", true)) {
        widgetViews.setViewVisibility(R.id.dateLayout, View.GONE);
      } else {
        widgetViews.setViewVisibility(R.id.dateLayout, View.VISIBLE);
        Calendar localCalendar = Calendar.getInstance();
        // Location time is used only when useMyLocation is off and displayLocationTime is on; a
        // failed zone lookup is logged and device time is kept.
        if (!AppState.AppPreferences.getBoolean("useMyLocation", true) && AppState.AppPreferences.getBoolean("displayLocationTime", false)) {
          try {
            localCalendar = TimeZoneHelper.calendarForTimeZone(MyLocation.locations.getLocation(locationIndex).timeZone);
          } catch (Exception e) {
            DebugLog.logException(e);
          }
        }
        // With one minimal day, the week containing January 1 is always week 1, so a year starting
        // on a Saturday does not begin in the previous year's last week.
        localCalendar.setMinimalDaysInFirstWeek(1);
        int weekOfYear = localCalendar.get(Calendar.WEEK_OF_YEAR);
        // The date color falls back to the theme color; the other keys fall back to white.
        int fontColor = colorOrDefault("dateColor", AppState.theme.dateColor, AppState.theme.dateColor);
        widgetViews.setViewVisibility(R.id.txtDate, View.GONE);
        widgetViews.setViewVisibility(R.id.txtDateShadow, View.GONE);
        if (drawTextShadow) {
          widgetViews.setViewVisibility(R.id.txtDateShadow, View.VISIBLE);
          widgetViews.setTextColor(R.id.txtDateShadow, fontColor);
          // The pattern comes from preferences and is formatted against localCalendar, so the date
          // follows the zone chosen above.
          widgetViews.setTextViewText(R.id.txtDateShadow, DateFormat.format(AppState.AppPreferences.getString("widget_date_format", "EEEE, MMMM dd"), localCalendar).toString());
        } else {
          widgetViews.setViewVisibility(R.id.txtDate, View.VISIBLE);
          widgetViews.setTextColor(R.id.txtDate, fontColor);
          widgetViews.setTextViewText(R.id.txtDate, DateFormat.format(AppState.AppPreferences.getString("widget_date_format", "EEEE, MMMM dd"), localCalendar).toString());
        }
        // Both week views are hidden unless displayWeekNumber is set; week 12, for example, shows
        // as "(12)".
        widgetViews.setViewVisibility(R.id.txtWeekNumber, View.GONE);
        widgetViews.setViewVisibility(R.id.txtWeekNumberShadow, View.GONE);
        if (AppState.AppPreferences.getBoolean("displayWeekNumber", false)) {
          if (drawTextShadow) {
            int weekNumberColor = colorOrDefault("weekNumberColor", AppState.theme.weekNumberColor, Color.WHITE);
            widgetViews.setTextColor(R.id.txtWeekNumberShadow, weekNumberColor);
            widgetViews.setTextViewText(R.id.txtWeekNumberShadow, "(" + weekOfYear + ")");
            widgetViews.setViewVisibility(R.id.txtWeekNumberShadow, View.VISIBLE);
          } else {
            int weekNumberColor = colorOrDefault("weekNumberColor", AppState.theme.weekNumberColor, Color.WHITE);
            widgetViews.setTextColor(R.id.txtWeekNumber, weekNumberColor);
            widgetViews.setTextViewText(R.id.txtWeekNumber, "(" + weekOfYear + ")");
            widgetViews.setViewVisibility(R.id.txtWeekNumber, View.VISIBLE);
          }
        }
      }
      // The forecast area is drawn after the header and before the click targets, with the same
      // shadow choice.
      DailyForecastViews.updateForecastViews(context, widgetViews, locationIndex, widgetSize, drawTextShadow);
      // The location name and hotspot send the location change action, both date views send
      // DATE_CLICKED, and the forecast views open the forecast.
      setClickIntent(context, widgetId, widgetSize, R.id.fcLocation, "com.minolor.forecastweather.LOCATION_CHANGE_HOTSPOT_CLICKED");
      setClickIntent(context, widgetId, widgetSize, R.id.fcLayout, "com.minolor.forecastweather.WEATHER_FORECAST");
      setClickIntent(context, widgetId, widgetSize, R.id.fcIcon, "com.minolor.forecastweather.WEATHER_FORECAST");
      setClickIntent(context, widgetId, widgetSize, R.id.txtDate, "com.minolor.forecastweather.DATE_CLICKED");
      setClickIntent(context, widgetId, widgetSize, R.id.txtDateShadow, "com.minolor.forecastweather.DATE_CLICKED");
      setClickIntent(context, widgetId, widgetSize, R.id.fcdLayout0, "com.minolor.forecastweather.WEATHER_FORECAST");
      setClickIntent(context, widgetId, widgetSize, R.id.fcdLayout1, "com.minolor.forecastweather.WEATHER_FORECAST");
      setClickIntent(context, widgetId, widgetSize, R.id.fcdLayout2, "com.minolor.forecastweather.WEATHER_FORECAST");
      setClickIntent(context, widgetId, widgetSize, R.id.fcdLayout3, "com.minolor.forecastweather.WEATHER_FORECAST");
      setClickIntent(context, widgetId, widgetSize, R.id.fcdLayout4, "com.minolor.forecastweather.WEATHER_FORECAST");
      setClickIntent(context, widgetId, widgetSize, R.id.locationChangeHotspot, "com.minolor.forecastweather.LOCATION_CHANGE_HOTSPOT_CLICKED");
      // The field is cleared after the push so the RemoteViews is not held between updates.
      manager.updateAppWidget(widgetId, widgetViews);
      widgetViews = null;
    } catch (Exception e) {
      DebugLog.logException(e);
    }
  }
}
