package com.minolor.forecastweather.skinning.batteryicons;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.minolor.ads.AdBanner;
import com.minolor.ads.AdFactory;
import com.minolor.forecastweather.ActivityBase;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.WidgetUtils;
import com.minolor.forecastweather.helpers.AppSettings;
import com.minolor.weatherinterface.AnalyticsTracker;

import java.util.ArrayList;

/**
 * Lets the user pick a battery icon theme and returns the chosen theme id to the caller as the
 * "theme" extra of an OK result.
 */
public class BatteryIconsThemeSelectionActivity extends ActivityBase{
		
    /**
     * Static, so the list outlives this instance; it is only rebuilt when a previous onDestroy has
     * set it to null.
     */
    static ArrayList themeList = null;
    /**
     * Static and shared with themeList; onDestroy clears and nulls both so the next onCreate builds
     * a fresh adapter bound to this activity.
     */
    private static BatteryIconsAdapter adapter = null;
    private AdBanner adManager = null;
    AnalyticsTracker analytics = null;

    public void onCreate(Bundle icicle){
    	super.onCreate(icicle);
    	setContentView(R.layout.battery_icon_themes);
		setActionBarTitle(getResources().getString(R.string.battery_icons_theme_selection_name));
    	    	
    	adManager = AdFactory.create(this, AppSettings.getAdUnitId(this), AppSettings.getAlternateAdUnitId(this), AppSettings.getAdType());
    	adManager.load();
    	
        analytics = new AnalyticsTracker();

    	//use the wallpaper as background
        try{  
        	// Any failure reading the wallpaper is caught so the screen still opens, just without
        	// a background image.
        	WallpaperManager wpm = WallpaperManager.getInstance(this);
        	Drawable drawable = wpm.getDrawable();
        	ImageView background = (ImageView) findViewById(R.id.imgBackground);
        	background.setImageDrawable(drawable);  
        } catch (Exception e){
        	e.printStackTrace();
        }
        
        //prepare theme data
    	if (themeList == null){
	    	// Theme ids 0 and 1 are the offsets the adapter adds to its drawable ids; adding a
	    	// theme needs matching drawables there.
	    	themeList = new ArrayList();
	    	themeList.add(new BatteryIconTheme("White", 0));
	    	themeList.add(new BatteryIconTheme("Black", 1));
    	}

    	//display array list into listview
        if (adapter == null){
        	// The adapter holds themeList by reference, so clearing one empties the other.
        	adapter = new BatteryIconsAdapter(this, themeList); //create adapter
        }
        
        //setup on item click listener
        ListView theListView = (ListView)findViewById(R.id.list);
        theListView.setAdapter(adapter); //set adapter
        theListView.setOnItemClickListener(onItemClickListener);
    }
    
    // handles the on item click
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View v, int position, long id){
			// position indexes themeList directly, which holds because the adapter's getCount
			// returns this same list's size.
			BatteryIconTheme itemClicked = (BatteryIconTheme) themeList.get(position);
			try{
	    		Intent newIntent = new Intent();
	    		// The caller reads the "theme" extra as the selected themeId.
	    		newIntent.putExtra("theme", itemClicked.themeId);
	            setResult(Activity.RESULT_OK, newIntent);
	            finish();
			}catch(Exception e){
				e.printStackTrace();
			}
		}	
    };
	
	public void onDestroy(){
		super.onDestroy();
		
	    // Each step has its own try so one failure does not stop the later steps.
        try{
        	// Clearing empties the adapter's list as well, since both refer to the same ArrayList.
        	themeList.clear();
        	themeList = null;
        }catch(Exception e){
        	e.printStackTrace();
        }

        try{
        	adapter.clearThemes();
        	adapter.clear();
        	adapter = null;
        }catch(Exception e){
        	e.printStackTrace();
        }
        
        System.gc();
	}
	
	public void onPause(){
		super.onPause();
        
        try{
        	// Refreshes widgets on every pause, whether or not a theme was chosen.
        	WidgetUtils.updateAllWidgets(this);
        }catch(Exception e){
        	e.printStackTrace();
        }
	}

	public void onResume(){
		super.onResume();
	}

	public void onStart(){
		super.onStart();
		
	}

	public void onStop(){
		super.onStop();
	}
}
