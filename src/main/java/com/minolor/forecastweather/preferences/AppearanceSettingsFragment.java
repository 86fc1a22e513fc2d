/*
 * Runs the appearance page: onCreate loads it from XML and registers this fragment as click
 * listener on the theme, icon-theme, font, advanced-page and per-element colour entries, and
 * onPreferenceClick routes each key. The theme, icon and font entries start their selection
 * activities, and the advanced entry swaps in AppearanceAdvancedFragment on the back stack. Each
 * colour key opens a shared colour picker that writes the chosen colour back under that same key.
 * The picker lives in a static field so onPause can dismiss it.
 */
package com.minolor.forecastweather.preferences;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;

import com.minolor.colorpicker.ColorPickerDialog;
import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.skinning.fonts.FontSelectionActivity;
import com.minolor.forecastweather.skinning.themes.WidgetThemeSelectionActivity;
import com.minolor.forecastweather.skinning.weathericons.WeatherIconsThemeSelectionActivity;

public final class AppearanceSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	
	// Dialog instances
	static ColorPickerDialog colorDialog = null;
	
	/**
	 * Starting colour handed to each new picker; it stays white until an OK press stores the
	 * chosen colour here.
	 */
	int currentColor = Color.WHITE;

	private void showColorPicker(final String preference) {
		try {
			// The stored value for this key, or white when none is stored, becomes both the
			// picker's shown colour and its reset colour.
			int color = AppState.AppPreferences.getInt2(preference, Color.WHITE);
				
			// The constructor receives currentColor, the last colour confirmed with OK on this
			// page, and setColor then applies the key's stored colour.
			colorDialog = new ColorPickerDialog(getActivity(), currentColor);
			colorDialog.refresh();
			colorDialog.setResetColor(color);
			colorDialog.setColor(color);				
				
			colorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// OK writes the picker's colour under the same key that was read, so
							// each entry edits only its own colour; Cancel leaves the store
							// untouched.
							AppState.AppPreferences.putInt(preference, colorDialog.getColor());
							currentColor = colorDialog.getColor();
						}
					});
				
			colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Do nothing
						}
					});
				
			colorDialog.show();
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
		
		addPreferencesFromResource(R.xml.preferences_appearance);
		
		setToolbarTitle(getResources().getString(R.string.appearance_settings));	
		setToolbarNavigationIcon(R.drawable.ic_up);
		
		Preference widgetThemeSelection = findPreference("widgetThemeSelection");
		widgetThemeSelection.setOnPreferenceClickListener(this);
 				
		Preference weatherIconsThemeSelectionPreference =
			findPreference("weatherIconsTheme");
		weatherIconsThemeSelectionPreference.setOnPreferenceClickListener(this);

		// This entry's key comes from a string resource, and onPreferenceClick compares against
		// the same resource, so the two must stay in step.
		Preference advancedAppearanceSettings =
			findPreference(getResources().getString(R.string.prefs_appearance_advanced));
		advancedAppearanceSettings.setOnPreferenceClickListener(this);
		
		// Each colour entry registered here needs a matching branch in onPreferenceClick that
		// passes its key to showColorPicker.
		Preference colorPreference = findPreference("timeColor");
		colorPreference.setOnPreferenceClickListener(this);		
		
		colorPreference = findPreference("timeStrokeColor");
		colorPreference.setOnPreferenceClickListener(this);

		
		colorPreference = findPreference("dateColor");
		colorPreference.setOnPreferenceClickListener(this);
		
		colorPreference = findPreference("amPmColor");
		colorPreference.setOnPreferenceClickListener(this);
		
		colorPreference = findPreference("weekNumberColor");
		colorPreference.setOnPreferenceClickListener(this);

		colorPreference = findPreference("systemInfoColor");
		colorPreference.setOnPreferenceClickListener(this);	

		colorPreference = findPreference("batteryLevelColor");
		colorPreference.setOnPreferenceClickListener(this);	
		
		colorPreference = findPreference("nextAlarmColor");
		colorPreference.setOnPreferenceClickListener(this);	
		
		colorPreference = findPreference("nextEventColor");
		colorPreference.setOnPreferenceClickListener(this);		
		
		colorPreference = findPreference("locationColor");
		colorPreference.setOnPreferenceClickListener(this);		
		
		colorPreference = findPreference("weatherConditionColor");
		colorPreference.setOnPreferenceClickListener(this);	
		
		colorPreference = findPreference("temperatureColor");
		colorPreference.setOnPreferenceClickListener(this);	
		
		colorPreference = findPreference("hiColor");
		colorPreference.setOnPreferenceClickListener(this);	
				
		colorPreference = findPreference("loColor");
		colorPreference.setOnPreferenceClickListener(this);		
		
		colorPreference = findPreference("feelsLikeColor");
		colorPreference.setOnPreferenceClickListener(this);	
		
		colorPreference = findPreference("windSpeedColor");
		colorPreference.setOnPreferenceClickListener(this);				
		
		colorPreference = findPreference("humidityColor");
		colorPreference.setOnPreferenceClickListener(this);					
		
		colorPreference = findPreference("baroPressureColor");
		colorPreference.setOnPreferenceClickListener(this);	
		
		colorPreference = findPreference("dewPointColor");
		colorPreference.setOnPreferenceClickListener(this);

		colorPreference = findPreference("chanceOfRainColor");
		colorPreference.setOnPreferenceClickListener(this);

		Preference timeFontSelection = findPreference("timeFontSelection");
		// With no theme loaded, the font entry gets no listener and keeps its enabled state from
		// XML; otherwise it is disabled when the theme locks its font.
		if (AppState.theme != null) {
			timeFontSelection.setEnabled(!AppState.theme.isFontLocked());			
			timeFontSelection.setOnPreferenceClickListener(this);
		}
	}

	@Override
	public final void onPause() {
		// Dismissing a dialog does not fire its OK listener, so a colour still being picked when
		// the page pauses is not saved.
		try {
			// Dismiss any open dialog
			if (colorDialog != null)
				colorDialog.dismiss();			
			// the dismissed dialog would keep this page's activity alive
			colorDialog = null;
		} catch (Exception error) {
			error.printStackTrace();
		}
		super.onPause();
	}
	
	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		return false;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		
		if (preference.getKey().equals("widgetThemeSelection")) {
			
		    try {
		    	Intent intent = new Intent(getActivity(), WidgetThemeSelectionActivity.class);
				// The theme picker receives this app's package name as an extra.
				intent.putExtra("package_name", "com.minolor.forecastweather");
	            startActivity(intent);			
			} catch (Exception error) {
				error.printStackTrace();
			}
		} else if (preference.getKey().equals("weatherIconsTheme")) {
		    try {
		 		Intent intent = new Intent(getActivity(), WeatherIconsThemeSelectionActivity.class);	            
		 		startActivity(intent);
		    } catch (Exception error) {
		    	error.printStackTrace();
		    }
		} else if (preference.getKey().equals(getResources().getString(R.string.prefs_appearance_advanced))) {

			// Replaces this page in the activity's container and records a back-stack entry named
			// with the page title, so Back returns here.
			getFragmentManager().beginTransaction().replace(R.id.container, new AppearanceAdvancedFragment())
				.addToBackStack(getResources().getString(R.string.appearance_advanced_settings)).commit();
		} else if (preference.getKey().equals("timeFontSelection")) {
			try {
				Intent intent = new Intent(getActivity(), FontSelectionActivity.class);				
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
								
		} else if (preference.getKey().equals("textColor")) {
			showColorPicker("textColor");
			
		} else if (preference.getKey().equals("timeColor")) {
			showColorPicker("timeColor");	
			
		} else if (preference.getKey().equals("timeStrokeColor")) {
			showColorPicker("timeStrokeColor");
			
		} else if (preference.getKey().equals("nextAlarmColor")) {
			showColorPicker("nextAlarmColor");
			
		} else if (preference.getKey().equals("nextEventColor")) {
			showColorPicker("nextEventColor");
			
		} else if (preference.getKey().equals("amPmColor")) {
			showColorPicker("amPmColor");
		} else if (preference.getKey().equals("weekNumberColor")) {
			showColorPicker("weekNumberColor");	
		} else if (preference.getKey().equals("systemInfoColor")) {
			showColorPicker("systemInfoColor");
		} else if (preference.getKey().equals("batteryLevelColor")) {
			showColorPicker("batteryLevelColor");
		} else if (preference.getKey().equals("dateColor")) {
			showColorPicker("dateColor");	
		} else if (preference.getKey().equals("locationColor")) {
			showColorPicker("locationColor");	
		} else if (preference.getKey().equals("weatherConditionColor")) {
			showColorPicker("weatherConditionColor");
		} else if (preference.getKey().equals("temperatureColor")) {
			showColorPicker("temperatureColor");							
		} else if (preference.getKey().equals("hiColor")) {
			showColorPicker("hiColor");
		} else if (preference.getKey().equals("loColor")) {
			showColorPicker("loColor");			
		} else if (preference.getKey().equals("feelsLikeColor")) {
			showColorPicker("feelsLikeColor");
		} else if (preference.getKey().equals("windSpeedColor")) {
			showColorPicker("windSpeedColor");
		} else if (preference.getKey().equals("humidityColor")) {
			showColorPicker("humidityColor");							
		} else if (preference.getKey().equals("baroPressureColor")) {
			showColorPicker("baroPressureColor");
		} else if (preference.getKey().equals("dewPointColor")) {
			showColorPicker("dewPointColor");
		} else if (preference.getKey().equals("chanceOfRainColor")) {
			showColorPicker("chanceOfRainColor");
		}
		
		// Returns false for every key, so no click is reported as consumed.
		return false;
	}
}
