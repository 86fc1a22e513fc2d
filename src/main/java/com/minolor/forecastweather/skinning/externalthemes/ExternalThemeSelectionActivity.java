/*
 * Lists theme packages described in string-array resources and lets the user pick one or download
 * it. onCreate builds the static list through loadExternalThemes and wraps it in a static
 * ExternalThemesAdapter, each only when null; releaseResources empties and nulls both, so the next
 * creation starts over. A tap on an installed theme opens WidgetThemeSelectionActivity for its
 * package; otherwise a dialog offers the download link. onPause releases the data, refreshes all
 * widgets and finishes, so every return to this screen runs onCreate again and re-checks which
 * packages are installed.
 */
package com.minolor.forecastweather.skinning.externalthemes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minolor.ads.AdBanner;
import com.minolor.ads.AdFactory;
import com.minolor.forecastweather.ActivityBase;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.WidgetUtils;
import com.minolor.forecastweather.helpers.AppSettings;
import com.minolor.forecastweather.skinning.themes.WidgetThemeSelectionActivity;
import com.minolor.utilities.ResourceUtils;

import java.util.ArrayList;

public class ExternalThemeSelectionActivity extends ActivityBase{
	
	/**
	 * Static and shared with the adapter, which holds the same list object; null means onCreate
	 * must rebuild it.
	 */
	static ArrayList themeList = null;
    static ExternalThemesAdapter adapter = null;
	private AdBanner adManager = null;
    
    /**
     * Empties and nulls the static list and adapter. Each step has its own try, so a repeat call,
     * with both already null, only prints the caught exceptions; the gc call is just a request to
     * the runtime.
     */
    final void releaseResources(){
        try{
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
    
    /**
     * One entry per item of R.array.externalThemeArray, read from string-array
     * "external_theme_<item>": [0] package, [1] title, [2] summary, [3] preview drawable,
     * [4] download url. A package found on the device is marked installed.
     */
    final void loadExternalThemes(){
    	String[] entries = getResources().getStringArray(R.array.externalThemeArray);
    	for (int i = 0; i < entries.length; i++){
    		try{
    			// A missing array or one with fewer than five items throws here or below; the
    			// catch skips only that entry, so the others still load.
    			String[] data = ResourceUtils.getStringArrayResource(getResources(), "external_theme_" + entries[i], "array", getPackageName());
    			ExternalTheme theme = new ExternalTheme();
    			theme.packageName = data[0];
    			theme.title = data[1];
    			theme.summary = data[2];
    			// getIdentifier returns 0 when no drawable of that name exists, and the entry is
    			// still added.
    			theme.previewResId = getResources().getIdentifier(data[3], "drawable", getPackageName());
    			theme.downloadUrl = data[4];
    			theme.installed = ResourceUtils.isAppInstalled(this, theme.packageName);
    			themeList.add(theme);
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    }
    
    public void onCreate(Bundle icicle){
        super.onCreate(icicle);       
        setContentView(R.layout.external_themes);
		setActionBarTitle(getResources().getString(R.string.external_theme_selection_name));
        
    	adManager = AdFactory.create(this, AppSettings.getAdUnitId(this), AppSettings.getAlternateAdUnitId(this), AppSettings.getAdType());
    	adManager.load();

        //prepare theme data
    	if (themeList == null){
    		themeList = new ArrayList();
    		loadExternalThemes();
    	}
    	
    	//create adapter
        if (adapter == null){
        	adapter = new ExternalThemesAdapter(this, themeList); //create adapter
        }
        
        //setup scroll listener
        ListView theListView = (ListView)findViewById(R.id.list);
        theListView.setAdapter(adapter);
        theListView.setOnItemClickListener(onItemClickListener);
        // While the list moves, the adapter's scrolling flag is set; when it stops, the flag is
        // cleared and notifyDataSetChanged makes the list bind its visible rows again. The null
        // check covers callbacks arriving after releaseResources.
        theListView.setOnScrollListener(new AbsListView.OnScrollListener(){
			public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
			}
			
			public final void onScrollStateChanged(AbsListView view, int scrollState){
				if (adapter != null){
					if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
						adapter.scrolling = true;
					}else{
						adapter.scrolling = false;
						adapter.notifyDataSetChanged();
					}
				}
			}       	
        });
    }
    
    // handles the on item click
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
		public final void onItemClick(AdapterView<?> parent, View v, int position, long id){
			// Final so the dialog's button listener can read it after this method returns.
			final ExternalTheme itemClicked = (ExternalTheme) themeList.get(position);
			// The installed state was fixed when the list loaded; an installed theme hands its
			// package name to the theme selection screen and this screen closes.
			if (itemClicked.installed){
	           	Intent myIntent = new Intent(getBaseContext(), WidgetThemeSelectionActivity.class);
	        	myIntent.putExtra("package_name", itemClicked.packageName);
	        	startActivity(myIntent); 
				finish();
			}else{
				try{
		    	    AlertDialog.Builder builder = new AlertDialog.Builder(ExternalThemeSelectionActivity.this);
		    	    builder.setTitle(getResources().getString(R.string.msg_download_theme_title));
		    	    builder.setMessage(getResources().getString(R.string.msg_download_theme));
		    	    builder.setPositiveButton(getResources().getString(R.string.btnOk), new DialogInterface.OnClickListener(){
		    	    	public final void onClick(DialogInterface dialog, int whichButton){    		
		    	    		Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
		    				myIntent.setData(Uri.parse(itemClicked.downloadUrl));
		    				startActivity(myIntent);

		    				// The statics are emptied before finishing, so the next visit reloads
		    				// the list and its installed states.
		    				releaseResources();
							finish();
						}
					});	    	
		    	    // Cancel, like dismissing the cancelable dialog, leaves the list open and
		    	    // unchanged.
		    	    builder.setNegativeButton(getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener(){
		    	    	public void onClick(DialogInterface dialog, int whichButton){
		    	    		
		    	    	}
		    	    });	    
		    	    builder.setCancelable(true);
		    	    builder.create().show();
		    	}catch(Exception e){
		    		e.printStackTrace();
		    	}
			}
		}	
    };
    
    public void onDestroy(){
    	super.onDestroy();
    }
    
	public void onResume(){
		super.onResume();
	}
	
	public void onPause(){
		super.onPause();
		
		// Releasing and then finishing here means this screen never resumes with old data; any
		// later visit goes through onCreate and reloads.
		releaseResources();
        try{
        	// A widget refresh failure is only printed, and finish still runs.
        	WidgetUtils.updateAllWidgets(this);
        }catch(Exception e){
        	e.printStackTrace();
        }
        
        finish();
	}
	
	public void onStart(){
		super.onStart();
	}
	
	public void onStop(){
		super.onStop();
	}
}
