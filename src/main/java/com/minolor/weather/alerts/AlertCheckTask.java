/*
 * Checks a location's hourly forecast for the next six hours against the conditions enabled in the
 * settings, and posts at most one notification per run. performCheck raises the app's alert task
 * count, starts a three-second AlertTimeoutTask that cancels this task, and then runs checkAlerts.
 * When the class runs as an AsyncTask, doInBackground calls performCheck, and onPostExecute or
 * onCancelled lower the count again. checkAlerts reads and writes the last alert hour, date and
 * condition through the app interface, so later runs skip alerts already sent. A static lock keeps
 * checks from overlapping.
 */
package com.minolor.weather.alerts;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.minolor.location.MyLocation;
import com.minolor.forecastweather.R;
import com.minolor.astronomy.DaylightUtils;
import com.minolor.utilities.SoundPlayer;
import com.minolor.weather.Layouts;
import com.minolor.weather.ThemeColors;
import com.minolor.weather.ViewIds;
import com.minolor.weather.WeatherCondition;
import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weather.util.ForecastType;
import com.minolor.weather.model.DayForecast;
import com.minolor.weather.model.WeatherData;
import com.minolor.weather.model.HourlyForecast;
import com.minolor.weather.icons.WeatherIcons;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;

public final class AlertCheckTask extends AsyncTask {

    /**
     * Shared by every instance, so only one checkAlerts call runs at a time across all tasks.
     */
    private static Object lock = new Object();

    /**
     * Points at this instance so AlertTimeoutTask can cancel it through owner.task.
     */
    AsyncTask task = null;
    private Context context = null;
    private Class activityClass = null;
    /**
     * Index into MyLocation.locations whose forecast is checked; it is also passed to the activity
     * through the notification's intent.
     */
    private int locationIndex = 0;

    /* Hour of the last alert sent for today's forecast, -1 if none */
    public static int lastAlertHour = 0;

    /**
     * Timeout timer created by performCheck and cancelled in onPostExecute.
     */
    Timer timer;
    /**
     * Set to true by AlertTimeoutTask once its timeout fires.
     */
    boolean timedOut = false;

    public AlertCheckTask(Context context, Class activityClass, final int locationIndex)
    {
        this.context = context;
        this.activityClass = activityClass;
        this.locationIndex = locationIndex;
        this.task = this;
    }

