/*
 * Shows a full-screen hybrid map with one marker for each location in MyLocation.locations.
 * createMarkerBitmap draws each marker's image: the current-conditions weather icon inside a box
 * and border, with a temperature label underneath; entry 0 gets the yellow border. onCreate builds
 * the map with initMap, adds the markers, then animates the camera to entry 0's coordinates at
 * zoom 4. A failure for one location skips only that marker.
 */
package com.minolor.weatherinterface;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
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
import com.minolor.astronomy.DaylightUtils;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.helpers.AppSettings;
import com.minolor.location.LocationData;
import com.minolor.location.MyLocation;
import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.model.WeatherData;
import com.minolor.weather.icons.WeatherIcons;
import com.minolor.weather.util.AppRegistry;

public class MapActivity extends FragmentActivity {

    /**
     * Colors are ARGB; the marker background has alpha 230 of 255, so it is slightly see-through.
     */
    private final static int BACKGROUND_COLOR = Color.argb(230, 55, 55, 55);
    private final static int UNSELECTED_BORDER_COLOR = Color.argb(255, 255, 255, 255);
    private final static int SELECTED_BORDER_COLOR = Color.argb(255, 245, 242, 2);
    private final static int TEXT_COLOR = Color.argb(255, 255, 255, 255);
    private final static int SHADOW_COLOR = Color.argb(255, 33, 33, 33);
    
    private GoogleMap googleMap;
    /**
     * These sizes are raw pixels; textSizeDp is the exception, and createMarkerBitmap multiplies
     * it by the screen density.
     */
    private final int strokeWidth= 4;
    private final int markerWidth = 100;
    private final int markerHeight = 100;
    private final int markerPadding = 6;
    final int textSizeDp = 14;
	private AdBanner adBanner = null;
	private AnalyticsTracker analyticsTracker = null;
    
    /**
     * Returns null if any step throws. The canvas is markerWidth + 12 by markerHeight + textHeight
     * + 12; at density 2 the label is 28 px tall, which gives a 112 by 140 bitmap.
     */
    private Bitmap createMarkerBitmap(int imageId, String tempString, boolean isCurrent) {
    	
    	Bitmap image = null;
    	try {
			// Get density of device
	     	final Resources r = getResources();
	     	final float scale = r.getDisplayMetrics().density;
	     	
	     	// Get bitmap for weather icon
	    	Bitmap weatherImage = BitmapFactory.decodeResource(r, imageId);
	    	
	    	// Scale weather icon to the marker size
	    	Bitmap imageStretched = Bitmap.createScaledBitmap(weatherImage, markerWidth, markerHeight, false);
	
	    	// Get new bitmap
	    	Config bitmapConfig = imageStretched.getConfig();
	    	// set default bitmap config if none
	    	if (bitmapConfig == null) {
	    		// Bitmaps without a known config fall back to ARGB_8888.
	    		bitmapConfig = Bitmap.Config.ARGB_8888;
	    	}
	    	
	    	// Make a mutable copy of the scaled icon
	    	Bitmap imageAlpha = imageStretched.copy(bitmapConfig, true);
	    	int textHeight = (int) (textSizeDp * scale);  
	    	image = Bitmap.createBitmap(markerWidth + 12, markerHeight + textHeight + 12, bitmapConfig);
	    	Canvas canvas = new Canvas(image);
	    	
	    	// Draw border/background
	    	Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    	imagePaint.setColor(BACKGROUND_COLOR);
	    	imagePaint.setStyle(Style.FILL);
	        // The fill and border cover only markerWidth by markerHeight + textHeight, so the
	        // extra 12 px on the right and bottom are left undrawn.
	        canvas.drawRect(0, 0, markerWidth, markerHeight + textHeight , imagePaint);
	
	        if (isCurrent) {
	        	imagePaint.setColor(SELECTED_BORDER_COLOR);
	        }
	        else {
	        	imagePaint.setColor(UNSELECTED_BORDER_COLOR);
	        }
	
	    	imagePaint.setStrokeWidth(strokeWidth);
	    	imagePaint.setStyle(Style.STROKE);
	        // The 4 px stroke is centred on the rectangle's edges, so half of it is clipped off at
	        // the left and top.
	        canvas.drawRect(0, 0, markerWidth, markerHeight + textHeight, imagePaint);
	    	
	    	// Draw weather icon inside the border
	    	canvas.drawBitmap(imageAlpha, 0, 0, null);
	    	// The copy is drawn once, then recycled together with the decoded icon.
	    	imageAlpha.recycle();
	    	weatherImage.recycle();
	    	
		   	// Draw the text
	    	imagePaint.setColor(TEXT_COLOR);
	    	imagePaint.setTextSize(textHeight);
	    	imagePaint.setStrokeWidth(0);
	    	imagePaint.setStyle(Style.FILL);
	    	// A shadow of radius 5 with no offset puts a dark halo around the white text.
	    	imagePaint.setShadowLayer(5f, 0, 0, SHADOW_COLOR);
	    	Rect bounds = new Rect();
	    	// The measured width drives the centring below: a 60 px label starts at x = (100 - 60)
	    	// / 2 = 20.
	    	imagePaint.getTextBounds(tempString, 0, tempString.length(), bounds);
	    	int textY = markerHeight + markerPadding;
	    	// Centers the text within markerWidth. Text baseline sits at markerHeight + markerPadding
	    	// = 106.
	    	canvas.drawText(tempString, (markerWidth - bounds.width()) / 2, textY, imagePaint);
     	}
     	catch (Exception e) {
     		// Any drawing failure yields null rather than a partly drawn image.
     		image = null;
     	}
     	return image;
    }

