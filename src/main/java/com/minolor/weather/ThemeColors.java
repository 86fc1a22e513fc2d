package com.minolor.weather;

import com.minolor.forecastweather.R;

/**
 * Colours and drawables of the forecast screens. moonPhases and WIND_ICON_BASE are the first of
 * consecutive runs (30 moon phases, 13 Beaufort levels) that the callers add an offset to.
 */
public final class ThemeColors {
	/**
	 * These three are drawable ids, not colour ids, despite the class name, so load them as
	 * drawables.
	 */
	public static final int PRIMARY = R.drawable.forecast_primary;
	public static final int SECONDARY = R.drawable.forecast_secondary;
	public static final int TERTIARY = R.drawable.forecast_bg;
	public static final int actionBarBackground = R.drawable.actionbar_bg;
	public static final int footerBarBackground = R.drawable.footerbar_bg;
	/**
	 * moonPhases + phase (0-29) and WIND_ICON_BASE + level (0-12) pick drawables by arithmetic.
	 */
	public static final int moonPhases = R.drawable.ic_moon_00;
	public static final int iconPlaceholder = R.drawable.ic_icon_placeholder;
	public static final int WIND_ICON_BASE = R.drawable.ic_beaufort_00;
	public static final int notificationIcon = R.drawable.ic_notification;
}
