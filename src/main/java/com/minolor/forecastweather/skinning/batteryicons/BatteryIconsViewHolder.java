/*
 * Caches the four icon views and the name text of one row, stored as that row's tag by the
 * adapter.
 */
package com.minolor.forecastweather.skinning.batteryicons;

import android.widget.ImageView;
import android.widget.TextView;

final class BatteryIconsViewHolder{
	
	public ImageView icon1;
	public ImageView icon2;
	public ImageView icon3;
	public ImageView icon4;
	public TextView description;	
}
