/*
 * Runs the top settings page: onCreate loads it from XML, wires click handling onto the share,
 * about and rate entries, shows the app version, and removes entries this build does not offer.
 * onPreferenceClick starts the about screen, a share chooser or the store page.
 * onPreferenceTreeClick opens the appearance, clock, weather, notification and advanced pages by
 * replacing the container fragment and pushing a back-stack entry. Keys for those pages come from
 * string resources and must match the XML.
 */
package com.minolor.forecastweather.preferences;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;
import android.text.Html;

import com.minolor.forecastweather.About;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.helpers.DebugLog;
import com.minolor.utilities.ResourceUtils;

public final class MainSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	
	private Preference shareWidgetPreference;
	private Preference aboutPreference;
	private Preference rateWidgetPreference;
	
	private Preference premiumVersionPreference;
	
	private Preference appVersionPreference;
	
	private Preference placeholderPreference;
	
	private Preference unusedPreference;
	
	// Dialog instances
	private static AlertDialog infoDialog = null;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		addPreferencesFromResource(R.xml.preferences_main);
		
		setToolbarTitle(getResources().getString(R.string.settings_category));
		setToolbarNavigationIcon(R.drawable.ic_settings);	
		
		// Add handler to the share widget preference
		shareWidgetPreference = findPreference("settingsShare");
		shareWidgetPreference.setOnPreferenceClickListener(this);
		
		// Add handler to the about widget preference
		aboutPreference = findPreference("settingsAbout");
		aboutPreference.setOnPreferenceClickListener(this);
		
		// Add handler to the rate widget preference
		rateWidgetPreference = findPreference("settingsRateWidget");
		rateWidgetPreference.setOnPreferenceClickListener(this);
		
		appVersionPreference = findPreference("settingsAppVersion");
		
		if (appVersionPreference != null) {
			String proVersion = getResources().getString(R.string.premium_version);
			// The summary is the version reported by DebugLog followed by the premium-version
			// label, separated by a space.
			appVersionPreference.setSummary(DebugLog.getAppVersion(getActivity()) + " " + proVersion);
		}
		
		premiumVersionPreference = findPreference("settingsPremiumVersion");
		
		// The premium entry is taken out whenever the information category exists, so in that case
		// it never shows on this page.
		PreferenceCategory infoCategory = (PreferenceCategory) findPreference("informationCategory");
		if (infoCategory != null) 
		{
			infoCategory.removePreference(premiumVersionPreference);
		}
		
		// When the install-source check in ResourceUtils returns true, the share and rate entries
		// are removed as well; a failure there is only printed and the page still loads.
		if (ResourceUtils.isInstalledFromAmazon(getActivity())) 	
		{
			try {
					PreferenceCategory pref = (PreferenceCategory) findPreference("informationCategory");
					pref.removePreference(findPreference("settingsShare"));
					pref.removePreference(findPreference("settingsRateWidget"));
			}
			catch(Exception e) {
					e.printStackTrace();
			}
		}

	}
	
	@Override
	public void onDestroy() {					
		super.onDestroy();
	}
	
	@Override
	public final void onPause() {
		try {
			// Dismiss any open dialog
			if (infoDialog != null)
				infoDialog.dismiss();
		} catch (Exception error) {
			error.printStackTrace();
		}
		super.onPause();	
	}
	
	// Handle preference changes
	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		return false;
	}
	
	// Handle button clicks.
	@Override
	public final boolean onPreferenceClick(Preference preference) {
		
		if (preference.getKey().equals("settingsAbout")) {
			try {
				Intent intent = new Intent(getActivity(), About.class);
				startActivity(intent);
			} catch (Exception error) {
				error.printStackTrace();
			}
		} else if (preference.getKey().equals("settingsShare")) {

			// Builds a text/html send intent carrying the app name and a store link, and lets the
			// user pick the target app from a chooser.
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/html");
			
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));			
			
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_title));
			shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getResources().getString(R.string.app_name) +
					"<br/><br/>http://market.android.com/details?id=com.minolor.forecastweather"));
			startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_widget)));
			
		} else if (preference.getKey().equals("settingsRateWidget")) {
			// Opens the store page through a view intent.
			Uri marketUri = Uri.parse("http://market.android.com/details?id=com.minolor.forecastweather");
			startActivity(new Intent(Intent.ACTION_VIEW).setData(marketUri));
		}
		
		// Returning false leaves default click handling in place.
		return false;
	}

	@Override
	public final boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		boolean handled = false;
		// The base handling runs first; the result of super is ignored, and only the navigations
		// below set the returned value.
		super.onPreferenceTreeClick(preferenceScreen, preference);
		
		// Open the settings page that matches the selected preference.
		if (preference.getKey().equals(getActivity().getResources().getString(R.string.prefs_appearance))) {

			// Example: a key equal to the appearance string resource swaps in
			// AppearanceSettingsFragment with a back-stack entry named by the appearance title, so
			// Back returns to this page.
			getFragmentManager().beginTransaction().replace(R.id.container,
					new AppearanceSettingsFragment()).addToBackStack(
					getResources().getString(R.string.appearance_settings)).commit();
			handled = true;
		} else if (preference.getKey().equals(getActivity().getResources().getString(R.string.prefs_timedate))) {

			getFragmentManager().beginTransaction().replace(R.id.container,
					new TimeDatePreferences()).addToBackStack(
					getResources().getString(R.string.clock_settings)).commit();
			handled = true;
		} else if (preference.getKey().equals(getActivity().getResources().getString(R.string.prefs_weatherlocation))) {
				
			getFragmentManager().beginTransaction().replace(R.id.container,
					 new WeatherLocationPreferences()).addToBackStack(
					getResources().getString(R.string.weather_settings)).commit();
			handled = true;
		} else if (preference.getKey().equals(getActivity().getResources().getString(R.string.prefs_notifications))) {
			
			getFragmentManager().beginTransaction().replace(R.id.container,
					 new NotificationPreferences()).addToBackStack(
					getResources().getString(R.string.notification_settings)).commit();
			handled = true;
		} else if (preference.getKey().equals("settingsPremiumVersion")) {
			Uri marketUri = Uri.parse("market://details?id=com.minolor.forecastweather");
			startActivity(new Intent(Intent.ACTION_VIEW).setData(marketUri));
		} else if (preference.getKey().equals(getActivity().getResources().getString(R.string.prefs_advanced))) {

			getFragmentManager().beginTransaction().replace(R.id.container,
					 new AdvancedSettingsFragment()).addToBackStack(
					getResources().getString(R.string.advanced_settings)).commit();
			handled = true;
		}

		// True tells the framework this click was handled.
		return handled;
	}	
}
