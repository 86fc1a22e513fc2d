/*
 * Builds the font list once into a static list, shows it through a shared FontAdapter and switches
 * the adapter to deferred binding while the list scrolls. On a tap it may store the font name in
 * the saved theme, then returns it to the caller as the "font" extra. Pausing tears down the list
 * and adapter, refreshes all widgets and finishes the screen, so the next launch rebuilds both.
 */
package com.minolor.forecastweather.skinning.fonts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nativemob.client.NativeAPI;
import com.minolor.ads.AdBanner;
import com.minolor.ads.AdFactory;
import com.minolor.forecastweather.ActivityBase;
import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.WidgetUtils;
import com.minolor.forecastweather.helpers.AppSettings;
import com.minolor.forecastweather.skinning.themes.ThemeUtils;
import com.minolor.weatherinterface.AnalyticsTracker;

import java.util.ArrayList;

/**
 * Screen that lists the bundled clock fonts; picking one either saves it to the widget theme
 * or only returns it to the caller, depending on the launch extra.
 */
public class FontSelectionActivity extends ActivityBase {
	static ArrayList fontList = null;
	static FontAdapter fontAdapter = null;

	private AdBanner adController = null;

	AnalyticsTracker analytics = null;
	
	boolean doNotSaveToPrefs = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.font_themes);

		NativeAPI.showAdaptiveInterstitial(this);

		setActionBarTitle(getResources().getString(R.string.font_selection_name));

		adController = AdFactory.create(this, AppSettings.getAdUnitId(this), AppSettings.getAlternateAdUnitId(this), AppSettings.getAdType());

		adController.load();

		Intent intent = getIntent();

		try {
			// With no extra, getStringExtra returns null and equals throws; the catch then leaves
			// doNotSaveToPrefs false, so the choice is saved.
			doNotSaveToPrefs = intent.getStringExtra("do_not_save_to_prefs").equals("true");
		}
		catch (Exception e) {
		    e.printStackTrace();
		}

		analytics = new AnalyticsTracker();

		// Built only when null; onPause sets it back to null, so each launch starts from this
		// list. The name strings are asset file names that FontAdapter.bindView opens.
		if (fontList == null) {
			fontList = new ArrayList();
			
			fontList.add(new FontItem("", "System font"));
			fontList.add(new FontItem("font_01.ttf", "Font 1"));
			fontList.add(new FontItem("clockopia.ttf", "Font 2"));
			fontList.add(new FontItem("numans_regular.ttf", "Font 3"));
			fontList.add(new FontItem("shortstack_regular.ttf", "Font 4"));
			
			fontList.add(new FontItem("roboto-light.ttf", "Font 5"));
			fontList.add(new FontItem("roboto-bold.ttf", "Font 6"));
			fontList.add(new FontItem("roboto-thin.ttf", "Font 7"));
			
			// The split-weight "custom1" entry is offered only to callers that asked not to save
			// the choice.
			if (doNotSaveToPrefs) {
				fontList.add(new FontItem("custom1", "Font 8"));
			}
		}

		if (fontAdapter == null) {
			fontAdapter = new FontAdapter(this, fontList);
		}

		ListView lv = (ListView) findViewById(R.id.list);
		lv.setAdapter(fontAdapter);

		lv.setOnItemClickListener(itemClickListener);

		((ListView) findViewById(R.id.list)).setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (fontAdapter != null) {
					// Any non-idle state, such as a touch scroll or a fling, defers binds. On
					// idle, notifyDataSetChanged rebinds the visible rows directly.
					if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						fontAdapter.scrolling = true;
					}
					else {
						fontAdapter.scrolling = false;
						fontAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			FontItem fontItem = (FontItem) FontSelectionActivity.fontList.get(position);

			try {
				// The font name goes both to the "fontname" preference and into the current theme,
				// which is then re-serialized under the same key the theme screen writes.
				if (!doNotSaveToPrefs) {
					AppState.AppPreferences.setString("fontname", fontItem.name);
					AppState.theme.fontName = fontItem.name;
					ThemeUtils.saveThemeData(AppState.theme, "theme_data_031");
				}
				
				// If saving throws, the catch skips this block, so no result is set and the screen
				// stays open.
				Intent result = new Intent();
				result.putExtra("font", fontItem.name);				
				setResult(RESULT_OK, result);				

				finish();
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	        }
		}
	};

	@Override
	public void onPause() {
		super.onPause();

		try {
			// fontList and the adapter's items are one list, so this clear also empties the
			// adapter, and releaseItems then clears it again.
			fontList.clear();
			fontList = null;
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		try {
			fontAdapter.releaseItems();
			fontAdapter.clear();
			fontAdapter = null;
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		System.gc();

		try {
			WidgetUtils.updateAllWidgets(this);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// Any pause ends the screen, including a move to the background.
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
