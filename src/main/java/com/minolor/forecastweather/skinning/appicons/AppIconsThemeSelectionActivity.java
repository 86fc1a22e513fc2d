/*
 * Shows seven colored app-icon themes over the device wallpaper and returns the tapped theme's id
 * to the caller as the "theme" extra with RESULT_OK, then finishes. The theme list and its adapter
 * live in static fields, so they are built only when null and cleared again in onDestroy. A scroll
 * listener keeps the adapter's scrolling flag in step with the list, and every pause refreshes all
 * widgets so a newly picked theme shows on the home screen.
 */
package com.minolor.forecastweather.skinning.appicons;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.nativemob.client.NativeAPI;
import com.minolor.ads.AdBanner;
import com.minolor.ads.AdFactory;
import com.minolor.forecastweather.ActivityBase;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.WidgetUtils;
import com.minolor.forecastweather.helpers.AppSettings;
import com.minolor.weatherinterface.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Iterator;

public class AppIconsThemeSelectionActivity extends ActivityBase {

	/**
	 * Static, so the list and adapter outlive the activity instance; onDestroy nulls both so the
	 * next onCreate rebuilds them.
	 */
	static ArrayList themes = null;
	static ThemeAdapter themeAdapter = null;

	private AdBanner adController = null;
	AnalyticsTracker analytics = null;
	private boolean doNotSaveToPrefs = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.app_icon_themes);

		NativeAPI.showAdaptiveInterstitial(this);

		super.setActionBarTitle(getResources().getString(R.string.app_icons_theme_selection_name));

		adController = AdFactory.create(this, AppSettings.getAdUnitId(this), AppSettings.getAlternateAdUnitId(this), AppSettings.getAdType());
		adController.load();

		Intent configIntent = getIntent();

		try {
			// Only the exact string "true" sets the flag; a missing extra throws on equals, is
			// caught, and leaves it false.
			this.doNotSaveToPrefs = configIntent.getStringExtra("do_not_save_to_prefs").equals("true");
		}
		catch(Exception ie) {
			ie.printStackTrace();
		}

		this.analytics = new AnalyticsTracker();
        try {
            // If the wallpaper cannot be read, the exception is caught and the background keeps
            // its layout default.
            Drawable wallpaperDrawable = WallpaperManager.getInstance(this).getDrawable();

            ImageView imgBackground = (ImageView)findViewById(R.id.imgBackground);
            imgBackground.setImageDrawable(wallpaperDrawable);
        }
        catch(Exception ie) {
            ie.printStackTrace();
        }
		
		// Theme ids 0 to 6 match list positions, and ThemeAdapter adds them to drawable bases, so
		// the order and ids must stay aligned.
		if(themes==null) {
			themes = new ArrayList<IconTheme>();

			themes.add(new IconTheme("White", 0));
			themes.add(new IconTheme("Black", 1));
			themes.add(new IconTheme("Blue", 2));
			themes.add(new IconTheme("Orange", 3));
			themes.add(new IconTheme("Green", 4));
			themes.add(new IconTheme("Yellow", 5));
			themes.add(new IconTheme("Red", 6));
        }
				
		// Built only when absent, around the same static list, so the adapter and the click
		// listener index the same entries.
		if(themeAdapter==null)
			themeAdapter = new ThemeAdapter(this, themes);

		ListView lv;
		lv = (ListView)findViewById(R.id.list);
		lv.setAdapter(themeAdapter);

		lv.setOnItemClickListener(itemClickListener);
			
		((ListView)findViewById(R.id.list)).setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(themeAdapter != null) {
					
				// Any non-idle state sets the flag, and returning to idle clears it and forces
				// every visible row to rebind.
				if (scrollState != SCROLL_STATE_IDLE)
		        	themeAdapter.scrolling = true;
		        else {
		        	themeAdapter.scrolling = false;
		        	themeAdapter.notifyDataSetChanged();
		        }
				}
		    }

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			
		  });
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
	    
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			
			// position maps directly into themes because the adapter shows the same list in the same
			// order.
			IconTheme theme = (IconTheme) themes.get(position);
			
			try {
				Intent data = new Intent();

	            // The caller receives the int id, 0 for White through 6 for Red, not the position
	            // or name.
	            data.putExtra("theme", theme.themeId);

	            setResult(RESULT_OK, data);

	            finish();
			}
			catch(Exception ie) {
				ie.printStackTrace();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		try {
			// Clears the shared list and adapter when the screen goes, so a pause keeps them; each
			// step is caught separately so one failure does not skip the rest.
			for(Iterator i  = themes.iterator(); i.hasNext();) {
				IconTheme theme = (IconTheme)i.next();
				theme = null;
			}
		}
		catch(Exception ie) {
			ie.printStackTrace();
		}
		
		try {
			themes.clear();
			themes = null;
		}
		catch(Exception ie) {
			ie.printStackTrace();
		}
		
		try {
			themeAdapter.clearThemes();
			themeAdapter.clear();
			themeAdapter = null;
		}
		catch(Exception ie) {
			ie.printStackTrace();
		}
		
		System.gc();
	}
	
	@Override
	public void onStart() {
		super.onStart();

	}
	
	@Override
	public void onStop() {
		super.onStop();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Widgets are redrawn on every pause, including the one caused by finish() after a selection;
	 * failures are caught so the pause completes.
	 */
	@Override
	public void onPause() {		
		super.onPause();
		
		try {
			WidgetUtils.updateAllWidgets(this);
		}
		catch(Exception ie) {
			ie.printStackTrace();
		}
	}
}
