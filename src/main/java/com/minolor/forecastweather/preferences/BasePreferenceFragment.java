/*
 * Base for the settings pages: onCreate points the preference manager at the app's named
 * preferences file and finds the toolbar in the host activity. The two setters update that toolbar
 * and do nothing when none was found.
 */
package com.minolor.forecastweather.preferences;

import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;

import com.minolor.forecastweather.R;

public class BasePreferenceFragment extends PreferenceFragment {
	Toolbar toolbar = null;
	private String title = "";

	public final void setToolbarNavigationIcon(int resourceId) {
		try {
			if (toolbar != null)
				toolbar.setNavigationIcon(resourceId);
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	public final void setToolbarTitle(String title) {
		// The title is stored even without a toolbar; subclasses call these setters after
		// super.onCreate, so the toolbar lookup has already run.
		this.title = title;
		
		try {
			if (toolbar != null)
			toolbar.setTitle(this.title);
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
					
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		
		// Set the name of the preference file					
		getPreferenceManager().setSharedPreferencesName("com.minolor.forecastweather");
		
		// Find the toolbar within the parent activity.
		toolbar = (Toolbar) getActivity().findViewById(R.id.actionbar);
		
		try {
			if (toolbar != null)
			toolbar.setNavigationIcon(R.drawable.ic_up);
		} catch (Exception error) {
			error.printStackTrace();
		}					
	}

	@Override
	public void onPause() {					
		super.onPause();
	}
}
