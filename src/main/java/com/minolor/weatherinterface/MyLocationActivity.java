/*
 * Shows the first stored location on a Google map with a marker, its name, a reverse-geocoded
 * address and its coordinates, with buttons to switch between normal and satellite tiles, request
 * a new device location and share an image of the map. onCreate inflates the layout, loads a
 * banner ad and wires the buttons. onResume gets the map from the map fragment, sets up its
 * controls, fills the address boxes and centres the camera. A refresh click asks the shared
 * MyLocation object for a location, and locationListener then refreshes the text, recentres the
 * map, requests weather data when settings allow and redraws widgets. Every position shown is read
 * from entry 0 of MyLocation.locations.
 */
package com.minolor.weatherinterface;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.minolor.ads.AdBanner;
import com.minolor.ads.AdFactory;
import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.WidgetUtils;
import com.minolor.forecastweather.helpers.AppSettings;
import com.minolor.forecastweather.helpers.DebugLog;
import com.minolor.location.GeocoderHelper;
import com.minolor.location.LocationCallback;
import com.minolor.location.LocationRecord;
import com.minolor.location.MyLocation;
import com.minolor.utilities.LocaleHelper;
import com.minolor.utilities.NetworkUtils;
import com.minolor.weather.WeatherUtilities;

import java.io.File;
import java.util.List;

public class MyLocationActivity extends FragmentActivity implements View.OnClickListener 
{
    /**
     * Null until onResume gets it from the map fragment; later resumes reuse the same map and run
     * its setup again.
     */
    GoogleMap map; 
    /**
     * Only one of the two map-type buttons is visible at a time: tapping the visible one hides it
     * and shows the other.
     */
    ImageView normalMapButton;
    ImageView satelliteMapButton;
    /**
     * Fixed zoom that moveCamera applies every time the camera is recentred.
     */
    private final int zoomLevel = 17;
    private AdBanner adView = null;
    private AnalyticsTracker analyticsTracker = null;
	@Override
    public void onClick(View view) 
    {
        // Without a map (onResume found none) only the ad container takes a tap.
        if (map == null && view.getId() != R.id.adLayout)
            return;
        switch (view.getId()) 
        {
            case R.id.adLayout:
                // Tapping the ad area hides its container for the rest of this activity's life;
                // this class never makes it visible again.
                RelativeLayout adLayout = (RelativeLayout)findViewById(R.id.adLayout);
                adLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_refresh:
            	// Refresh does nothing when there is no network, or when the useMyLocation
            	// preference is off (it defaults to on).
            	if (NetworkUtils.isNetworkConnected(this))
            	{

            		if (AppState.AppPreferences.getBoolean("useMyLocation", true) == true)
            		{
            			// Used only to label the log line below.
            			String myLocation = AppState.currentLocation == null ? "null" : "not null";
            	    	DebugLog.writeLog("[mla] Requesting location... myLocation is " + myLocation);
            	    	// The shared MyLocation is created on first use, with GPS use taken from
            	    	// the useGpsLocation preference (default off), and is kept in AppState so
            	    	// later clicks reuse it.
            	    	if (AppState.currentLocation == null)
            	    		AppState.currentLocation = new MyLocation(this, AppState.AppPreferences.getBoolean2("useGpsLocation", false));
            			// The result comes back through locationListener, which recentres the
            			// camera again when it receives a location.
            			AppState.currentLocation.requestLocation(locationListener, "MyLocationActivity.updateLocation");
            			
            			moveCamera(map, getCurrentLatLng()); // once the location has been updated, move the camera accordingly
            		}
            	}
            	break;
            case R.id.btn_map_1: 
            	normalMapButton.setVisibility(View.GONE);
            	satelliteMapButton.setVisibility(View.VISIBLE);
            	map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            	break;
            case R.id.btn_map_2: 
            	satelliteMapButton.setVisibility(View.GONE);
            	normalMapButton.setVisibility(View.VISIBLE);
            	map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            	break;
        case R.id.btn_share:  
        	// move camera in order to force a map update, which is needed for capturing the map image
        	moveCamera(map, getCurrentLatLng()); // once the location has been updated, move the camera accordingly
        	
        	// create the task that will share the map image
    		String path = Environment.getExternalStorageDirectory().toString();
    		path += File.separator;        	
    		path += "TransparentClockWeather" + File.separator + "location.png";
    		// This activity is passed twice, and the target file path is the only argument to
    		// execute.
    		ShareLocationTask task = new ShareLocationTask(this, this);
    		task.execute(path);
        	break;
        }
    }

