/*
 * Entry activity without a layout that opens either first-run setup or the weather forecast and
 * then finishes itself. It creates the shared preferences store when no other component has done
 * so, and reads "locationInitialized" to choose the screen. A non-empty "cur_version" also counts
 * as initialized and is saved as such. Setup is started with the "launch_weather_forecast" extra,
 * and the forecast path first resets AppState.forecastType to the current forecast.
 */
package com.minolor.forecastweather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.minolor.forecastweather.preferences.QuickPreferencesActivity;
import com.minolor.utilities.PreferencesStore;
import com.minolor.weather.util.ForecastType;
import com.minolor.weatherinterface.WeatherForecastActivityLauncher;

public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean isInitialized;
        super.onCreate(savedInstanceState);

        if (AppState.AppPreferences == null) {
            AppState.AppPreferences = new PreferencesStore(this, "com.minolor.forecastweather");
        }

        isInitialized = AppState.AppPreferences.getBoolean2("locationInitialized", false);

        // Any stored version string marks location setup as done and saves that, so later launches
        // go straight to the forecast.
        String currentVersion = AppState.AppPreferences.getString2("cur_version", "");
        if (!currentVersion.equals("")) {
            AppState.AppPreferences.putBoolean("locationInitialized", true);
            isInitialized = true;
        }

        if (!isInitialized) {
            Intent intent = new Intent(getBaseContext(), QuickPreferencesActivity.class);
            intent.putExtra("launch_weather_forecast", "1");
            startActivity(intent);
        } else {
            Intent intent = new Intent(getBaseContext(), WeatherForecastActivityLauncher.class);
            // These flags reuse an existing forecast activity at the top of its task rather than
            // stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            AppState.forecastType = ForecastType.CurrentForecast;
            startActivity(intent);
        }

        // Finishing in both branches keeps this activity off the back stack.
        finish();
    }
}
