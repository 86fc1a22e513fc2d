/*
 * Shows the advanced appearance page from its XML resource and sets the toolbar title and up icon;
 * both listener methods return false and are not registered on any preference, so the page's
 * entries rely on default preference behavior.
 */
package com.minolor.forecastweather.preferences;

import android.os.Bundle;
import android.preference.Preference;

import com.minolor.forecastweather.R;

public final class AppearanceAdvancedFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);										

		addPreferencesFromResource(R.xml.preferences_appearance_advanced);
		
		setToolbarTitle(getResources().getString(R.string.appearance_advanced_settings));
		setToolbarNavigationIcon(R.drawable.ic_up);		
	}

	@Override
	public final void onPause() {
		super.onPause();
	}
	
	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		return false;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {				
		return false;
	}	
}
