package com.minolor.forecastweather.preferences;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.nativemob.client.NativeAPI;
import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.WidgetUtils;
import com.minolor.location.CurrentLocationNow;
import com.minolor.location.LocationProviderFactory;
import com.minolor.location.MyLocation;
import com.minolor.utilities.PreferencesStore;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weatherinterface.WeatherForecastActivity;

/**
 *  Manages a QuickPreferencesFragment, which is used to quickly collect primary user
 *  preferences
 */

public class QuickPreferencesActivity extends AppCompatActivity {

    public View.OnClickListener navigationClickListener = null;

    // Track whether we should launch into the forecast screen when we're done with setup
    private static boolean launchForecast = false;

    // Sets up the preference layout
    @Override
    public void onCreate (Bundle savedInstanceState) {
        // Set up before super.onCreate, which re-creates the page of a restored activity
        if(AppState.AppPreferences == null) {
            AppState.AppPreferences = new PreferencesStore(this, "com.minolor.forecastweather");
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings);

        NativeAPI.showAdaptiveInterstitial(this);

        // Location 0 (the device location) is read below. MyLocation creates it, blank until a
        // fix; on the first start it takes the device's last fix at once, else a fix is asked for.
        if (AppState.appContext == null)
            AppState.appContext = getApplicationContext();
        AppRegistry.setAppInterface(AppState.getSettings("QuickPreferencesActivity"));
        if (AppState.currentLocation == null)
            AppState.currentLocation = new MyLocation(this, AppState.AppPreferences.getBoolean2("useGpsLocation", false));
        if (savedInstanceState == null && AppState.AppPreferences.getBoolean("useMyLocation", true)
                && MyLocation.locations.get(0).countryCode.equals("")) {
            Location lastFix = LocationProviderFactory.createProvider(this).getBestLastLocation(
                    CurrentLocationNow.maxAccuracyMeters, System.currentTimeMillis() - CurrentLocationNow.maxLocationAgeMs);
            if (lastFix != null)
                AppState.currentLocation.onFix(lastFix);
            else
                AppState.currentLocation.requestLocation(null, "QuickPreferencesActivity");
        }

        // initialize global app settings for locale
        boolean bUsa = false;

        // Reads the first saved location, so at least one location must exist before this screen
        // opens. The country code and name are each compared with several spellings.
        if(MyLocation.locations.get(0).countryName.equalsIgnoreCase("USA") ||
                MyLocation.locations.get(0).countryCode.equalsIgnoreCase("US") ||
                MyLocation.locations.get(0).countryCode.equalsIgnoreCase("U.S.") ||
                MyLocation.locations.get(0).countryCode.equalsIgnoreCase("U.S.A.") ||
                MyLocation.locations.get(0).countryCode.equalsIgnoreCase("United States") ||
                MyLocation.locations.get(0).countryName.equalsIgnoreCase("USA") ||
                MyLocation.locations.get(0).countryName.equalsIgnoreCase("US") ||
                MyLocation.locations.get(0).countryName.equalsIgnoreCase("U.S.") ||
                MyLocation.locations.get(0).countryName.equalsIgnoreCase("U.S.A.") ||
                MyLocation.locations.get(0).countryName.equalsIgnoreCase("United States")) {
            bUsa = true;
        } else {
            bUsa = false;
        }

        boolean bUK = false;

        if(MyLocation.locations.get(0).countryCode.equalsIgnoreCase("UK") ||
                MyLocation.locations.get(0).countryCode.equalsIgnoreCase("United Kingdom") ||
                MyLocation.locations.get(0).countryName.equalsIgnoreCase("UK") ||
                MyLocation.locations.get(0).countryName.equalsIgnoreCase("United Kingdom")) {
            bUK = true;
        } else {
            bUK = false;
        }

        // Default units follow the country of location 0. They are stored once, when no unit is
        // stored yet, so a rotation or a later opening keeps the user's choices.
        if (AppState.AppPreferences.getString("temperatureUnit", null) == null) {
            if(bUsa) {
                AppState.AppPreferences.putString("temperatureUnit", "f");
            }
            else {
                AppState.AppPreferences.putString("temperatureUnit", "c");
            }

            // The UK shares miles and mph with the USA but uses Celsius and hPa.
            if(!bUsa && !bUK) {
                // metric
                AppState.AppPreferences.putString("visibilityUnit", "km");
                AppState.AppPreferences.putString("windSpeedUnit", "kmph");
            }
            else {
                // US or UK
                AppState.AppPreferences.putString("visibilityUnit", "mi");
                AppState.AppPreferences.putString("windSpeedUnit", "mph");
            }

            if(bUsa) {
                AppState.AppPreferences.putString("pressureUnit", "mbar");
            }
            else {
                AppState.AppPreferences.putString("pressureUnit", "hpa");
            }

            if(bUsa) {
                AppState.AppPreferences.putString("dailyForecastDateFormat", "M/d");
            }
            else {
                AppState.AppPreferences.putString("dailyForecastDateFormat", "d/M");
            }
        }

        // Set the title to "Quick setup" and show the back navigation
        Toolbar toolbar = (Toolbar)findViewById(R.id.actionbar);
        toolbar.setTitle(R.string.quick_setup_category);
        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishSetup();
            }
        });

        // If this is the first time the activity has been loaded (as opposed to have been re-loaded after
        // a rotation), load the preferences view inside the "container"  container
        if (savedInstanceState == null) {

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new QuickPreferencesFragment())
                    .commit();
        }

        // Get flag from launching intent to see if we should launch
        // into forecast intent after we complete the setup process
        try {
            String launchExtra = getIntent().getStringExtra("launch_weather_forecast");
            launchForecast = "1".equals(launchExtra);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Set up the activity to return code OK to original activity once we've finished this
        // quick setup
        try {
            // Returns the launching intent unchanged with RESULT_OK, however setup ends.
            setResult(Activity.RESULT_OK, getIntent());
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    // The back key finishes the setup
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finishSetup();
            // Returning false with setup finished stops the default back handling.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }


    // Called on back button and on back navigation, sets up widget update
    // and optionally launches app into weather forecast activity, and then
    // finishes.
    final void finishSetup() {
        // Setup is done: the next start goes straight to the forecast
        AppState.AppPreferences.putBoolean("locationInitialized", true);

        // Trigger a widget update
        try {
            WidgetUtils.updateAllWidgets(this);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        // On first launch, automatically start the app after setup is complete
        if (launchForecast) {
            Intent intent = new Intent(getBaseContext(), WeatherForecastActivity.class);
            startActivity(intent);
        }

        // Quit quick setup activity
        finish();
    }


    @Override
    public void onPause() {

        super.onPause();
    }
}
