/*
 * Compares the version code stored under cur_version_code with the installed one and, when they
 * differ, deletes the debug log files, resets screenOff and, for a stored code above 1, runs a
 * chain of preference migrations, each gated on the stored code being below a threshold. The
 * installed code is then stored, so the migrations run only on the first call after a version
 * change. The private helpers delete cached files, remove calendar selection keys and rewrite the
 * condition flags; `upgrade` ignores their boolean results.
 */
package com.minolor.forecastweather.helpers;

import android.content.Context;

import com.minolor.forecastweather.AppState;
import com.minolor.utilities.LocaleHelper;
import com.minolor.utilities.calendar.CalendarHelper;
import com.minolor.weather.WeatherCondition;
import com.minolor.weather.alerts.ConditionOptions;
import com.minolor.weather.alerts.OptionList;
import com.minolor.weather.util.FileUtils;

import java.io.File;

/**
 * Brings stored preferences in line with the installed version code; any exception is printed
 * and swallowed so an upgrade step can never stop the app from starting.
 */
public final class VersionUpgrader {

    public static void upgrade(Context context) {
        try {

            // A missing key reads as 1, so a fresh install takes the same path as stored version
            // 1: the logs are cleared but no migration step runs.
            int previousVersion = AppState.AppPreferences.getInt2("cur_version_code", 1);
            int curVersion = LocaleHelper.getVersionCode(context);

            DebugLog.writeLog("checkVersion "+previousVersion+" / "+curVersion);

            // When the codes match, the only work left is rewriting the same code at the end.
            if (previousVersion != curVersion) {

                DebugLog.writeLog("New version... upgrading...");

                // This has its own try, so a failed log deletion still lets the preference steps
                // below run.
                try {
                    File log = DebugLog.getLogFile();
                    if (log.exists()) {
                        DebugLog.writeLog("Clearing log.");
                        log.delete();
                    }

                    File logBackup = DebugLog.getLogBackupFile();
                    if (logBackup.exists()) {
                        DebugLog.writeLog("Clearing log b.");
                        logBackup.delete();
                    }

                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                AppState.AppPreferences.putBoolean("screenOff", false);

                // Example: a stored 110 moving to 177 skips the steps for 106, 109 and 110, then
                // runs the steps for 111, 112, 118, 127, 132, 167 and 177 in that order.
                if (previousVersion > 1) {

                    DebugLog.writeLog(">>>>>>> In UpdateVersion, curVersion/previousVersion = "+curVersion+"/"+previousVersion);

                    // Each step runs when the stored version is older than it, so an upgrade that
                    // skips several versions runs every later step in turn.
                    if( previousVersion < 106 ) {
                        // Several steps write the same keys, and later steps overwrite earlier
                        // ones. From a stored 105, weatherServer goes "0", "1", "1", then "4" at
                        // the 118 step, and the 132 step leaves "4" alone. displayLocationTime
                        // ends false.
                        AppState.AppPreferences.putString("weatherServer","0");
                    }

                    if (previousVersion < 109) {
                        AppState.AppPreferences.putString("weatherServer","1");

                        // set to display time at the location (versus local time)
                        AppState.AppPreferences.putBoolean("displayLocationTime", true);
                    }
                    // upgrade from version 109
                    if (previousVersion < 110) {
                        DebugLog.writeLog("Updating version 110...");

                        AppState.AppPreferences.putString("weatherServer","1");
                        // turn off displayLocationTime
                        AppState.AppPreferences.putBoolean("displayLocationTime", false);
                    }
                    // upgrade from version 110
                    if (previousVersion < 111) {

                        migrateTimeZoneCache();
                    }
                    // Upgrade to version 111
                    else if (previousVersion < 111) {

                        migrateTimeZoneCache();
                    }
                    // Upgrade to version 112
                    if (previousVersion < 112) {
                        DebugLog.writeLog("Updating to version 112...");

                        // A missing format reads as "M/d", which passes the check below and is not
                        // written back.
                        String format = AppState.AppPreferences.getString2("dailyForecastDateFormat", "M/d");
                        // Only these six day and month orderings, with '/', '.' or '-' as
                        // separator, are kept. For example, "dd/MM" fails every comparison and is
                        // replaced with "M/d".
                        if (!( format.equals("M/d")
                                || format.equals("d/M")
                                || format.equals("M.d")
                                || format.equals("d.M")
                                || format.equals("M-d")
                                || format.equals("d-M")
                               )) {
                            AppState.AppPreferences.putString("dailyForecastDateFormat", "M/d");
                        }
                    }
                    if( previousVersion < 118 ) {
                        DebugLog.writeLog("Updating version 118...");

                        AppState.AppPreferences.putString("weatherServer","4");

                        AppState.AppPreferences.putBoolean("displayLocationTime", false);
                    }

                    if (previousVersion < 127) {
                        DebugLog.writeLog("Updating version 127...");

                        AppState.AppPreferences.putBoolean("logActivity", false);
                    }
                    // Upgrade to version 132
                    if (previousVersion < 132) {
                        DebugLog.writeLog("Updating to version 132...");

                        // Only "2" is rewritten. A missing key reads as "6", matches nothing and
                        // leaves the preference unstored.
                        String weatherServer = AppState.AppPreferences.getString2("weatherServer", "6");
                        if (weatherServer.equals("2")) {
                            AppState.AppPreferences.putString("weatherServer", "6");
                        }
                    }
                    // Upgrade to version 167
                    if (previousVersion < 167) {
                        clearLegacyKeys();
                    }
                    // Upgrade to version 177
                    if (previousVersion < 177) {
                        updateConditionFlags(context);
                    }

                }
            }

            // This runs only if no exception escaped the steps above. After a failure the old code
            // stays stored, so the same migrations run again on the next call.
            AppState.AppPreferences.putInt("cur_version_code", curVersion);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    // Removes the calendar selection keys 0 to 9 from the preferences
    private static boolean clearLegacyKeys() {
        DebugLog.writeLog("Updating to version 167...");

        // In the calendar selection dialog, calendarKey takes the numeric calendar id. This loop
        // therefore clears only the entries for ids 0 to 9, and other ids keep their stored
        // selection.
        for(int i=0; i<10; i++) {
            AppState.AppPreferences.remove(CalendarHelper.calendarKey(i));
        }

        // upgrade ignores the result, which is always true.
        return true;
    }

    // Deletes the "gtz" files from the app directory
    private static boolean migrateTimeZoneCache() {
        DebugLog.writeLog("Updating to version 111...");

        File dir = new File(AppSettings.getAppDirectory());
        FileUtils.deleteFile(dir,"gtz");
        return true;
    }

    // Resets the stored selection flag of every weather condition: the listed
    // conditions are turned off, all others on
    private static boolean updateConditionFlags(Context context) {
        // Each option name is expected to be a numeric condition index, and that index is the key
        // suffix used below.
        OptionList conditions = ConditionOptions.loadConditions(context);
        for(int i=0; i<conditions.size(); i++)  {
            int value = 0;
            try {
                // A non-numeric name leaves value at 0, so its flag is written under
                // conditionKey(0).
                value = Integer.parseInt(conditions.getName(i));
            }
            catch (NumberFormatException ex) {
                ex.printStackTrace();
            }

            // A condition is turned off only when its index matches one of these labelIndex
            // values; every other index is turned on.
            boolean selected =  value != WeatherCondition.UNAVAILABLE.labelIndex &&
                                value != WeatherCondition.CLOUDS_CLEAR.labelIndex &&
                                value != WeatherCondition.CLOUDS_PARTLY_SUNNY.labelIndex &&
                                value != WeatherCondition.CLOUDS_SUNNY.labelIndex &&
                                value != WeatherCondition.CLOUDS_PARTLY_CLOUDY.labelIndex &&
                                value != WeatherCondition.CLOUDS_MOSTLY_CLOUDY.labelIndex &&
                                value != WeatherCondition.CLOUDS_MOSTLY_SUNNY.labelIndex &&
                                value != WeatherCondition.CLOUDS_OVERCAST.labelIndex &&
                                value != WeatherCondition.CLOUDS_CLOUDY.labelIndex &&
                                value != WeatherCondition.CLOUDS_VERY_CLOUDY.labelIndex &&
                                value != WeatherCondition.CLOUDS_FAIR.labelIndex &&
                                value != WeatherCondition.RAIN_SHOWERS_CLEAR.labelIndex &&
                                value != WeatherCondition.OTHER_WINDY.labelIndex &&
                                value != WeatherCondition.OTHER_COOL.labelIndex &&
                                value != WeatherCondition.OTHER_MILD.labelIndex &&
                                value != WeatherCondition.OTHER_WARM.labelIndex &&
                                value != WeatherCondition.OTHER_BEAUTIFUL.labelIndex &&
                                value != WeatherCondition.OTHER_BREEZY.labelIndex &&
                                value != WeatherCondition.OTHER_HUMID.labelIndex &&
                                value != WeatherCondition.OTHER_DRY.labelIndex;

            // Every loaded condition gets a flag written, so selections the user made before this
            // version are overwritten.
            AppState.AppPreferences.putBoolean(ConditionOptions.conditionKey(value), selected);
        }

        return true;
    }

}
