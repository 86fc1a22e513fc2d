/*
 * Renders the shared theme list as rows of four preview icons and a name. It reads the list passed
 * to its constructor rather than ArrayAdapter's own storage. Rows are inflated once, cached
 * through a ThemeViewHolder stored in the row tag, and rebound on reuse. The activity clears the
 * list through clearThemes when it is destroyed.
 */
package com.minolor.forecastweather.skinning.appicons;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minolor.forecastweather.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class ThemeAdapter extends ArrayAdapter {

	private ArrayList themes;
	private Activity activity = null;
	protected boolean scrolling = false;

	public ThemeAdapter(Activity activity, ArrayList themes) {
		// The superclass gets only the row layout and no items, which is why getCount and getView
		// read the local list instead.
		super(activity, R.layout.app_icons_rowlayout);

		this.activity = activity;
		this.themes = themes;
	}

	/**
	 * Clearing the shared list makes getCount return 0; a null list throws, which is caught and
	 * printed.
	 */
	public void clearThemes() {
		try {
			for(Iterator i = themes.iterator(); i.hasNext();) {
				IconTheme theme = (IconTheme)i.next();
				theme = null;
			}
			
			themes.clear();
		}
		catch(Exception ie) {
			ie.printStackTrace();
		}
		
	}
	
	@Override
	public int getCount() {
		return themes.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = null;
		ThemeViewHolder holder = null;

		// A new row is inflated and its views looked up only when there is nothing to recycle; a
		// recycled row reuses the holder stored in its tag.
		if(convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(R.layout.app_icons_rowlayout, null, true);
			holder = new ThemeViewHolder();

			holder.icon1 = (ImageView)row.findViewById(R.id.imgIcon1);
			holder.icon2 = (ImageView)row.findViewById(R.id.imgIcon2);
			holder.icon3 = (ImageView)row.findViewById(R.id.imgIcon3);
			holder.icon4 = (ImageView)row.findViewById(R.id.imgIcon4);
			holder.description = (TextView)row.findViewById(R.id.txtDescription);

			row.setTag(holder);
		}
		else {
			row = convertView;
			holder = (ThemeViewHolder)row.getTag();
		}

		// each theme's icons follow the base drawable ids, offset by the theme id
		holder.icon1.setImageDrawable(this.activity.getResources().getDrawable((2130837711 + ((IconTheme) themes.get(position)).themeId)));
		// For Orange, with themeId 3, each of the four lookups uses its own base plus 3, so every
		// icon set depends on drawables ordered by theme id.
		holder.icon2.setImageDrawable(this.activity.getResources().getDrawable((2130837694 + ((IconTheme) themes.get(position)).themeId)));
		holder.icon3.setImageDrawable(this.activity.getResources().getDrawable((2130837625 + ((IconTheme) themes.get(position)).themeId)));
		holder.icon4.setImageDrawable(this.activity.getResources().getDrawable((2130837702 + ((IconTheme) themes.get(position)).themeId)));
		holder.description.setText(((IconTheme) themes.get(position)).name);
        
		return row;
	}
}
