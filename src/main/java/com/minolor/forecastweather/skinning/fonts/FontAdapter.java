/*
 * Feeds a font list screen where each row shows the current time drawn in one font, plus that
 * font's label. The font items live in a static list that every instance shares with the screen
 * that passed it in. getCount reads that list rather than the ArrayAdapter's own store, which
 * stays empty. While the list scrolls, getView hands up to five binds at a time to
 * LoadPreviewTask; otherwise rows are bound at once. The holder's position field lets a deferred
 * bind skip a row that has since been reused.
 */
package com.minolor.forecastweather.skinning.fonts;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.minolor.forecastweather.R;

import java.util.ArrayList;
import java.util.Calendar;

public final class FontAdapter extends ArrayAdapter {
	
	/**
	 * Static so LoadPreviewTask can reach the activity's UI thread and assets; each new adapter
	 * overwrites it.
	 */
	static Activity activity = null;
	private static ArrayList items = null;
	/**
	 * Set by the owning screen's scroll listener; while true, getView defers binds.
	 */
	public boolean scrolling = false;
	
	/**
	 * Counts tasks started but not yet finished: LoadPreviewTask raises it in its constructor and
	 * lowers it in onPostExecute, and at five getView binds directly.
	 */
	int loadingCount = 0;

	public FontAdapter(Activity a, ArrayList list) {
		super(a, R.layout.font_rowlayout);
		
		activity = a;
		
		items = list;
	}
	
	final void bindView(FontViewHolder holder, int position) {
		
		holder.previewView.setTextSize(65);
		holder.previewMinutesView.setTextSize(65);
		
	    // Calendar.HOUR is the 12-hour field, 0 to 11, where 0 is shown as 12. The minute is padded to two digits, e.g. 7
	    // becomes "07", so 3:07 shows as "3 07".
	    String hour = (Calendar.getInstance().get(Calendar.HOUR) + 11) % 12 + 1 + "";
	    String minute = Calendar.getInstance().get(Calendar.MINUTE) + "";
		
	    if (minute.length() == 1) {
	    	minute = "0" + minute;
	    }
	    
	    String time = hour + " " + minute;
	    
		// A bind that arrives after releaseItems has emptied the list does nothing.
		if (items.size() > position) {
			
			// An empty name is the system font entry and uses the default typeface.
			if (!((FontItem) items.get(position)).name.equals("")) {
				
				// "custom1" is not an asset file: it draws the hour and the minute in two Roboto
				// weights side by side. Any other name is opened as a font file from the app's
				// assets.
				if (!((FontItem) items.get(position)).name.equals("custom1")) {
					holder.previewView.setText(time);
					holder.previewView.setTypeface(Typeface.createFromAsset(activity.getAssets(), ((FontItem) items.get(position)).name));
					
					holder.previewMinutesView.setVisibility(View.GONE);
				}
				else {
					holder.previewView.setText(hour + " ");
					holder.previewMinutesView.setText(minute);
					holder.previewMinutesView.setVisibility(View.VISIBLE);
					holder.previewView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "roboto-regular.ttf"));
					holder.previewMinutesView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "roboto-thin.ttf"));
				}
			}
			else {
				holder.previewView.setText(time);
				holder.previewView.setTypeface(Typeface.DEFAULT);
				holder.previewMinutesView.setVisibility(View.GONE);
			}
				
			holder.descriptionView.setText(((FontItem) items.get(position)).label);			
		}
	}
	
	public final void releaseItems() {
		
		try {
			items.clear();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public final int getCount() {
		return items.size();
	}
	
	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		FontViewHolder holder;
		
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.font_rowlayout, null, true);
			holder = new FontViewHolder();
			holder.previewView = (TextView) convertView.findViewById(R.id.txtPreview);
			holder.previewMinutesView = (TextView) convertView.findViewById(R.id.txtPreviewMinutes);
			holder.descriptionView = (TextView) convertView.findViewById(R.id.txtDescription);
			
			convertView.setTag(holder);			
		}
		else {
			holder = (FontViewHolder) convertView.getTag();
		}
		
		holder.position = position;
		if (scrolling && loadingCount < 5) {
			LoadPreviewTask pv = new LoadPreviewTask(this, holder, position);
			pv.execute();			
		}
		else {
			bindView(holder, position);
		}

		return convertView;
	}
}
