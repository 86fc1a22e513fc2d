/*
 * Shared app-widget provider logic that subclasses adjust with getWidgetClass and getWidgetSize.
 * Each broadcast is first dispatched by AppWidgetProvider to the matching callback, then forwarded
 * by onReceive to UpdateService. It is forwarded only when at least one widget of the subclass's
 * class is placed, and it carries those ids, the size code and any widget id, size and location
 * index extras. onUpdate and onEnabled start the tick, the screen monitor and the weather alarm
 * through WidgetUtils and WeatherAlarmScheduler, and onUpdate also starts the service itself with
 * ACTION_UPDATE. So an update broadcast reaches UpdateService twice: once with ACTION_UPDATE and
 * once with the broadcast's own action. onDisabled stops only the screen monitor, and only when
 * WidgetUtils.noWidgetsInstalled reports true.
 */
package com.minolor.forecastweather;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.minolor.forecastweather.helpers.DebugLog;
import com.minolor.forecastweather.receivers.HourAlarmScheduler;
import com.minolor.forecastweather.receivers.WeatherAlarmScheduler;
import com.minolor.forecastweather.services.UpdateService;
import com.minolor.weather.WeatherPrefs;

/**
 * Shared widget logic. Subclasses decide, through getWidgetClass and getWidgetSize, which
 * widgets are counted and what size is sent to UpdateService.
 */
public class BaseWidgetProvider extends AppWidgetProvider {

    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        super.onReceive(context, intent);
        // Counts only widgets of getWidgetClass(), so each subclass forwards for its own widgets
        // alone.
        int[] widgetIds = AppWidgetManager
                .getInstance(context)
                .getAppWidgetIds(new ComponentName(context.getPackageName(), getWidgetClass().getName()));
        if (widgetIds.length > 0) {
            Intent serviceIntent = new Intent(context, UpdateService.class);
            serviceIntent.setAction(intent.getAction());
            serviceIntent.putExtra("com.minolor.forecastweather.EXTRA_WIDGET_IDS", widgetIds);
            serviceIntent.putExtra("com.minolor.forecastweather.WIDGET_SIZE", getWidgetSize());
            // These three extras are copied from the incoming intent and default to 0 when it
            // lacks them.
            serviceIntent.putExtra("widget_id", intent.getIntExtra("widget_id", 0));
            serviceIntent.putExtra("widget_size", intent.getIntExtra("widget_size", 0));
            serviceIntent.putExtra(WeatherPrefs.locationIndexKey, intent.getIntExtra(WeatherPrefs.locationIndexKey, 0));
            DebugLog.writeLog("[wdg] Starting update service");
            context.startService(serviceIntent);
        }
    }

    public void onUpdate(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, @NonNull int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        DebugLog.writeLog("[wdg] Widget.onUpdate");
        WidgetUtils.initWidgetStaticFields(context);
        WidgetUtils.startTicking(context);
        WidgetUtils.startScreenMonitor(context);
        WeatherAlarmScheduler.startAlarm(context, false);

        // The hourly sound alarm follows the preference on every update, so changing it takes
        // effect at the next update.
        boolean playHourSound = AppState.AppPreferences.get("playHourSound", false);
        if (playHourSound) {
            HourAlarmScheduler.startAlarm(context);
        } else {
            HourAlarmScheduler.stopAlarm(context);
        }

        Intent intent = new Intent(context, UpdateService.class);
        intent.setAction("com.minolor.tcw.ACTION_UPDATE");
        intent.putExtra("com.minolor.forecastweather.EXTRA_WIDGET_IDS", appWidgetIds);
        intent.putExtra("com.minolor.forecastweather.WIDGET_SIZE", getWidgetSize());
        context.startService(intent);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onAppWidgetOptionsChanged(@NonNull Context context, @NonNull final AppWidgetManager appWidgetManager, final int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        DebugLog.writeLog("[wdg] Widget.onAppWidgetOptionsChanged");
        // A resize asks WidgetUtils for an update of just this widget, with this provider's size
        // code.
        WidgetUtils.broadcastUpdate(context, appWidgetId, getWidgetSize());
    }

    public void onEnabled(Context context) {
        super.onEnabled(context);
        DebugLog.writeLog("[wdg] onEnabled - starting service");
        WidgetUtils.startTicking(context);
        WidgetUtils.startScreenMonitor(context);
        WeatherAlarmScheduler.startAlarm(context, false);
    }

    public void onDisabled(Context context) {
        super.onDisabled(context);
        DebugLog.writeLog("[wdg] Widget.onDisabled");
        if (WidgetUtils.noWidgetsInstalled(context)) {
            WidgetUtils.stopScreenMonitor(context);
        }
    }

    /** The provider class whose widgets are counted. */
    public Class getWidgetClass() {
        // Returns the runtime subclass, so a subclass needs to override this only to count a
        // different provider's widgets.
        return getClass();
    }

    /** The widget size code sent to UpdateService (41, 42, 421, ...). */
    public int getWidgetSize() {
        // Subclasses override this with their own size code; 0 is sent otherwise.
        return 0;
    }

    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        DebugLog.writeLog("[wdg] Widget.onDeleted");
    }
}
