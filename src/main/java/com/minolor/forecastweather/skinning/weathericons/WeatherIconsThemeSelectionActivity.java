/*
 * onCreate lists icon set numbers: sets 1 to 9 always, and sets 20 to 99 only when a pack app is
 * installed and the set yields a clear-sky preview. Each row shows four sample icons and a label.
 * A tap goes to selectIconSet, which may store the pick, returns it as the activity result and
 * finishes. onPause then refreshes the widgets only when the screen is finishing and the pick was
 * stored.
 */
package com.minolor.forecastweather.skinning.weathericons;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minolor.forecastweather.ActivityBase;
import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.WidgetUtils;
import com.minolor.utilities.PreferencesStore;
import com.minolor.utilities.ResourceUtils;
import com.minolor.weather.WeatherCondition;
import com.minolor.weatherinterface.WeatherIcons;

import java.util.ArrayList;

/**
 * Lists the weather icon sets (1-based: 1..9 bundled, 20 and up from the installed icon packs).
 * From the appearance settings the pick is saved as pref "weatherIconsTheme"; from the custom
 * theme editor ("do_not_save_to_prefs" = "true") it is only returned as the String extra "theme".
 */
public class WeatherIconsThemeSelectionActivity extends ActivityBase {

	private static final int BUNDLED_SETS = 9;
	/**
	 * There are four conditions, one per preview image of a row, in the same order as the row's
	 * image ids.
	 */
	private static final WeatherCondition[] PREVIEW_CONDITIONS = { WeatherCondition.CLOUDS_CLEAR,
			WeatherCondition.CLOUDS_PARTLY_CLOUDY, WeatherCondition.RAIN_RAIN, WeatherCondition.SNOW_SNOW };

	private final ArrayList<Integer> iconSets = new ArrayList<Integer>();
	/**
	 * This flag, read once from the intent, skips both the preference write and the widget refresh
	 * on exit.
	 */
	private boolean doNotSaveToPrefs = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_icon_themes);
		setActionBarTitle(getResources().getString(R.string.weather_icons_theme_selection_name));
		findViewById(R.id.adLayout).setVisibility(View.GONE);

		doNotSaveToPrefs = "true".equals(getIntent().getStringExtra("do_not_save_to_prefs"));

		try {
			// If reading the wallpaper fails, the error is printed and the list shows without it.
			Drawable wallpaperDrawable = WallpaperManager.getInstance(this).getDrawable();
			((ImageView) findViewById(R.id.imgBackground)).setImageDrawable(wallpaperDrawable);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		for (int set = 1; set <= BUNDLED_SETS; set++) {
			iconSets.add(set);
		}
		// Sets from 20 come from the icon packs, as far as the installed packs hold them.
		if (ResourceUtils.isAppInstalled(this, "com.minolor.weather.icons.pack01")
				|| ResourceUtils.isAppInstalled(this, "com.minolor.weather.icons.pack02")) {
			// Each candidate set is probed by loading its clear-sky icon. getPreview returns null
			// on any exception, so sets the installed packs lack are left out.
			for (int set = 20; set < 100; set++) {
				if (getPreview(set, WeatherCondition.CLOUDS_CLEAR) != null) {
					iconSets.add(set);
				}
			}
		}

		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(new IconSetAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectIconSet(iconSets.get(position));
			}
		});
	}

	final void selectIconSet(int set) {
		if (!doNotSaveToPrefs) {
			if (AppState.AppPreferences == null) {
				// The store is opened here when it has not been created yet, so the write never
				// runs against null.
				AppState.AppPreferences = new PreferencesStore(this, "com.minolor.forecastweather");
			}
			AppState.AppPreferences.putString("weatherIconsTheme", "" + set);
		}

		Intent result = new Intent();
		// The set goes back as a string in both modes, so the caller has to parse it.
		result.putExtra("theme", "" + set);
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	private Drawable getPreview(int set, WeatherCondition condition) {
		try {
			if (set >= 20) {
				// Pack sets come back as drawables and bundled sets as resource ids. Both calls
				// take a 0-based index, so set 20 is index 19.
				return WeatherIcons.getWeatherIcon(set - 1, condition, false);
			}
			return getResources().getDrawable(WeatherIcons.getWeatherIconResId(set - 1, condition, false));
		}
		catch (Exception e) {
			return null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// A pick made only for the result triggers no widget redraw here.
		if (isFinishing() && !doNotSaveToPrefs) {
			try {
				WidgetUtils.updateAllWidgets(this);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private final class IconSetAdapter extends ArrayAdapter<Integer> {

		IconSetAdapter() {
			super(WeatherIconsThemeSelectionActivity.this, R.layout.app_icons_rowlayout, iconSets);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row has all four images and the label set again, so no preview from its
			// earlier set is left behind.
			View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.app_icons_rowlayout, parent, false);
			int set = iconSets.get(position);
			int[] iconViews = { R.id.imgIcon1, R.id.imgIcon2, R.id.imgIcon3, R.id.imgIcon4 };
			for (int i = 0; i < iconViews.length; i++) {
				((ImageView) row.findViewById(iconViews[i])).setImageDrawable(getPreview(set, PREVIEW_CONDITIONS[i]));
			}
			((TextView) row.findViewById(R.id.txtDescription)).setText("Set " + set);
			return row;
		}
	}
}
