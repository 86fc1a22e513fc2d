/*
 * Lists the saved weather locations and lets the user reorder them by dragging. loadLocations
 * copies each record of the shared MyLocation.locations into the static locations list and binds
 * that list to the view through LocationListAdapter. A drop swaps two records in the shared list,
 * saves it through LocationStorage and reloads. A removal callback or an OK result from a started
 * activity also reloads the list. An OK result also sets resultOk, so going back reports RESULT_OK
 * and resets ForecastSelection.index.
 */
package com.minolor.weatherinterface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.minolor.ads.AdBanner;
import com.minolor.ads.AdFactory;
import com.minolor.forecastweather.ActivityBase;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.helpers.AppSettings;
import com.minolor.forecastweather.helpers.DebugLog;
import com.minolor.location.LocationRecord;
import com.minolor.location.LocationStorage;
import com.minolor.location.MyLocation;
import com.minolor.utilities.DragDropListView;
import com.minolor.utilities.PositionListener;

import java.util.ArrayList;

/**
 * Shows the saved weather locations and lets the user reorder them by drag
 * and drop.
 */
public class MyWeatherLocationsActivity extends ActivityBase implements View.OnClickListener, LocationRemovalListener
{
	private AdBanner adView = null;

	/**
	 * Copy of the shared records that the adapter displays; it is static, so it outlives the
	 * activity instance, and every load replaces it.
	 */
	static ArrayList locations = null;
	/**
	 * Set when a started activity returns RESULT_OK; onCreate does not reset it, so it persists
	 * while the process lives.
	 */
	public static boolean resultOk = false;
	
	private ListView getListView()
    {
        return (ListView) findViewById(R.id.list);
    }

    final void loadLocations()
    {
    	try
        {
	    	// Each load builds a new list and adapter; every record is rebuilt field by field, and
	    	// weatherData is not among the fields passed.
	    	locations = new ArrayList<LocationRecord>();
	    	for (int i=0; i<MyLocation.locations.size(); i++)
	    	{
	    		locations.add(
	    			new LocationRecord(MyLocation.locations.get(i).id, MyLocation.locations.get(i).type, MyLocation.locations.get(i).sortOrder, 
	    			MyLocation.locations.get(i).timeZone, MyLocation.locations.get(i).altitude, MyLocation.locations.get(i).name, 
	    			MyLocation.locations.get(i).region, MyLocation.locations.get(i).country, MyLocation.locations.get(i).latitude, 
	    			MyLocation.locations.get(i).longitude, MyLocation.locations.get(i).postalCode, MyLocation.locations.get(i).adminArea, 
	    			MyLocation.locations.get(i).subAdminArea, MyLocation.locations.get(i).locality, MyLocation.locations.get(i).street, MyLocation.locations.get(i).lastUpdated,
	    			MyLocation.locations.get(i).isCurrent, MyLocation.locations.get(i).isDefault, MyLocation.locations.get(i).icon, MyLocation.locations.get(i).displayOrder)
	    		);    	    		
	    	}
	        LocationListAdapter adapter = new LocationListAdapter(this, locations, this);
	        
	        ListView listView = (ListView) findViewById(R.id.list);
	        listView.setAdapter(adapter);
	        // The click listener has an empty body, so tapping a row does nothing.
	        listView.setOnItemClickListener(itemClickListener);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

	@Override
    public void onLocationRemoved(int position)
    {
        // Reloads before rebinding, so the row fetched below reflects the list after removal.
        loadLocations();
        
        // Child views exist only for visible rows. For example, position 7 with first visible 5
        // gives child 2, which is then rebound; after the last row nothing moved up.
        int itemIndex = position-getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(itemIndex);
        if (position < getListView().getAdapter().getCount())
        	getListView().getAdapter().getView(position, view, getListView());

		((DragDropListView)getListView()).clearDragState();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);
		// The request code is ignored; only RESULT_OK triggers a reload.
		if (resultCode == Activity.RESULT_OK)
		{
			loadLocations();
			resultOk = true;
		}
	}
	
	@Override
	public void onBackPressed()
	{
        // When resultOk is set, the result goes to the parent activity if this one is embedded in
        // one, otherwise to this activity's caller.
        if (resultOk)
        {
        	DebugLog.writeLog("Setting result to OK");
        	ForecastSelection.index = -1;
            if (getParent() != null)
            	getParent().setResult(Activity.RESULT_OK, null);
            else            
            	this.setResult(Activity.RESULT_OK, null);
        }

		finish();
	}
    
    public void onClick(View v) 
    {
        switch(v.getId()) 
        {
            case R.id.btnAddLocation:
                Intent addLocation = new Intent(getBaseContext(), AddLocationActivity.class);
                addLocation.putExtra("p_add_to_ml", "1");
                // The "1" extra is sent under p_add_to_ml, and request code 0 leads back to
                // onActivityResult.
                startActivityForResult(addLocation, 0);
                break;
        }
    }
	
    private PositionListener dragListener = new PositionListener()
    {
        @Override
        public void onPositionChanged(int startPosition, int droppedPosition)
        {
            // Row 0 is fixed: drags from it or onto it are ignored, as are drops back onto the
            // same row.
            if (startPosition==0 || droppedPosition==0 || startPosition==droppedPosition)
                return;             

            // Swaps two records in place through copyFrom, so the shared list keeps the same
            // objects. weatherData is carried across separately each time. Example: dragging row 3
            // onto row 1 puts record 3's fields in slot 1 and record 1's fields in slot 3.
            LocationRecord tempLocation = new LocationRecord((LocationRecord) locations.get(droppedPosition));
            tempLocation.weatherData = MyLocation.locations.get(droppedPosition).weatherData;

			MyLocation.locations.get(droppedPosition).copyFrom(MyLocation.locations.get(startPosition));
			MyLocation.locations.get(droppedPosition).weatherData = MyLocation.locations.get(startPosition).weatherData;

			MyLocation.locations.get(startPosition).copyFrom(tempLocation);
			MyLocation.locations.get(startPosition).weatherData = tempLocation.weatherData;

            // The new order is saved before the view is rebuilt from it.
            LocationStorage.save(MyLocation.locations, false);
	    	loadLocations();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() 
    {
    	public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
    	{
    	}
    };
    
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_weather_locations);
        setActionBarTitle(getResources().getString(R.string.my_weather_locations_name));

    	//	Initialize
    	ForecastSelection.index = 0;
    	
		// load banner ad
		adView = AdFactory.create(this, AppSettings.getAdUnitId(this), AppSettings.getAlternateAdUnitId(this), AppSettings.getAdType());
		adView.load();

        // The list must be loaded and the view must be a DragDropListView before the drag listener
        // is attached.
        loadLocations();

        ((DragDropListView)getListView()).setPositionListener(dragListener);   

        // Hide the add location button
        Button addButton = (Button) findViewById(R.id.btnAddLocation);
    	if (addButton != null)
    		addButton.setVisibility(View.GONE);
    }


	@Override
    public void onDestroy()
    {
        super.onDestroy();
    }	

	@Override
    public void onResume()
    {
        super.onResume();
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

}

// ************************  end of the MyWeatherLocationsActivity Class *****************************
