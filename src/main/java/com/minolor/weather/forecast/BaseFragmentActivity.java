/*
 * Keeps a process-wide selected index in a mutable static field that any code can read or
 * overwrite.
 */
package com.minolor.weather.forecast;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {

	public static int selectedIndex = 0;

	public static int getSelectedIndex() {
		return selectedIndex;
	}
}
