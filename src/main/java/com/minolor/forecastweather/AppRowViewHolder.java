/*
 * Pairs a list row's label and icon views so recycled rows skip lookups.
 */
package com.minolor.forecastweather;

import android.widget.ImageView;
import android.widget.TextView;

final class AppRowViewHolder {
	public TextView label;
	public ImageView icon;
}
