/*
 * Caches one row's texts, preview image and three status layouts, so the adapter can reuse a row
 * without looking its views up again.
 */
package com.minolor.forecastweather.skinning.externalthemes;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ExternalThemesViewHolder{
	
	public TextView title;
	public TextView description;
	public ImageView preview;
	
	public LinearLayout installedLayout;
	public LinearLayout notInstalledLayout;
	public LinearLayout tapToSelectLayout;
}
