/*
 * Binds a list of BatteryIconTheme entries to list rows, each showing four icons and the theme
 * name. The list passed in is kept by reference and used for both the count and each row, so the
 * owning activity's changes and clearThemes act on the same list. getView inflates a row only when
 * no recycled view is given, caches its views in a BatteryIconsViewHolder stored as the view's
 * tag, and on reuse only rebinds the images and text.
 */
package com.minolor.forecastweather.skinning.batteryicons;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minolor.forecastweather.R;

import java.util.ArrayList;

public final class BatteryIconsAdapter extends ArrayAdapter{
	
	/**
	 * Held by reference; getCount and getView read it instead of the base adapter's own storage,
	 * which this constructor leaves empty.
	 */
	private ArrayList themes;
	private Activity activity = null;

	public BatteryIconsAdapter(Activity activity, ArrayList themes){
		super(activity, R.layout.battery_icons_rowlayout);		
		this.activity = activity;
		this.themes = themes;	
	}
	
	/**
	 * Empties the shared list itself, so the caller's list is emptied too; any exception, such as
	 * from a null list, is printed and swallowed.
	 */
	public final void clearThemes(){
		try{
	    	themes.clear();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public final int getCount(){
		return themes.size();
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent){
		BatteryIconsViewHolder viewHolder;
		
		// The holder stored as the tag lets a recycled row skip the five view lookups below.
		if (convertView == null){
			LayoutInflater inflator = activity.getLayoutInflater(); 
			convertView = inflator.inflate(R.layout.app_icons_rowlayout, null, true);
			
			viewHolder = new BatteryIconsViewHolder();
			viewHolder.icon1 = (ImageView)convertView.findViewById(R.id.imgIcon1);		
			viewHolder.icon2 = (ImageView)convertView.findViewById(R.id.imgIcon2);
			viewHolder.icon3 = (ImageView)convertView.findViewById(R.id.imgIcon3);
			viewHolder.icon4 = (ImageView)convertView.findViewById(R.id.imgIcon4);
			viewHolder.description = (TextView)convertView.findViewById(R.id.txtDescription);

			convertView.setTag(viewHolder);
			
		}else{
			viewHolder = (BatteryIconsViewHolder)convertView.getTag();
		}
		
		// drawable ids are offset by the theme id
		switch(((BatteryIconTheme)themes.get(position)).themeId){
			case 1:
				viewHolder.icon1.setImageDrawable(activity.getResources().getDrawable(2130837642 + ((BatteryIconTheme)themes.get(position)).themeId));
				viewHolder.icon2.setImageDrawable(activity.getResources().getDrawable(2130837648 + ((BatteryIconTheme)themes.get(position)).themeId));
				viewHolder.icon3.setImageDrawable(activity.getResources().getDrawable(2130837662 + ((BatteryIconTheme)themes.get(position)).themeId));
				viewHolder.icon4.setImageDrawable(activity.getResources().getDrawable(2130837668 + ((BatteryIconTheme)themes.get(position)).themeId));
				break;
			default:
				viewHolder.icon1.setImageDrawable(activity.getResources().getDrawable(2130837632 + ((BatteryIconTheme)themes.get(position)).themeId));
				viewHolder.icon2.setImageDrawable(activity.getResources().getDrawable(2130837638 + ((BatteryIconTheme)themes.get(position)).themeId));
				viewHolder.icon3.setImageDrawable(activity.getResources().getDrawable(2130837652 + ((BatteryIconTheme)themes.get(position)).themeId));
				viewHolder.icon4.setImageDrawable(activity.getResources().getDrawable(2130837658 + ((BatteryIconTheme)themes.get(position)).themeId));
			break;
		}
		
		// Text and images are set on every bind because a recycled row still shows its previous
		// entry.
		viewHolder.description.setText(((BatteryIconTheme)themes.get(position)).name);
				
		return convertView;
	}

}
