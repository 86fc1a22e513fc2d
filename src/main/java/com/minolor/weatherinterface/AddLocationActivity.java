/*
 * Lets the user type a place name, search for matching locations and confirm one with OK.
 * searchLocations opens a spinner and runs FindLocationsTask, which reports back to
 * locationCallback. That callback stores the chosen match in the static selectedLocation, shows it
 * in the label and reveals the OK button. On OK, onClick either appends the match to
 * MyLocation.locations or overwrites entry 0 with it, saves the list, requests weather through
 * weatherCallback, sets the activity result and finishes. The p_add_to_ml extra read in onCreate
 * decides which of those two OK paths runs.
 */
package com.minolor.weatherinterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.minolor.ads.AdBanner;
import com.minolor.ads.AdFactory;
import com.minolor.forecastweather.ActivityBase;
import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.WidgetUtils;
import com.minolor.forecastweather.helpers.AppSettings;
import com.minolor.forecastweather.helpers.DebugLog;
import com.minolor.location.LocationSearchCallback;
import com.minolor.location.LocationData;
import com.minolor.location.LocationList;
import com.minolor.location.LocationStorage;
import com.minolor.location.MyLocation;
import com.minolor.utilities.NetworkUtils;
import com.minolor.utilities.SoundPlayer;
import com.minolor.weather.FindLocationsTask;
import com.minolor.weather.WeatherProvider;
import com.minolor.weather.WeatherUpdateCallback;
import com.minolor.weather.WeatherUtilities;

import java.util.ArrayList;

public class AddLocationActivity extends ActivityBase implements OnClickListener {

	/**
	 * Set to this activity in onCreate and used as the context for the choice dialog, network
	 * checks and the OK-flow spinner, so onCreate must run before any of them.
	 */
	static Context appContext = null;
	/**
	 * Match picked from the latest search; written by locationCallback and read by the OK handler.
	 * OK is hidden in onCreate and shown only after a match has been stored here.
	 */
	static LocationData selectedLocation = null;
	/**
	 * Decides whether OK appends a new location (true) or replaces entry 0 (false).
	 */
	private static boolean addToMyLocations = false;
	/**
	 * Display names of the latest search's matches when the provider is not OWM, in the same order
	 * as the results.
	 */
	static ArrayList locationNames = null;
	/**
	 * Spinner for either the search or the OK-flow weather request; onPause dismisses it and sets
	 * it back to null.
	 */
	ProgressDialog progressDialog = null;
	private AdBanner adBanner = null;
	private AnalyticsTracker analyticsTracker = null;
	
	/**
	 * True hides the OK button and false shows it.
	 */
	private void setOkButtonGone(boolean goneOK) {
		Button buttonOK = (Button)findViewById(R.id.btnOk);
		if (goneOK) {
			if (buttonOK != null) {
				buttonOK.setVisibility(View.GONE);
			}
		}
		else {
			if (buttonOK != null) {
				buttonOK.setVisibility(View.VISIBLE);
			}
		}
	}