    /**
     * Builds the alert date from today's summary plus the event hour, e.g. summary and hour 7 give
     * "<summary> 07:00" for the "yyMMdd HH:mm" pattern.
     */
    private static Calendar getAlertTime(WeatherData results, int eventIndex)
    {
        ArrayList<HourlyForecast> observations = results.getDay(0).getHours();
        int hour = observations.get(eventIndex).hourOfDay;
        String summary = results.getDay(0).summary;
        String timeText = summary + " " + (hour < 10 ? "0" : "") + hour + ":00";
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd HH:mm", Locale.getDefault());

        try {
            // On a parse failure the exception is only printed, and c keeps the current time
            // before the next-day adjustment.
            c.setTime(sdf.parse(timeText));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // hours before the first forecast hour belong to the next day
        if (hour < observations.get(0).hourOfDay) c.add(Calendar.DAY_OF_MONTH, 1);

        // Example: with a first forecast hour of 20 and an event hour of 2, 2 is less than 20, so
        // the parsed date moves one day ahead before being returned.
        return c;
    }

    /** Checks the coming hours of the forecast for conditions selected in the settings and
     *  posts a notification for the first one found within the next six hours.
     */
    private static void checkAlerts(Context ctx, Class activityClass, final int locationIndex)
    {
        // Holds the shared lock for the whole check, including the notification and the settings
        // writes, so a second caller waits until this one finishes.
        synchronized (lock)
        {
            // Returns without checking when no app interface is registered or alerts are switched
            // off.
            if (AppRegistry.getAppInterface() == null || !AppRegistry.getAppInterface().isAlertsEnabled()) return;    // option not enabled
            AppRegistry.getAppInterface().log("[alr] checking for alerts");

            // Without loaded locations nothing is checked and no setting changes.
            if (MyLocation.locations != null) {
                WeatherData results = MyLocation.locations.getLocation(locationIndex).weatherData;
                DayForecast currentDay = results.getDay(0);
                // eventIndex starts at the hour slot that findHourIndex picks for this location,
                // and nowHr is that location's current hour of day.
                int eventIndex = WeatherUtilities.findHourIndex(results, locationIndex);
                WeatherCondition currentlyAdverseCondition = WeatherCondition.UNAVAILABLE;
                int nowHr = WeatherUtilities.getHourOfDay(locationIndex);

                // Read the hour of the last alert; it only counts if it was sent for today's forecast.
                try {
                    // readLastAlertHour returns -1 when the setting is missing or not a number.
                    lastAlertHour = readLastAlertHour();
                }
                catch (NumberFormatException e) { e.printStackTrace(); }

                String lastDate = "0";
                if (AppRegistry.getAppInterface() != null)
                    lastDate = AppRegistry.getAppInterface().getSetting("last_alert_date", "0");
                // When the stored date differs from today's summary the hour becomes -1, so every
                // hour of the new day passes the eventHour >= lastAlertHour test.
                if (!lastDate.equals(results.getDay(0).summary)) lastAlertHour = -1;
                AppRegistry.getAppInterface().log("[alr] lastDate, lastHour = " + lastDate + ", " + lastAlertHour);

                // Any runtime failure in the scan, such as an index past the end of the hour list,
                // is printed and ends the check without an alert.
                try {
                    // skip the forecast hour that has already started
                    if (currentDay.hours.get(eventIndex).hourOfDay <= nowHr) eventIndex += 1;

                    WeatherCondition lastAdverseCondition = WeatherCondition.UNAVAILABLE;
                    // The condition of the last alert; together with the hour it identifies an
                    // alert that was already sent.
                    if (AppRegistry.getAppInterface() != null) lastAdverseCondition = AppRegistry.getAppInterface().getLastAdverseCondition();

                    // look ahead at most 6 hours
                    int eventHour;
                    WeatherCondition currentEventCondition;

                    // Walks the later hour slots of day 0 in order. It stops at the first alert,
                    // at an alert already reported, or at the first slot more than six hours away.
                    while (eventIndex < currentDay.hours.size()) {
                        currentEventCondition = currentDay.hours.get(eventIndex).condition;
                        AppRegistry.getAppInterface().log("[alr] checking condition, " + currentEventCondition);
                        eventHour = currentDay.hours.get(eventIndex).hourOfDay;

                        // hours before the current hour belong to the next day
                        if (eventHour < nowHr) eventHour += 24;
                        // Example: nowHr 22 and eventHour 1 give 1 + 24 - 22 = 3 hours, inside the
                        // window; eventHour 5 gives 7 and ends the scan.
                        int hoursFromNow = eventHour - nowHr;
                        if (hoursFromNow > 6) {
                            // past lookahead time
                            AppRegistry.getAppInterface().log("[alr] past lookahead time, exiting...");
                            // Resets the saved last condition to UNAVAILABLE when the lookahead
                            // window ends.
                            saveCondition(WeatherCondition.UNAVAILABLE);
                            break;
                        }

                        // check for bad condition, and send alert if 1) matching settings, 2) warranted
                        if (eventHour >= lastAlertHour  // only hours not reported yet
                                && AppRegistry.getAppInterface().isSettingEnabled(ConditionOptions.conditionKey(currentEventCondition.labelIndex)))
                        {
                            // Only a forecast condition that differs from the current one is
                            // alerted, so a condition already occurring gets no notification.
                            if (currentEventCondition != results.getCurrentConditions().condition) {
                                // if same hour as last alert, compare conditions
                                if (eventHour == lastAlertHour && currentEventCondition == lastAdverseCondition) {
                                    AppRegistry.getAppInterface().log("[alr] alert already reported, exiting...");
                                    break;
                                }
                                else {
                                    // new alert
                                    AppRegistry.getAppInterface().log("[alr] Condition is in alerts, lastAlertHour = " + lastAlertHour);

                                    // A notification needs both a condition and an hour that
                                    // differ from the last alert. A match on only one of them
                                    // skips this slot, and the loop goes on to the next hour.
                                    if (currentEventCondition != lastAdverseCondition
                                        && currentDay.hours.get(eventIndex).hourOfDay != lastAlertHour) {
                                        // The text comes from the hour's condition. An empty
                                        // result ends the scan with no sound, no notification and
                                        // no saved state.
                                        String alertMsg = WeatherUtilities.getHourCondition(results.getDay(0).getHour(eventIndex), false).trim();
                                        if (alertMsg == null) alertMsg = "";
                                        if (alertMsg.equals("")) break;

                                        // play the alert sound
                                        try {
                                            // A failure to play the sound is printed and does not
                                            // stop the notification.
                                            SoundPlayer.play(ctx, R.raw.weather_alert);
                                        }
                                        catch (Exception e) { e.printStackTrace(); }

                                        // send an alert
                                        HourlyForecast hrInfo = results.getDay(0).getHour(eventIndex);

                                        Calendar c1 = results.getCurrentConditions().sunrise;
                                        int sunriseHr = c1.get(Calendar.HOUR_OF_DAY);
                                        int sunriseMin = c1.get(Calendar.MINUTE);
                                        // Sunrise and sunset are rounded to the nearest hour: 6:45
                                        // becomes 7 and 6:30 stays 6. 23:45 would round to 24, so
                                        // it is held at 23.
                                        if (sunriseMin > 30) ++sunriseHr;
                                        if (sunriseHr >= 24) --sunriseHr;

                                        Calendar c2 = results.getCurrentConditions().sunset;
                                        int sunsetHr = c2.get(Calendar.HOUR_OF_DAY);
                                        int sunsetMin = c2.get(Calendar.MINUTE);
                                        if (sunsetMin > 30) ++sunsetHr;
                                        if (sunsetHr >= 24) --sunsetHr;

                                        // isNight selects the night variant of the weather icon
                                        // for the alert hour.
                                        boolean isNight = DaylightUtils.isNightHour(hrInfo.hourOfDay, sunriseHr, sunsetHr);

                                        int smallIconId = ThemeColors.notificationIcon;
                                        WeatherCondition condition = hrInfo.condition;
                                        int iconID = WeatherIcons.getIconRes(condition, isNight);

                                        String hourConditionMsg = WeatherUtilities.getHourCondition(hrInfo, false);

                                        // set text to be displayed
                                        String displayHour = hrInfo.hourOfDay + ":" + "00";
                                        Calendar c = getAlertTime(results, eventIndex);
                                        // The ticker and time text put the unpadded hour first,
                                        // for example 7:00, followed by the alert date in the
                                        // app's date format.
                                        String dateTime = displayHour + " " + (DateFormat.format(AppRegistry.getAppInterface().getDateFormat(), c)).toString();

                                        // Builds the custom notification view; the icon view and
                                        // the subtext line are hidden, leaving the condition text
                                        // and the time.
                                        RemoteViews contentView = new RemoteViews(ctx.getPackageName(), Layouts.alertNotification);
                                        contentView.setImageViewResource(ViewIds.alertIcon, iconID);
                                        contentView.setViewVisibility(ViewIds.alertIcon, View.GONE);
                                        contentView.setTextViewText(ViewIds.alertCondition, hourConditionMsg);
                                        contentView.setTextViewText(ViewIds.alertTime, dateTime);
                                        if ("".equals("")) {
                                            contentView.setViewVisibility(ViewIds.alertSubtext, View.GONE);
                                        } else {
                                            contentView.setTextViewText(ViewIds.alertSubtext, "");
                                        }

                                        Intent notificationIntent = new Intent(ctx, activityClass);

                                        // CLEAR_TOP together with SINGLE_TOP reuses an existing
                                        // instance of the activity, clearing any activities above
                                        // it, and hands it this intent; the extras tell it which
                                        // location and forecast to show.
                                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        notificationIntent.putExtra("location_index", locationIndex);
                                        notificationIntent.putExtra("forecast_type", ForecastType.CurrentForecast);
                                        // FLAG_UPDATE_CURRENT with request code 0 keeps a single
                                        // pending intent, and each alert replaces its extras.
                                        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                        NotificationCompat.Builder mBuilder =
                                                new NotificationCompat.Builder(ctx)
                                                        .setSmallIcon(smallIconId)
                                                        .setTicker(dateTime)
                                                        .setAutoCancel(true)
                                                        .setContent(contentView)
                                                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                                        .setContentIntent(contentIntent);

                                        NotificationManager notificationManager =
                                                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

                                        // The notification id is always 0, so a new alert replaces
                                        // the previous notification instead of adding another.
                                        notificationManager.notify(0, mBuilder.build());

                                        // Saving the condition, hour and date lets the next run
                                        // recognise this alert through the checks above.
                                        saveCondition(currentEventCondition);

                                        // remember hour and date, when alerts sent out
                                        int alertHour = currentDay.hours.get(eventIndex).hourOfDay;
                                        if (AppRegistry.getAppInterface() != null)
                                            AppRegistry.getAppInterface().putSetting("last_alert_hour", String.valueOf(alertHour));

                                        String alertDate = results.getDay(0).summary;
                                        if (AppRegistry.getAppInterface() != null)
                                            AppRegistry.getAppInterface().putSetting("last_alert_date", alertDate);

                                        AppRegistry.getAppInterface().log("[alr] Setting lastAlertHour to " + lastAlertHour);
                                        // Ends the scan after one notification.
                                        break;
                                    }
                                }
                            }
                        }

                        eventIndex += 1;
                    }
                }
                catch (Exception e) { e.printStackTrace(); }
            }
        }
    }

    /**
     * Does nothing when no app interface is registered.
     */
    private static void saveCondition(WeatherCondition condition)
    {
        if (AppRegistry.getAppInterface() != null) AppRegistry.getAppInterface().setLastAdverseCondition(condition);
    }

    /**
     * Returns -1 when there is no app interface, when the setting is missing, or when its text is
     * not a number.
     */
    private static int readLastAlertHour()
    {
        int lastAlertHr = -1;
        if (AppRegistry.getAppInterface() != null) {
            try { lastAlertHr = Integer.parseInt(AppRegistry.getAppInterface().getSetting("last_alert_hour", "-1")); }
            catch (NumberFormatException e) { e.printStackTrace(); }
        }
        return lastAlertHr;
    }

    /**
     * Raises the alert task count; only onCancelled or onPostExecute lower it, which does not happen
     * when called directly.
     */
    protected final String performCheck() {
        // The count is raised before the timer starts and the check runs, so getAlertTaskCount
        // shows this task as pending for the whole check.
        try {
            AppRegistry.getAppInterface().incrementAlertTasks();

            timer = new Timer();
            // After three seconds AlertTimeoutTask cancels this AsyncTask. If the task finishes
            // first, onPostExecute cancels the timer.
            timer.schedule(new AlertTimeoutTask(this), 3000L);

            // May block on the shared lock while another check is running.
            checkAlerts(context, activityClass, locationIndex);
        }
        catch (Exception e) { e.printStackTrace(); }

        // The empty string is the AsyncTask result handed to onPostExecute.
        return "";
    }

    /**
     * Runs on the AsyncTask worker thread; the arguments are ignored.
     */
    @Override
    protected final Object doInBackground(Object[] objects) { return performCheck(); }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        // AsyncTask calls this instead of onPostExecute after a cancel, so the count raised in
        // performCheck is lowered here.
        if (AppRegistry.getAppInterface() != null) {
            AppRegistry.getAppInterface().log("[alr] task cancelled...");
            AppRegistry.getAppInterface().decrementAlertTasks();
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Runs on the main thread after doInBackground; the isCancelled check keeps the count from
        // being lowered twice.
        super.onPostExecute((String) result);
        if (!isCancelled()) {
            if (AppRegistry.getAppInterface() != null) AppRegistry.getAppInterface().decrementAlertTasks();
        }
        // Stops the timeout timer so it cannot cancel a task that has already finished.
        if (timer != null) timer.cancel();
    }

    @Override
    protected final void onPreExecute() { super.onPreExecute(); }
}
