/*
 * Binds ExternalTheme entries to list rows showing a preview, title, summary and one of two status
 * areas. It reads the count and items from the list passed to the constructor, which it shares
 * with the activity, not from the base adapter's storage. Rows are inflated once and their views
 * cached in an ExternalThemesViewHolder tag for reuse.
 */
package com.minolor.forecastweather.skinning.externalthemes;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minolor.forecastweather.R;

import java.util.ArrayList;

public final class ExternalThemesAdapter extends ArrayAdapter{
	
	private ArrayList themes;
	private Activity activity = null;
	/**
	 * Set by the activity's scroll listener: true while the list moves, false once it is idle.
	 */
	protected boolean scrolling;

	public ExternalThemesAdapter(Activity activity, ArrayList themes){
		super(activity, R.layout.widget_themes_rowlayout);		
		this.activity = activity;
		this.themes = themes;	
	}
	
	/**
	 * Clears the shared list, so the activity's copy is emptied too; exceptions are printed and
	 * swallowed.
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
		ExternalThemesViewHolder viewHolder;
		
		// Only a fresh row is inflated and looked up; a recycled row brings its holder as the tag.
		if (convertView == null){			
			// inflate the row layout
			LayoutInflater inflator = activity.getLayoutInflater(); 
			convertView = inflator.inflate(R.layout.external_themes_rowlayout, null, true);
			
			// cache view fields into the holder
			viewHolder = new ExternalThemesViewHolder();			
			viewHolder.title = (TextView)convertView.findViewById(R.id.txtTitle);
			viewHolder.description = (TextView)convertView.findViewById(R.id.txtDescription);
			viewHolder.preview = (ImageView)convertView.findViewById(R.id.imgPreview);
			viewHolder.installedLayout = (LinearLayout)convertView.findViewById(R.id.layoutInstalled);
			viewHolder.notInstalledLayout = (LinearLayout)convertView.findViewById(R.id.layoutNotInstalled);
			viewHolder.tapToSelectLayout = (LinearLayout)convertView.findViewById(R.id.layoutTapToSelect);
			convertView.setTag(viewHolder);			
		}else{
			// re-use the holder
			viewHolder = (ExternalThemesViewHolder)convertView.getTag();
		}
		
		viewHolder.preview.setImageResource(((ExternalTheme)themes.get(position)).previewResId);

		viewHolder.title.setText(((ExternalTheme)themes.get(position)).title);

		viewHolder.description.setText(((ExternalTheme)themes.get(position)).summary);

		// Installed rows show the installed and tap-to-select areas and hide the other;
		// uninstalled rows show only the not-installed area. Both branches set all three, since a
		// recycled row keeps its previous visibility.
		if (((ExternalTheme)themes.get(position)).installed){
			viewHolder.installedLayout.setVisibility(View.VISIBLE);
			viewHolder.tapToSelectLayout.setVisibility(View.VISIBLE);
			viewHolder.notInstalledLayout.setVisibility(View.GONE);
		}else{
			viewHolder.installedLayout.setVisibility(View.GONE);
			viewHolder.tapToSelectLayout.setVisibility(View.GONE);
			viewHolder.notInstalledLayout.setVisibility(View.VISIBLE);
		}
			
		return convertView;
	}

}