    /**
     * Looks up the map only while googleMap is null, so later calls do nothing once it exists. On
     * failure it shows a toast and leaves the field null; the settings calls in onCreate then
     * throw into its outer catch, which skips the markers and the camera move.
     */
    private void initMap() {
        if (googleMap == null) {
			googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            // check if map is created successfully or not
            if (googleMap == null) {
                Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    private LatLng getCenterLatLng() {
    	// Fallback centre, used only if entry 0's coordinates cannot be read.
    	double latitude = 30.0;
    	double longitude = 50.0;
    	try {
    		latitude = MyLocation.locations.getLocation(0).latitude;
        	longitude = MyLocation.locations.getLocation(0).longitude;
    	}
        catch (Exception e) {
        	e.printStackTrace();
        }    	
    	return new LatLng(latitude, longitude);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.forecast_map);
        
		// Load ads
		adBanner = AdFactory.create(this, AppSettings.getAdUnitId(this), AppSettings.getAlternateAdUnitId(this), AppSettings.getAdType());
    	adBanner.load();
		
    	// Create an analytics tracker object
    	analyticsTracker = new AnalyticsTracker();
        
        try {
            // Loading map
            initMap();

        	GoogleMap map = googleMap;
        	map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        	// Zoom controls end up enabled, because the later setZoomControlsEnabled(true)
        	// overrides the earlier false.
        	map.setMyLocationEnabled(true);
        	map.getUiSettings().setZoomControlsEnabled(false);
        	map.getUiSettings().setMyLocationButtonEnabled(true);
        	map.getUiSettings().setCompassEnabled(true);
        	map.getUiSettings().setScrollGesturesEnabled(true);
        	map.getUiSettings().setRotateGesturesEnabled(true);
        	map.getUiSettings().setZoomGesturesEnabled(true);
        	map.getUiSettings().setZoomControlsEnabled(true);
        	map.getUiSettings().setCompassEnabled(true);
        	
	       	String degreeSymbol = "\u00b0";
	       	boolean isCelsius = AppRegistry.getAppInterface().isCelsius();
	       	String units = "F";
	       	// Same flag passed to convertTemperature, so the unit label matches the converted
	       	// value.
	       	if (isCelsius) {
	       		units = "C";
	       	}
	       	
        	// Display markers and labels using bitmap images
        	for (int i = 0; i < MyLocation.locations.getCount(); i++) {
            	try {
     	        	LocationData location = MyLocation.locations.getLocation(i);
     	        	WeatherData weatherData = location.weatherData;
     	        	// Picks the icon from the coordinates. nightTime below is computed separately
     	        	// from the reported sunrise and sunset and is used for the snippet text.
     	        	boolean isNight = DaylightUtils.isNight(location.latitude.doubleValue(), location.longitude.doubleValue(), location.timeZone);
     	        	int resourceId = WeatherIcons.getIconRes(weatherData.getCurrentConditions().condition, isNight);
     	        	int temp = WeatherUtilities.convertTemperature(weatherData.getCurrentConditions().temperature, isCelsius);
     	        	// -1000 marks an unavailable current temperature. It is replaced by the mean
     	        	// of the first day's high and low, for example (70 + 60) / 2 = 65.
     	        	if (temp == -1000) {
     	        		temp = (int) ((weatherData.getFirstDailyForecast().maxTemperature + weatherData.getFirstDailyForecast().minTemperature) / 2);
     	        	}
     	        	
     	        	boolean nightTime = DaylightUtils.isNightBetween(weatherData.getCurrentConditions().sunrise, weatherData.getCurrentConditions().sunset, location.timeZone);
     	        	googleMap.addMarker(new MarkerOptions()
	                	.position(new LatLng(location.latitude, location.longitude))
	                	.title(location.name)
	                	.snippet(WeatherUtilities.getCurrentCondition(weatherData, nightTime))
	                	.alpha((float) 1.0)  // Opacity: 0 = transparent, 1 = opaque
	                	.icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(resourceId, temp + degreeSymbol + units, (i == 0)))));
            	}
    	        catch (Exception e) {
    	        	e.printStackTrace();
    	        }   
        	}
        	
        	// Position the camera over a central location
        	// Set the center position and zoom level
        	googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder() 
        		.target(getCenterLatLng()) 
        		.zoom(4.0f)
        		.build()));
        }
        catch (Exception e) {
        	e.printStackTrace();
        }    
    }    

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the lookup if onCreate left googleMap null; markers are added only in onCreate.
        initMap();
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
    public void onDestroy() {
        super.onDestroy();
    }
}
