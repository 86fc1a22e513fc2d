/*
 * Caches the four icon views and the label of one theme row, stored as the row's tag.
 */
package com.minolor.forecastweather.skinning.appicons;

import android.widget.ImageView;
import android.widget.TextView;

final class ThemeViewHolder {
	public ImageView icon1;
	public ImageView icon2;
	public ImageView icon3;
	public ImageView icon4;
	public TextView description;
}
