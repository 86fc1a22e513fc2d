/*
 * Shows live battery details and a button that opens the system power-usage screen. The receiver
 * is registered in onResume and unregistered in onPause, so values update only while the screen is
 * in front. On each BATTERY_CHANGED broadcast, every field is re-read from the intent and every
 * text view is rewritten. BATTERY_CHANGED is sticky, so registering delivers the current state at
 * once. Any exception while formatting is logged and the views keep what they last showed.
 */
package com.minolor.forecastweather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nativemob.client.NativeAPI;
import com.minolor.ads.AdBanner;
import com.minolor.ads.AdFactory;
import com.minolor.forecastweather.helpers.AppSettings;
import com.minolor.forecastweather.helpers.DebugLog;
import com.minolor.utilities.NumberFormatter;

public class BatteryInfoActivity extends ActivityBase {

	private AdBanner adBanner;
    private BroadcastReceiver batteryReceiver;
    private View.OnClickListener powerUsageListener;

	public BatteryInfoActivity() {
		adBanner = null;
		batteryReceiver = new BroadcastReceiver() {

            public final void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The power connected and disconnected actions are also registered, but only
                // BATTERY_CHANGED passes this check.
                if (action.equals("android.intent.action.BATTERY_CHANGED")) {
                    try {
                        Bundle bundle = intent.getExtras();
                        boolean present = bundle.getBoolean("present");
                        int status = intent.getIntExtra("status", 0);
                        int health = intent.getIntExtra("health", 0);
                        // The default of -1 marks a missing level for the percentage check below.
                        int level = intent.getIntExtra("level", -1);
                        int scale = intent.getIntExtra("scale", 0);
                        int plugged = intent.getIntExtra("plugged", 0);
                        int voltage = intent.getIntExtra("voltage", 0);
                        int temperature = intent.getIntExtra("temperature", 0);
                        String technology = intent.getExtras().getString("technology");
                        String pluggedStr = "";
                        int percentage = intent.getIntExtra("level", 0);
                        int pct = 0;
                        // With level 45 and scale 50, pct is 90. With level 70 and scale missing
                        // or 0, pct falls back to the raw level, 70. With level missing, the
                        // fallback reads level again with default 0, so pct is 0.
                        if (level >= 0 && scale > 0) {
                            pct = (level * 100) / scale;
                        } else {
                            pct = percentage;
                        }
                        TextView pluggedTextView = (TextView) findViewById(R.id.biPlugged);
                        // The not-plugged text is the default, so any plug code other than AC or
                        // USB shows as not plugged.
                        pluggedStr = getResources().getString(R.string.bitPluggedNotPlugged);

                        switch (plugged) {
                            case BatteryManager.BATTERY_PLUGGED_AC: {
                                pluggedStr = getResources().getString(R.string.bitPluggedAC);
                                break;
                            }
                            case BatteryManager.BATTERY_PLUGGED_USB: {
                                pluggedStr = getResources().getString(R.string.bitPluggedUSB);
                                break;
                            }
                        }

                        pluggedTextView.setText(pluggedStr);
                        ((TextView) findViewById(R.id.biPresent)).setText(getResources().getString(present ? R.string.bitYes : R.string.bitNo));
                        ((TextView) findViewById(R.id.biLevel)).setText(NumberFormatter.formatTwoDigits(pct) + "%");

                        TextView statusTextView = (TextView) findViewById(R.id.biStatus);
                        // Stays as this literal for status codes not handled below.
                        String statusText = "Unknown";

                        switch (status) {
                            case BatteryManager.BATTERY_STATUS_CHARGING: {
                                statusText = getResources().getString(R.string.bitChargeCharging);
                                break;
                            }
                            case BatteryManager.BATTERY_STATUS_DISCHARGING: {
                                statusText = getResources().getString(R.string.bitChargeDischarging);
                                break;
                            }
                            case BatteryManager.BATTERY_STATUS_NOT_CHARGING: {
                                statusText = getResources().getString(R.string.bitChargeNotCharging);
                                break;
                            }
                            case BatteryManager.BATTERY_STATUS_FULL: {
                                statusText = getResources().getString(R.string.bitChargeFullyCharged);
                                break;
                            }
                        }

                        statusTextView.setText(statusText);

                        TextView healthTextView = (TextView) findViewById(R.id.biHealth);
                        // Defaults to the good text, so health codes not handled below show as
                        // good.
                        String healthText = getResources().getString(R.string.bitHealthGood);

                        switch (health) {
                            case BatteryManager.BATTERY_HEALTH_GOOD: {
                                healthText = getResources().getString(R.string.bitHealthGood);
                                break;
                            }
                            case BatteryManager.BATTERY_HEALTH_OVERHEAT: {
                                healthText = getResources().getString(R.string.bitHealthOverHeat);
                                break;
                            }
                            case BatteryManager.BATTERY_HEALTH_DEAD: {
                                healthText = getResources().getString(R.string.bitHealthDead);
                                break;
                            }
                            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE: {
                                healthText = getResources().getString(R.string.bitHealthOverVoltage);
                                break;
                            }
                            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE: {
                                healthText = getResources().getString(R.string.bitHealthFailure);
                                break;
                            }
                        }

                        healthTextView.setText(healthText);

                        TextView temperatureTextView = (TextView) findViewById(R.id.biTemperature);
                        // The extra is in tenths of a degree Celsius, and integer division drops
                        // the fraction first. For example, 287 gives 28 °C and (int)(1.8 × 28 +
                        // 32) = (int)82.4 = 82 °F.
                        String celsius = (temperature / 10) + " \u00b0C";
                        String fahrenheit = " / " + (int) (1.8d * (temperature / 10) + 32d) + " \u00b0F";
                        temperatureTextView.setText(celsius + fahrenheit);

                        ((TextView) findViewById(R.id.biVoltage)).setText(voltage + " mV");
                        ((TextView) findViewById(R.id.biTechnology)).setText(technology);
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                }
            }
        };
		powerUsageListener = new View.OnClickListener() {

			public final void onClick(View v) {
				// Opens the system's battery usage summary screen.
				Intent intent = new Intent("android.intent.action.POWER_USAGE_SUMMARY");
				startActivity(intent);
			}

		};
	}

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.battery_info);
        NativeAPI.showAdaptiveInterstitial(this);

        setActionBarTitle(getResources().getString(R.string.batteryTitle));

		adBanner = AdFactory.create(this,
				AppSettings.getAdUnitId(this),
				AppSettings.getAlternateAdUnitId(this),
				AppSettings.getAdType());
		adBanner.load();

		Button btnPowerUsage = (Button) findViewById(R.id.btnPowerUsage);
		btnPowerUsage.setOnClickListener(powerUsageListener);
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onPause() {
		super.onPause();
		// Matches the registration in onResume, so no broadcast is delivered while the activity is
		// paused.
		unregisterReceiver(batteryReceiver);
	}

	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.BATTERY_CHANGED");
		filter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
		filter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
		// Registering in onResume rebuilds the filter each time, and the sticky broadcast
		// refreshes the views as the screen returns.
		registerReceiver(batteryReceiver, filter);
		return;
	}

	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}
}