	/**
	 * Callback given to MyLocation.requestLocation. It ignores its Location argument and reads
	 * positions from entry 0 of MyLocation.locations, updating in order: address text, camera,
	 * weather request, widgets.
	 */
	public LocationCallback locationListener = new LocationCallback() 
    {
		// Outer activity captured so the callback can call its package-private helpers.
		MyLocationActivity activity = MyLocationActivity.this;
		
		@Override
		public void onLocationResult(Location location) 
		{		
	        DebugLog.writeLog("[mla] MyLocationActivity.gotLocation, settting locationNeedsUpdate to false");
			AppState.enabled = false;
			
			// let's update the text boxes
			activity.updateAddressText();

	        // now the info boxes have been updated, let's re-center the map on the current location
	        activity.moveCamera(activity.map, activity.getCurrentLatLng());
		
			// Failures in the weather request or the widget redraw are only logged, so the text
			// and camera updates above still take effect.
			try
			{
				// Weather data is requested only when AppSettings allows an update for the
				// application context.
				if (AppSettings.isUpdateAllowed(AppState.appContext))
				{
		    		DebugLog.writeLog("[mla] requesting weather data");
		    		WeatherUtilities.requestWeatherData(null, 0, "gotLocation", false);
				}
		    	DebugLog.writeLog("[mla] locationResult, updating widget, auto location = " + MyLocation.locations.get(0).name);
				// Widgets are redrawn only when a widget renderer exists.
				if (AppState.widgetRenderer != null)
					WidgetUtils.updateAllWidgets(activity);
			}		
			catch (Exception ex)
			{
				DebugLog.logException(ex);
			}	
		}

		
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Fullscreen is set before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.map_my_location);
        
        adView = AdFactory.create(this, AppSettings.getAdUnitId(this), AppSettings.getAlternateAdUnitId(this), AppSettings.getAdType());
        adView.load();    

        analyticsTracker = new AnalyticsTracker(); 
        
    	normalMapButton = (ImageView)findViewById(R.id.btn_map_1);
    	// Each button is optional in the layout, so a missing one is just left unwired.
    	if (normalMapButton != null)
    		normalMapButton.setOnClickListener(this);
    	satelliteMapButton = (ImageView)findViewById(R.id.btn_map_2);
    	if (satelliteMapButton != null)
    		satelliteMapButton.setOnClickListener(this);
    	
		// listen to share button click event 
    	ImageView shareButton;
    	shareButton = (ImageView)findViewById(R.id.btn_share);
    	if (shareButton != null)
    		shareButton.setOnClickListener(this);

