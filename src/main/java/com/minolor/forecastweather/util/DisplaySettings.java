package com.minolor.forecastweather.util;

import com.minolor.forecastweather.AppState;

/**
 * Display choices read from the app's preferences: the weather icon set and whether the first-start
 * location setup has been done.
 */
public final class DisplaySettings {

	/** Number of weather icon sets bundled as drawables (sets 1..9); sets from 20 come from icon packs. */
	public static final int BUNDLED_ICON_SETS = 9;

	private DisplaySettings() {
	}

	/**
	 * The weather icon set the user picked (pref weatherIconsTheme): 1..9 for the bundled sets, 20 and
	 * above for an icon pack. A missing or unknown value gives set 1.
	 */
	public static int getIconSet() {
		int set = 1;
		if (AppState.AppPreferences != null) {
			try {
				// The value is trimmed so padded text still parses. Text that is not a number
				// gives set 1.
				set = Integer.parseInt(AppState.AppPreferences.getString("weatherIconsTheme", "1").trim());
			} catch (NumberFormatException e) {
				set = 1;
			}
		}
		// Values 10 to 19 lie between the bundled sets and the icon-pack sets, so they fall back
		// to set 1, like zero and negatives. For example, "12" gives 1 and "25" stays 25.
		if (set < 1 || (set > BUNDLED_ICON_SETS && set < 20))
			set = 1;
		return set;
	}

	/** True once the first-start location setup has finished (pref locationInitialized). */
	public static boolean isLocationSet() {
		return AppState.AppPreferences != null
				&& AppState.AppPreferences.getBoolean2("locationInitialized", false);
	}
}
