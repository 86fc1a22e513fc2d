/*
 * Runs the advanced settings page: it loads the page from XML, wires click and change listeners
 * onto the language, logging, log-sending, cache, backup, restore and clock-tap entries, and
 * routes each event by preference key. Backup writes the shared preference store to a named .set
 * file through a dialog held in a static field that onPause dismisses. Restore starts a file
 * picker with request code 105 and finishes in onActivityResult. A language change saves the
 * value, applies the locale and restarts the host activity. Tap-action entries open an app picker
 * that is told which preference keys to fill.
 */
package com.minolor.forecastweather.preferences;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.minolor.apputilities.FeedbackSender;
import com.minolor.apputilities.SettingsSelectionActivity;
import com.minolor.forecastweather.ApplicationSelectionActivity;
import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.helpers.DebugLog;
import com.minolor.forecastweather.skinning.themes.ThemeUtils;
import com.minolor.forecastweather.WidgetUtils;
import com.minolor.utilities.LocaleHelper;
import com.minolor.weather.WeatherUtilities;

import java.io.File;

public final class AdvancedSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	
	private ListPreference languagePreference;
	private CheckBoxPreference logActivityPreference;
	private Preference sendLogPreference;
	private Preference clearCachePreference;
	private Preference backupPreference;
	private Preference restorePreference;
	
	// Dialog instances
	private static AlertDialog backupDialog = null;

	/**
	 * Passes the names of the two preference keys, not their values, so the picker knows where to
	 * store the chosen app's package and class; a failure to start it is only printed.
	 */
	private void launchApplicationSelection(String packageKey, String classKey) {
		try {
			Intent in = new Intent(getActivity(), ApplicationSelectionActivity.class);
			in.putExtra("al_package", packageKey);
			in.putExtra("al_class", classKey);		
			startActivity(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Handle the selection of a settings file to restore.
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		final Activity activity = getActivity();
		
		if (resultCode == Activity.RESULT_OK) {
			// 105 must match the request code used when the restore picker is started in
			// onPreferenceClick; other results are ignored.
			if (requestCode == 105) {
				try {			
					Bundle extras = data.getExtras();
					String filename = extras.getString("filename");
				
					String path = Environment.getExternalStorageDirectory().toString() +
	    				File.separator + "TransparentClockWeather";

					// The picker returns a bare name, so the extension is added here: a result of
					// "settings" opens settings.set in that folder.
					File settingsFile = new File(path, filename + ".set");
						
					if (AppState.AppPreferences.importFromFile(settingsFile)) {
						DebugLog.showToast(getActivity(), getResources().getString(R.string.msg_settings_succesfully_loaded));
							
						// After a successful import, the shared store is replaced by a new
						// instance over the same preferences name and the theme is reloaded from
						// its saved key; only then are the widgets refreshed, so they draw with
						// the restored values.
						AppState.AppPreferences = null;
						AppState.AppPreferences = new com.minolor.utilities.PreferencesStore(
								getActivity(), "com.minolor.forecastweather");
							
						AppState.theme = null;
						AppState.theme = ThemeUtils.loadSavedTheme(
								"theme_data_031");
						
						// Update the widget
						WidgetUtils.updateAllWidgets(getActivity());
					} else {
						DebugLog.showToast(getActivity(), getResources().getString(R.string.msg_error_loading_settings));							
					}
				} catch (Exception error) {
					error.printStackTrace();
				}
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferences_advanced);
		
		setToolbarTitle(getResources().getString(R.string.advanced_settings));
		setToolbarNavigationIcon(R.drawable.ic_up);
	
		languagePreference = (ListPreference) findPreference("weatherLanguage");
		if (languagePreference != null) {
			languagePreference.setOnPreferenceChangeListener(this);
		}
		
		// Handle activity logging preference 
		logActivityPreference = (CheckBoxPreference) findPreference("logActivity");
				
		if (logActivityPreference != null) {
			logActivityPreference.setOnPreferenceChangeListener(this);
			logActivityPreference.setOnPreferenceClickListener(this);
		}
	
		sendLogPreference = findPreference("sendLog");
		
		if (sendLogPreference != null) {
			// Whether the send-log entry shows is decided once, here; toggling logging later
			// changes AppState.loggingEnabled but does not add or remove this entry until the page
			// is built again.
			if (AppState.loggingEnabled) {
				sendLogPreference.setOnPreferenceClickListener(this);
			} else {
				
				// If activity logging is not enabled then remove this item.
				PreferenceScreen advancedSettings = (PreferenceScreen) findPreference("advancedSettings");
				if (advancedSettings != null) {
					advancedSettings.removePreference(sendLogPreference);
				}
			}
		}

		clearCachePreference = findPreference("clearCache");
		if (clearCachePreference != null) {
			clearCachePreference.setOnPreferenceClickListener(this);
		}
		
		// Handle backup settings
		backupPreference = findPreference("backupSettings");
		if (backupPreference != null) {
			backupPreference.setOnPreferenceClickListener(this);
		}

		// Handle restore settings
		restorePreference = findPreference("restoreSettings");
		if (restorePreference != null) {
			restorePreference.setOnPreferenceClickListener(this);
		}		

		// All three tap-action entries share onPreferenceClick, which maps each key to its own
		// package and class key pair; the weekday entry maps to the date keys.
		Preference preference = findPreference("hourClickAction");
		preference.setOnPreferenceClickListener(this);

		preference = findPreference("minutesClickAction");
		preference.setOnPreferenceClickListener(this);
		
		preference = findPreference("weekdayClickAction");
		preference.setOnPreferenceClickListener(this);
	}

	@Override
	public final void onPause() {
		try {
			// Dismiss any open dialog
			if (backupDialog != null)
				backupDialog.dismiss();		
			// the dismissed dialog would keep this page's activity alive
			backupDialog = null;
		} catch (Exception error) {
			error.printStackTrace();
		}
		super.onPause();
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning true lets the preference keep the new value; any key other than the two below
		// leaves it unsaved.
		boolean handled = false;
		
		if (preference.getKey().equals("logActivity")) {
			AppState.loggingEnabled = (Boolean) newValue;
			handled = true;
		} else if (preference.getKey().equals("weatherLanguage")) {
			DebugLog.writeLog("Setting new locale to " + newValue);
			// The language is also written to the app's own store before the locale is set. The
			// host activity is then finished and restarted with its original intent, so every page
			// reloads its text in the new language; this cast needs the host to be a
			// PreferencesActivity.
			AppState.AppPreferences.putString("weatherLanguage", (String) newValue);
			LocaleHelper.setLocale(getActivity(), (String) newValue);
					
			PreferencesActivity currentActivity = (PreferencesActivity) getActivity();
			Intent prefIntent = currentActivity.getIntent();
			currentActivity.finish();
			currentActivity.startActivity(prefIntent);

			handled = true;
		}
		
		return handled;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		
		// Handle backup settings button.
		if (preference.getKey().equals("backupSettings")) {
			// A new dialog is built on every click and kept in the static field so onPause can
			// dismiss it.
			backupDialog = new AlertDialog.Builder(getActivity()).create();			
			backupDialog.setTitle(getResources().getString(R.string.save_settings));
			backupDialog.setMessage(getResources().getString(R.string.enter_settings_name));
			
			final EditText text = new EditText(getActivity());

			backupDialog.setView(text);
			
			// Prefills a default name; if it is left unchanged, OK saves settings.set.
			text.setText("settings");

			backupDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.btnOk),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The typed name becomes the file name with .set appended; an empty
							// name only shows the not-saved toast and writes nothing.
							String filename = text.getText().toString();
							// The same folder, made when it does not exist yet.
							String path = DebugLog.getAppDirectoryPath();
							
							// Error checking
							if (filename == null) {
								DebugLog.showToast(getActivity(), getResources().getString(R.string.msg_settings_not_saved));
								return;
							} else if (filename.equals("")) {
								DebugLog.showToast(getActivity(), getResources().getString(R.string.msg_settings_not_saved));
								return;
							}
							
							File settingsFile = new File(path, filename + ".set");							

	    					// exportToFile reports success as a boolean, which picks the toast.
	    					if (AppState.AppPreferences.exportToFile(settingsFile)) {
	    						DebugLog.showToast(getActivity(), getResources().getString(R.string.msg_settings_succesfully_saved));
	    					} else {
	    						DebugLog.showToast(getActivity(), getResources().getString(R.string.msg_error_saving_settings));	    						
	    					}
						}
					});

			// Negative button
			backupDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.btnCancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Do nothing
						}
					});
		
			backupDialog.show();
		} else if (preference.getKey().equals("restoreSettings")) {
			Intent i = new Intent(getActivity(), SettingsSelectionActivity.class);
			// The result arrives in onActivityResult under the same request code 105.
			startActivityForResult(i, 105);
		} else if (preference.getKey().equals("sendLog")) {
			// The log is rotated before the backup file is fetched and handed to the feedback
			// sender.
			DebugLog.rotateLogFile();
						
			FeedbackSender.sendFeedback(getActivity(), DebugLog.getLogBackupFile());		
		}  else if (preference.getKey().equals("clearCache")) {
			// Clears cached weather files under the app directory, then confirms with a toast.
			WeatherUtilities.clearCache(DebugLog.getAppDirectoryPath());
			DebugLog.showToast(getActivity(), getResources().getString(R.string.msg_cached_files_deleted));
		} else if (preference.getKey().equals("hourClickAction")) {
			launchApplicationSelection("hourClickPackageName", "hourClickClassName");			
		} else if (preference.getKey().equals("minutesClickAction")) {
			launchApplicationSelection("minutesClickPackageName", "minutesClickClassName");
		} else if (preference.getKey().equals("weekdayClickAction")) {
			launchApplicationSelection("dateClickPackageName", "dateClickClassName");
		}
		
		// Always returns false, so no click is reported as consumed here.
		return false;
	}
}
