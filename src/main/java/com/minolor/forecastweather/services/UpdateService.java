/*
 * Runs on the IntentService worker thread and turns broadcast-style intents into widget refreshes
 * plus side effects. Each branch first redraws either the widget ids carried in the intent or,
 * when none are given, all widgets. The clock tick also schedules an hourly alert check. A weather
 * update may play a sound, a location update triggers a weather refresh, and a real connectivity
 * change requests location and weather. State is shared with the rest of the app through static
 * AppState fields, which are read and reset here.
 */
package com.minolor.forecastweather.services;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.WidgetUtils;
import com.minolor.forecastweather.helpers.DebugLog;
import com.minolor.utilities.NetworkUtils;
import com.minolor.utilities.SoundPlayer;
import com.minolor.weather.WeatherPrefs;
import com.minolor.weather.alerts.AlertScheduler;
import com.minolor.weatherinterface.WeatherForecastActivity;

import java.util.Calendar;

/**
 * Updates widgets and reacts to weather, location, connectivity and time change intents.
 *
 */
public class UpdateService extends IntentService {
    public UpdateService() {
      super("UpdateService");
    }
    
    public UpdateService(String name) {
      super(name);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	return super.onStartCommand(intent, flags, startId);
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent == null)
			return;
		
	    // A missing or empty extras array means every widget is updated.
	    int[] widgetIds = intent.getIntArrayExtra("com.minolor.forecastweather.EXTRA_WIDGET_IDS");
	    int widgetSize = intent.getIntExtra("com.minolor.forecastweather.WIDGET_SIZE", 0);

	    WidgetUtils.initWidgetStaticFields(this);

