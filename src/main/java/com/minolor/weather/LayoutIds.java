/*
 * Exposes the layout resource ids of the forecast pages, their rows and the options popup as int
 * constants from the app's generated R class.
 */
package com.minolor.weather;

import com.minolor.forecastweather.R;

/**
 * Layouts of the forecast pages, their rows and the options popup.
 */
public final class LayoutIds {
	/**
	 * Each value is read from R.layout, so renaming a layout resource means changing its reference
	 * here too.
	 */
	public static final int dayFragmentMedium = R.layout.forecast_day_medium;
	public static final int dayFragmentTall = R.layout.forecast_day_tall;
	public static final int forecastListFragment = R.layout.forecast_list;
	public static final int forecastListItem = R.layout.forecast_list_item;
	public static final int hourlyFragment = R.layout.hourly_forecast;
	public static final int hourlyRow = R.layout.hourly_row;
	public static final int popupMenu = R.layout.popup_menu;
	public static final int popupMenuItem = R.layout.popup_menu_item;
	public static final int windFragment = R.layout.wind_forecast;
	public static final int windRow = R.layout.wind_row;
}