    	// listen to button click event of the refresh button on the my location map
    	ImageView btnRefresh;
    	btnRefresh = (ImageView)findViewById(R.id.btn_refresh);
    	if (btnRefresh != null)
    	{
    		// When the static useMyLocation flag is off, refresh is hidden and gets no listener,
    		// so onClick never receives it.
    		if (MyLocation.useMyLocation == false)
    			btnRefresh.setVisibility(View.GONE);
    		else
    			btnRefresh.setOnClickListener(this);
    	}
    	
    }
    

    @Override
    public void onDestroy() 
    {
        super.onDestroy();
    }


	@Override
    protected void onResume()
    {
        super.onResume();

    	try
    	{
            TextView captionView = (TextView)findViewById(R.id.myLocationTitle);
            if (captionView != null)
            {
    			captionView.setText(getResources().getString(R.string.menu_mylocation));
            }

	    	// The fragment lookup happens only while the field is null.
	    	if (map == null)
		    	map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		        if (map == null) 
		        {
		            Toast.makeText(getApplicationContext(),
		                    "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
		        }

		    	// Normal tiles are restored on every resume, and the my-location layer is turned
		    	// on together with its button.
		    	map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		    	map.setMyLocationEnabled(true);	    	
		    	map.getUiSettings().setZoomControlsEnabled(false); // disable built-in zoom controls
		    	map.getUiSettings().setMyLocationButtonEnabled(true); // enable location button, which shows my current location
		    	map.getUiSettings().setCompassEnabled(true); // enable compass

		    	// enables zoom, scroll, etc. gestures
		    	map.getUiSettings().setScrollGesturesEnabled(true); // allow scrolling
		    	map.getUiSettings().setRotateGesturesEnabled(true); // allow rotating
		    	map.getUiSettings().setZoomGesturesEnabled(true); // allow zooming
		    	    	
		    	// enables zoom controls
		    	map.getUiSettings().setZoomControlsEnabled(true); 
		    	map.getUiSettings().setCompassEnabled(true);
		    	
		    	// Reverse geocoding of entry 0 runs here, before the marker is added and the
		    	// camera moves.
		    	updateAddressText();
		    	
		    	// add my location marker/pin (the little marker showing my current location)
		    	LocationRecord defaultLocation = MyLocation.locations.get(0);
				LatLng currentPosition = new LatLng(defaultLocation.latitude, defaultLocation.longitude);
		        // An azure default pin titled with the location name marks entry 0's stored
		        // coordinates.
		        MarkerOptions options = new MarkerOptions().position(currentPosition).title(defaultLocation.name).alpha(1f).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
	           map.addMarker(options);
		        
		    	// center the map on the current location
		        moveCamera(map, getCurrentLatLng());
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}

    }


	@Override
    public void onStart() 
    {
        super.onStart();
    }
    
	@Override
    public void onStop() 
    {
        super.onStop();
    }
    
    /**
     * Puts entry 0's name in the first box, reverse-geocodes its coordinates in the geocoder
     * language taken from the settings, and fills the address and coordinate boxes from the first
     * result. When geocoding returns null, the address boxes keep their current text and
     * visibility.
     */
    final void updateAddressText()
    {
    	// find the info boxes
		TextView locationNameTextView = (TextView)findViewById(R.id.mlLocationName);
		TextView addressLine1TextView = (TextView)findViewById(R.id.mlAddress1);
		TextView addressLine2TextView = (TextView)findViewById(R.id.mlAddress2);
		TextView addressLine3TextView = (TextView)findViewById(R.id.mlAddress3);
    	
    	// now let's populate those text boxes
		LocationRecord currentLocationRecord = MyLocation.locations.get(0);
		locationNameTextView.setText(currentLocationRecord.name);
		
		// fill in the address details
		List<Address> addresses = GeocoderHelper.geocode(currentLocationRecord.latitude, currentLocationRecord.longitude, AppState.getSettings("").getGeocoderLanguage());
		
		// Any exception while reading the result, for example an empty address list, is printed
		// and leaves the remaining boxes untouched.
		try
		{
			// we will put together the address in a single string		
			String addressLines = "";
			String addressText = "";
			String coordinates = "";
			String extraAddressLine = "";
			// Example: address lines "12 Main St" and "Springfield", admin area "IL", no postal
			// code and country "USA" give "12 Main St, Springfield, IL, USA".
			if (addresses != null)
			{
		    	// Fill the address text boxes on the screen
				for (int i=0; i<=addresses.get(0).getMaxAddressLineIndex(); i++) 
				{
					addressLines += addresses.get(0).getAddressLine(i) + "\n";
				}
				if (addressLines.trim() != "")
					addressText = addressLines.trim().replace("\n", ", ");

				if (LocaleHelper.isEmpty(addresses.get(0).getAdminArea()) == false)
				{
					// A separator is added only when text already exists, so the line never starts
					// with a comma.
					addressText += (addressText.equals("") ? "" : ", ") + addresses.get(0).getAdminArea().trim();
				}

				if (LocaleHelper.isEmpty(addresses.get(0).getPostalCode()) == false)
				{
					addressText += (addressText.equals("") ? "" : ", ") + addresses.get(0).getPostalCode().trim();
				}
				
				if (LocaleHelper.isEmpty(addresses.get(0).getCountryName()) == false)
				{
					addressText += (addressText.equals("") ? "" : ", ") + addresses.get(0).getCountryName().trim();
				}
				
				// The coordinates shown are those of the geocoder result, not the stored record.
				coordinates = addresses.get(0).getLatitude() + ", " + addresses.get(0).getLongitude();
						
	        	if (addressText.trim() != "")
	        	{
	        		addressLine1TextView.setText(addressText);
	        	}
	        	else
	        	{
	        		addressLine1TextView.setVisibility(View.GONE);
	        	}
	        	
	        	// extraAddressLine never gets text in this method, so the second box is hidden.
	        	if (extraAddressLine.trim() != "")
	        	{
	        		addressLine2TextView.setText(extraAddressLine);
	        	}
	        	else
	        	{
	        		addressLine2TextView.setVisibility(View.GONE);
	        	}
	        	
	        	if (coordinates.trim() != "")
	        	{
	        		addressLine3TextView.setText(coordinates);
	        	}
	        	else
	        	{
	        		addressLine3TextView.setVisibility(View.GONE);
	        	}
			}
		}
		catch (Exception e)
		{
    		e.printStackTrace();
        }
    }
	

	/**
	 * Animates to the target instead of jumping; bearing and tilt are not set on the builder, so
	 * they are 0 in the new position.
	 */
	final void moveCamera(GoogleMap currentMap, LatLng currentLocation)
	{
		// center camera
        CameraPosition cameraPosition = new CameraPosition.Builder()
        .target(currentLocation)      // Sets the center of the map to location user
        .zoom(zoomLevel)                   // Sets the zoom
        .build();                   // Creates a CameraPosition from the builder
        currentMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}
	
	
	/**
	 * Returns entry 0's coordinates, or latitude 30, longitude 50 when the list cannot be read,
	 * for example when it is empty.
	 */
	final LatLng getCurrentLatLng()
	{
		double latitude = 30;
		double longitude = 50;
    	try
    	{
    		latitude = MyLocation.locations.get(0).latitude;
    		longitude = MyLocation.locations.get(0).longitude;
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}

		return new LatLng(latitude, longitude);
	}
}

// ************************    end of the MyLocationActivity class  **********************