    /**
     * Receives search results and posts all view work with runOnUiThread. With the OWM provider
     * the first match is taken at once; with any other provider the user picks one from a dialog.
     * Either way the pick goes into selectedLocation, the label shows it, OK becomes visible and
     * the keyboard is hidden.
     */
    LocationSearchCallback locationCallback = new LocationSearchCallback() {
		@Override
		public void onLocationsFound(ProgressDialog progressDialog, final LocationList locations) {
			
			// Closes the spinner opened by searchLocations; a failure to dismiss it is only
			// logged.
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		
			if (AppSettings.getWeatherServer() == WeatherProvider.OWM) {
				runOnUiThread(new Runnable()  {
					@Override
					public void run() {
						boolean hasMatches = false;
						try {
							// A first entry whose displayName is blank counts as no match: a
							// single result with displayName "   " trims to "" and leads to the
							// toast.
							if (locations != null && locations.getCount() > 0 && !locations.getLocation(0).displayName.trim().equals("")) {
								hasMatches = true;
							}
							if (hasMatches == false) {
								DebugLog.showToast(getApplicationContext(), getResources().getString(R.string.msg_no_matching_locations_found));
								return;
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						
						// Only index 0 is used on this path, even when several matches came back.
						selectedLocation = locations.getLocation(0);
						TextView textSelectedLocation = (TextView)findViewById(R.id.textSelectedLocation);
						textSelectedLocation.setText(String.format(getResources().getString(R.string.selected_location), WeatherUtilities.getLocationName(locations.getLocation(0))));
						setOkButtonGone(false);
						
						EditText textLocation = (EditText)findViewById(R.id.editLocation);
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						// Hides the soft keyboard that the focus listener in onCreate keeps
						// visible.
						imm.hideSoftInputFromWindow(textLocation.getWindowToken(), 0);
					}
				});
			}
			else {
				runOnUiThread(new Runnable() {
					public void run() {
						boolean hasLocation = false;
						// Rebuilt on every result, so names from a previous search never reach the
						// dialog.
						locationNames = new ArrayList();
						
						try {
							if (locations != null && locations.getCount() > 0) {
								hasLocation = true;
							}
							if (hasLocation == false) {
								DebugLog.showToast(getApplicationContext(), getResources().getString(R.string.msg_no_matching_locations_found));
								return;
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						
						// Names are added in list order, so the dialog's item position maps
						// straight back to locations.getLocation(item).
						for (int i = 0; i < locations.getCount(); i++) {
							locationNames.add(WeatherUtilities.getLocationName(locations.getLocation(i)));
						}
							  
						try {
							final CharSequence[] items = (CharSequence[]) locationNames.toArray(new CharSequence[locationNames.size()]);
								
							// AlertDialog needs an activity context, which appContext holds.
							AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
							builder.setTitle("Select location");
							builder.setItems(items, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									selectedLocation = locations.getLocation(item);
									DebugLog.writeLog("AddLocationActivity, manualLocation.weatherData/timezone = " + selectedLocation.weatherData + "/" + selectedLocation.timeZone);
									
									TextView textSelectedLocation = (TextView)findViewById(R.id.textSelectedLocation);
									textSelectedLocation.setText(String.format(getResources().getString(R.string.selected_location), WeatherUtilities.getLocationName(locations.getLocation(item))));
									setOkButtonGone(false);
									
									EditText textLocation = (EditText)findViewById(R.id.editLocation);
									InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(textLocation.getWindowToken(), 0);
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	};
	
	/**
	 * Closes the spinner from the OK flow. When new weather arrived, the update sound is played, if
	 * the user has turned it on, and the widgets are redrawn with it.
	 */
	WeatherUpdateCallback weatherCallback = new WeatherUpdateCallback() {
		@Override
		public void onWeatherUpdate(Context context, boolean received, int locationIndex) {
			
			if (progressDialog != null) {
				try {
					progressDialog.dismiss();
				}
	            catch (Exception e) {
	            	e.printStackTrace();
	            }
			}
			
			if (received && AppState.AppPreferences.getBoolean("notifyOnWeatherUpdates", false)) {
				SoundPlayer.play(context, R.raw.weather_updated);
			}
			if (received && AppState.widgetRenderer != null) {
				WidgetUtils.updateAllWidgets(context);
			}
		}
	}; 

    // Called when the activity is first created.
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
    	super.onCreate(savedInstanceState);

        // Must run before searchLocations or the OK handler, both of which read appContext.
        appContext = this;
        
        Intent intent = getIntent();
        // Defaults to index 0 and RESULT_CANCELED, so leaving without OK returns a cancelled
        // result; the OK paths overwrite both.
        ForecastSelection.index = 0;
        setResult(Activity.RESULT_CANCELED, intent);

        try {
        	// If the extra is absent, getStringExtra returns null and the call throws. The
        	// exception is caught, and this static field keeps whatever value it held before.
        	addToMyLocations = intent.getStringExtra("p_add_to_ml").equals("1");
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
        
        setContentView(R.layout.set_location);
    	setActionBarTitle(getResources().getString(R.string.selectLocation_name));    
    	setNavigationIconRes(R.drawable.ic_up);
    	
		// Load ads
		adBanner = AdFactory.create(this, AppSettings.getAdUnitId(this), AppSettings.getAlternateAdUnitId(this), AppSettings.getAdType());
    	adBanner.load();
		
    	// Create an analytics tracker object
    	analyticsTracker = new AnalyticsTracker();

    	Button buttonSearch = (Button)findViewById(R.id.btnSearch);
        if (buttonSearch != null) {
        	buttonSearch.setOnClickListener(this);
        }

        Button buttonOk = (Button)findViewById(R.id.btnOk);
        if (buttonOk != null) {
        	buttonOk.setOnClickListener(this);
        	// OK starts hidden and is shown only after a location has been chosen.
        	buttonOk.setVisibility(View.GONE);
        }
        
        TextView tv = (TextView)findViewById(R.id.textSelectedLocation);
		// Keeps the selected-location label empty until a match is picked.
		tv.setText("");

		EditText locationEditText = (EditText) findViewById(R.id.editLocation);
		locationEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean consumed = false;
				// The keyboard's search action runs the same search as the Search button and
				// reports the event as consumed; other actions fall through to the default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchLocations();
		            consumed = true;
		        }
		        return consumed;
		    }
		});
		
		locationEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
		        if(hasFocus) {
		            // Keeps the soft keyboard shown while the field has focus; the requestFocus
		            // call below triggers this at start.
		            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		        }
		    }
		});
			
		locationEditText.requestFocus();
    }

	/**
	 * Checks connectivity first; when offline it shows a toast and starts nothing. When online it
	 * opens the spinner and hands the field's raw text, the spinner and locationCallback to
	 * FindLocationsTask, which closes the spinner through the callback.
	 */
	final void searchLocations() {
		boolean connected = NetworkUtils.isNetworkConnected(appContext);
		if (!connected) {
			DebugLog.showToast(this, getResources().getString(R.string.msg_no_internet_connecton_for_location));
		}
		else {
	    	try {
	    		progressDialog = ProgressDialog.show(this, "Searching for matching locations",  "Please wait...");
	    	}
	    	catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	
			EditText textLocation = (EditText)findViewById(R.id.editLocation);
			String locationStr = textLocation.getText().toString();
			
			DebugLog.writeLog("findMatchingLocations, Calling FindMatchingLocationsTask");
			try {
				new FindLocationsTask(progressDialog, locationStr, locationCallback, "AddLocationActivity.findMatchingLocations").execute();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        
    	// Setting the field to null here makes weatherCallback's null check skip a spinner that
    	// has already been dismissed.
    	try {
    		if (progressDialog != null) {
    			progressDialog.dismiss();
    			progressDialog = null;
    		}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
    }
    
	@Override        
    public void onAttachedToWindow() {
		super.onAttachedToWindow();
	    Window window = getWindow();
	    // Requests a 32-bit RGBA surface for the window.
	    window.setFormat(PixelFormat.RGBA_8888); 
	}  
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onClick(View v) {
		// Search runs the lookup again; OK commits selectedLocation and closes the activity.
		switch (v.getId()) {
			case R.id.btnSearch: {
				searchLocations();
				break;
			}
			
			case R.id.btnOk: {
				try {
					Intent intent = getIntent();
				    
				    if (addToMyLocations) {
				    	DebugLog.writeLog("Adding to my locations...");
				    	
						// Add this location unless it already exists
						if (!MyLocation.locations.containsLocation(selectedLocation.name)) {
							MyLocation.locations.addLocation(new LocationData(selectedLocation));
					    	LocationStorage.save(MyLocation.locations, false);
					    	intent.putExtra("selectedLocation", selectedLocation.name);
					    	// On success the caller receives RESULT_OK, index -1 and the new name
					    	// in the selectedLocation extra.
					    	ForecastSelection.index = -1;
					    	setResult(Activity.RESULT_OK, intent);
					    	
							// Request weather data for this new location (unless disconnected)
							boolean connected = NetworkUtils.isNetworkConnected(appContext);
							if (connected) {
								// The new entry was appended, so it is the last one: with three
								// saved locations the index is 2.
								int locationIndex = MyLocation.locations.getCount() - 1;
				    			DebugLog.writeLog("Requesting weather update for location " + locationIndex);
		    					// Built on appContext, this activity, and dismissed by
		    					// weatherCallback or by onPause.
		    					progressDialog = new ProgressDialog(appContext, ProgressDialog.THEME_HOLO_LIGHT);
		    					progressDialog.setMessage(getResources().getString(R.string.msg_please_wait));
		    					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    					progressDialog.show();
		    					WeatherUtilities.requestWeatherData(weatherCallback, locationIndex, "SelectLocation", false);
							}
						}
						else {
				    		// Duplicate by name: nothing is saved, OK is hidden and the result
				    		// goes back to cancelled, yet finish() below still closes the
				    		// activity.
				    		DebugLog.showToast(this, getResources().getString(R.string.msg_location_already_exists));
				    		setOkButtonGone(true);
					    	ForecastSelection.index = 0;
					    	setResult(Activity.RESULT_CANCELED, intent);
						}
				    }
				    else {
				    	// This path clears AppState.currentLocation.currentName and overwrites
				    	// entry 0 in place with the picked location before saving.
				    	AppState.currentLocation.currentName = "";
				    	ForecastSelection.index = -1;
				    	setResult(Activity.RESULT_OK, intent);
						
				    	DebugLog.writeLog("Updating myManualLocation(0) and saving");
				    	DebugLog.writeLog("=======> Adding manualLocation, timezone = " + selectedLocation.timeZone + "/" + selectedLocation.timeZoneId + "/" + selectedLocation.timeZoneAbbr);
				    	MyLocation.locations.getLocation(0).copyFrom(selectedLocation);
				    	LocationStorage.save(MyLocation.locations, false);
				    	
						boolean connected = NetworkUtils.isNetworkConnected(appContext);
						if (connected) {
							// Weather is requested for index 0, the entry that was just
							// overwritten.
							WeatherUtilities.requestWeatherData(weatherCallback, 0, "SelectLocation", false);
						}					
				    }
				    
					// Widgets are redrawn at once from the saved data; weatherCallback redraws
					// them again if new weather arrives.
					if (AppState.widgetRenderer != null) {
						WidgetUtils.updateAllWidgets(appContext);
					}
				    
					// Runs on every OK path, including the duplicate case, unless an exception
					// above skips it.
					finish();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
}