		// AppState.appContext is set before any branch because the connectivity branch later
		// passes it to WidgetUtils.checkForWeatherUpdate.
		if(AppWidgetManager.getInstance(this) != null) {
			DebugLog.writeLog("[svc] checkAction: " + intent.getAction());
			AppState.appContext = this;
			if ("com.minolor.tcw.ACTION_TIME_TICK".equals(intent.getAction())) {
				updateWidgets(this, widgetIds, widgetSize);

                // At minute zero an alert check runs only if WidgetUtils.secondsSince reports more
                // than 50 for the last stored tick. A repeated tick in the same minute is
                // therefore logged and skipped instead of scheduling twice.
                if(Calendar.getInstance().get(Calendar.MINUTE) == 0) {
                    if(WidgetUtils.secondsSince(WidgetUtils.tickCalendar) > 50) {
                        WidgetUtils.tickCalendar = Calendar.getInstance();
                        AlertScheduler.scheduleCheck(this, WeatherForecastActivity.class);                        
                    } else {
                        DebugLog.writeLog("[alr] Alerts: time since last tick = " + WidgetUtils.secondsSince(WidgetUtils.tickCalendar) + ", not checking...");
                    }
                }

			} else if ("com.minolor.tcw.ACTION_UPDATE".equals(intent.getAction())) {
				updateWidgets(this, widgetIds, widgetSize);
			} else {
				// Loads settings so the AppPreferences reads in the branches below see current
				// values.
				AppState.getSettings("WidgetUtils");
				if ("com.minolor.tcw.WEATHER_UPDATED".equals(intent.getAction())) {
					int refreshIndex = 0;

					// The refresh location comes from the first widget id; a null or empty id
					// array throws here, is caught, and leaves the index at 0.
					try {
						refreshIndex = AppState.getLocationIndex(widgetIds[0]);
					} catch(Exception e) {
						e.printStackTrace();
					}

					updateWidgets(this, widgetIds, widgetSize);

					// The intent's location index defaults to 0, so an intent without it matches
					// when refreshIndex is also 0. Only a matching update clears the waiting flag,
					// may play the sound and resets manualRequest.
					if (intent.getIntExtra(WeatherPrefs.locationIndexKey, 0) == refreshIndex) {

						AppState.waitingForWeatherUpdate = false;
						DebugLog.writeLog("[upd] got weather update intent, manualRequest = " + AppState.manualRequest);

						// A sound is wanted either for every weather update or only for manual
						// requests, each behind its own preference.
						if (AppState.AppPreferences.getBoolean("notifyOnWeatherUpdates", false) || (AppState.manualRequest && AppState.AppPreferences.getBoolean("notifyOnManualUpdates", false))) {
							long now = Calendar.getInstance().getTimeInMillis();
							long lastSoundPlayed = AppState.AppPreferences.getLong("lastSoundUpdate");
							// Elapsed time is in seconds: 45000 ms since the last sound gives 45
							// and is skipped, while 61000 ms gives 61 and plays.
							long elapsed = (now - lastSoundPlayed) / 1000;

							if (elapsed > 60) {
								// The timestamp is saved before the ringing check, so an update
								// silenced by ringing still starts a new 60-second window.
								AppState.AppPreferences.putLong("lastSoundUpdate", now);

								if(!AppState.isRinging) {
									// Captured as a Context because inside the Runnable, this
									// would refer to the Runnable.
									final Context ctx = this;

									// always play on the main thread
									new Handler(getMainLooper())
											.post(new Runnable() {
												@Override
												public void run() {
													SoundPlayer.play(ctx, R.raw.weather_updated);
												};
											});
								}
							}
						}

						// The reset happens only for the matching location, so a manual request
						// stays pending while updates for other locations arrive.
						AppState.manualRequest = false;
					}

				} else {
					AppState.getSettings("WidgetUtils");
					if ("com.minolor.tcw.LOCATION_UPDATED".equals(intent.getAction())) {
						updateWidgets(this, widgetIds, widgetSize);
						DebugLog.writeLog("[loc] locationUpdated, setting locationNeedsUpdate to false");
						// The flag is cleared before the weather refresh is requested for the new
						// location.
						AppState.locationNeedsUpdate = false;

						if(AppState.AppPreferences.getBoolean("notifyOnLocationUpdates", false) && !AppState.isRinging) {
							SoundPlayer.play(this, R.raw.location_updated);
						}

						WidgetUtils.updateWeather("locationUpdated");
					} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
							.getAction())) {

						updateWidgets(this, widgetIds, widgetSize);

						int wifiStatus = NetworkUtils.getConnectionType(this);

						boolean connectivityChanged = false;
						DebugLog.writeLog("[con] wifiStatus -> " + wifiStatus + ", prev status is " + AppState.getConnectionStatus());
						// The stored status follows every change, including -1, but only a change
						// to a value other than -1 counts. For example, going from 1 to -1 records
						// -1 silently, and a later -1 to 1 triggers the requests.
						if(wifiStatus != AppState.getConnectionStatus()) {
							AppState.setConnectionStatus(wifiStatus);

							if(wifiStatus != -1)
								connectivityChanged = true;
						}

						if(connectivityChanged) {
							DebugLog.writeLog("[svc] requesting location update");

							if(NetworkUtils.isNetworkConnected(this) && AppState.AppPreferences.getBoolean("useMyLocation", true)) {
								DebugLog.writeLog("[loc] Requesting location... myLocation is " + (AppState.currentLocation == null ? "null" : "not null"));
								// A location request is made only when a location object exists;
								// the weather check below runs whether or not the network or
								// preference test passed.
								if(AppState.currentLocation != null)
									AppState.currentLocation.requestLocation(null, "UpdateService.checkConnectivity");
							}

							DebugLog.writeLog("[svc] checking for weather update");

							WidgetUtils.checkForWeatherUpdate(AppState.appContext);
						}
					} else if ("android.intent.action.TIME_SET".equals(intent.getAction()) ||
							"android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction())) {

						updateWidgets(this, widgetIds, widgetSize);
					} else if ("android.intent.action.LOCALE_CHANGED".equals(intent.getAction())) {
						// The locale is updated first so the redrawn widgets use the new language.
						AppState.updateLocale(this);
						updateWidgets(this, widgetIds, widgetSize);
					} else {
						// Any other action, including a null action, only redraws widgets.
						updateWidgets(this, widgetIds, widgetSize);
					}
				}
			}
		}
	}
	
	final boolean enabled = false;
	
	/**
	 * Every id gets the same widgetSize, which is 0 when the intent carried none, and the same
	 * "checkAction" tag.
	 */
	private void updateWidgets(Context context, int[] widgetIds, int widgetSize) {

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // A missing or empty id array updates all widgets.
        if (widgetIds != null && widgetIds.length > 0) {
            for (int i=0; i < widgetIds.length; i++) {
                AppState.widgetRenderer.updateWidget(context, manager, widgetIds[i], widgetSize, "checkAction");
            }
        }
        else
            WidgetUtils.updateAllWidgets(this);
	}
}
