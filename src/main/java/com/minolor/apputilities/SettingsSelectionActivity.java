/*
 * Lets the user pick a settings file. It lists the .set files in one folder on external storage,
 * sorted by Collections.sort with the extension removed, and returns the picked name in the
 * "filename" extra with RESULT_OK. Leaving without a pick returns the RESULT_CANCELED set in
 * onCreate. An ad banner is created from the app's ad settings and loaded before the list.
 */
package com.minolor.apputilities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minolor.ads.AdBanner;
import com.minolor.ads.AdFactory;
import com.minolor.forecastweather.ActivityBase;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.helpers.AppSettings;
import com.minolor.utilities.SettingsFileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingsSelectionActivity extends ActivityBase 
{
	//Variables
    File currentDir;
    SettingsFileAdapter adapter;
    private final String settingsDirPath = Environment.getExternalStorageDirectory().toString() +
			File.separator + "TransparentClockWeather";
    private AdBanner adBanner = null;
    ListView listView = null;
    
    //Listeners
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
		@Override
		public final void onItemClick(AdapterView parent, View view, int position, long id) 
		{
			SettingsFileItem item = adapter.getSettingsFile(position);
			// Items typed folder or parent directory switch currentDir and reload the list. Any
			// other item is returned as the result.
			if (item.getType().equalsIgnoreCase("folder") || item.getType().equalsIgnoreCase("parent directory"))
			{
				currentDir = new File(item.getPath());
				loadFiles(currentDir);
			}
			else
			{
				Intent intent = new Intent();
				intent.putExtra("filename", item.getName());
	
				setResult(RESULT_OK, intent);
				finish();
			}
		}
    };
    
    private void loadFiles(File f) 
	{
		// listFiles gives null when the folder is missing or unreadable. The loop then throws into
		// the catch, leaving an empty list.
		File[] files = f.listFiles();
    	this.setTitle(R.string.settings_select_file);
		
		List<SettingsFileItem> items = new ArrayList<SettingsFileItem>();
		try
		{
			for (File file : files)
			{
				if (file.isDirectory())
					continue;
				else
				{
					if (file.getName().toLowerCase().endsWith(".set"))
						items.add(new SettingsFileItem(file.getName().substring(0, file.getName().length() - 4), "", file.getAbsolutePath()));
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		Collections.sort(items);
		
		// A new adapter is built on every load, and the list view is looked up once and cached
		// through getListView.
		adapter = new SettingsFileAdapter(this, items);
		this.getListView().setAdapter(adapter);
		this.getListView().setOnItemClickListener(itemClickListener);

	}

	private ListView getListView() 
	{
		if (listView == null)
			listView = (ListView) findViewById(R.id.list);
		
		return listView;
	}
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_file_main);
		
		this.setActionBarTitle(getResources().getString(R.string.settings_select_file));
		
		this.setResult(RESULT_CANCELED, this.getIntent());
		
		 /* Load Ads */
        adBanner = AdFactory.create(this, AppSettings.getAdUnitId(this), 
        		AppSettings.getAlternateAdUnitId(this), AppSettings.getAdType());
        adBanner.load();
		
		currentDir = new File(settingsDirPath);
		loadFiles(currentDir);
	}
	
	public void onStart( )
	{
		super.onStart();
	}
	
	public void onResume() 
	{
		super.onResume();
	}
	
	public void onStop()
	{
		super.onStop();
	}

	public void onDestroy() 
	{
		super.onDestroy();
	}
}
