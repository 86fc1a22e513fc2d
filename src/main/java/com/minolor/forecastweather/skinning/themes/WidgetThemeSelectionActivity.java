/*
 * Lists the widget skins found in one installed package, by default this app, and applies the
 * chosen one. On creation it reads every id in the skin list from that package's resources into a
 * static theme list. It shows that list through a shared ThemeAdapter that defers binds while
 * scrolling, and puts the current wallpaper behind it. A tap either opens the custom theme editor
 * or writes the skin as the current theme and finishes, starting ResetSkinTask first for ids above
 * 100. Pausing empties and drops the list and adapter, refreshes every widget and finishes, so the
 * next launch reloads them.
 */
package com.minolor.forecastweather.skinning.themes;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.nativemob.client.NativeAPI;
import com.minolor.ads.AdBanner;
import com.minolor.ads.AdFactory;
import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.WidgetUtils;
import com.minolor.forecastweather.helpers.AppSettings;
import com.minolor.forecastweather.helpers.DebugLog;
import com.minolor.forecastweather.skinning.customize.CustomThemeActivity;
import com.minolor.utilities.PreferencesStore;
import com.minolor.utilities.ResourceUtils;
import com.minolor.weatherinterface.AnalyticsTracker;

import java.io.File;
import java.util.ArrayList;

public class WidgetThemeSelectionActivity extends ListActivity {

	/**
	 * Static and built only when null; onPause sets both back to null.
	 */
	static ThemeAdapter themeAdapter = null;
	private static ArrayList themeList = null;
	/**
	 * Holds the last bitmap saveThemePreview wrote, which is recycled right after saving.
	 */
	private static Bitmap previewBitmap = null;
	
	private Context context;
	String packageName = "";
	String currentSkin = "";
	
	ProgressDialog progressDialog;

	private AdBanner adController = null;

	AnalyticsTracker analytics = null;

	// Removes the ".nomedia" entry from the given folder
	static void deleteNoMedia(String folder) {
		try {
			File file = new File(folder + "/.nomedia");

			// Deletes only when present, so a missing entry is not an error.
			if (file.exists()) {
				file.delete();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	final boolean saveThemePreview(String resourceName, String packageName, String fileName) {
		boolean result = true;

		try {
			// An empty file name falls back to the resource name, so the file is saved as the
			// resource name plus ".png".
			if (fileName.equals("")) {
				fileName = resourceName;
			}

			Drawable drawable = ResourceUtils.getDrawableFromPackage(this, resourceName, packageName);

			if (drawable == null) {
				return false;
			}

			// A drawable that is not a BitmapDrawable throws here, and the outer catch returns
			// false.
			previewBitmap = ((BitmapDrawable) drawable).getBitmap();

			// The result is what DebugLog.saveBitmap reports. Recycling happens afterwards either
			// way, and a failure there is ignored.
			result = DebugLog.saveBitmap(previewBitmap, fileName + ".png");

			try {
			    previewBitmap.recycle();
			}
			catch (Exception e) {
			    
			}
		} 
		catch (Exception ex) {
			result = false;
		}
		
		return result;
	}

	// Creates the ".nomedia" entry in the given folder
	static void createNoMedia(String folder) {
		try {
			File file = new File(folder + "/.nomedia");

			if (!file.exists()) {
				// mkdirs makes .nomedia a directory and also creates any missing parent folders.
				file.mkdirs();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loadSkinThemes(String packageName) {

		try {
			PackageManager pm = getPackageManager();
			
			Resources remoteResources = pm.getResourcesForApplication(packageName);

			if (remoteResources != null) {

				String name = "";
				
				// Each id in this app's skinArray names a "skin_" array in the other package. The
				// id must also parse as an integer, since it becomes the theme id.
				String[] skinIds = getResources().getStringArray(R.array.skinArray);
				String[] data;

				for (int i = 0; i < skinIds.length; i++) {
					
					data = ResourceUtils.getStringArrayResource(remoteResources, "skin_" + skinIds[i], "array", packageName);
					
					// A missing, short or unparsable array throws inside this inner try, so only
					// that skin is left out and the loop goes on.
					try {
						name = data[0].trim();
						
						// Add an entry for the theme
                        String themeType = data[1];
                        
                        int themeVersion = ThemeUtils.getThemeVersion(themeType);

                        // Columns are read as in ThemeUtils.loadSkinTheme. In addition, column 0
                        // is trimmed as the theme's name, and column 1 is kept as type text as
                        // well as turned into a version.
                        themeList.add(new ThemeItem(Integer.parseInt(skinIds[i]), packageName, data[0].trim(), themeVersion, data[1], data[2], data[3],
                                DebugLog.parseSignedInt(data[4]), DebugLog.parseColor(data[7]), DebugLog.parseInvertedColor(data[7]), DebugLog.parseColor(data[8]),
                                DebugLog.parseColor(data[9]), DebugLog.parseColor(data[10]), DebugLog.parseColor(data[11]), DebugLog.parseColor(data[12]),
                                DebugLog.parseColor(data[13]), DebugLog.parseColor(data[5]), DebugLog.parseColor(data[14]), DebugLog.parseColor(data[15]),
                                DebugLog.parseColor(data[16]), data[17].trim()));
					}
					catch (Exception e) {
						DebugLog.writeLog("Error adding theme " + name);						
						e.printStackTrace();
					}
				}
			}
		}
		catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
		}
		catch (Exception e) {
            e.printStackTrace();
		}	
	}

	final boolean deleteDirectory(String pathName) {
		boolean result = true;

		try {
			File file = new File(pathName);

			if (file.exists()) {
				File[] childList = file.listFiles();

				// listFiles gives null when the path is not a readable directory; then nothing is
				// deleted and true is returned.
				if (childList == null) {
					return result;
				}

				// Only plain files directly inside are removed. Subfolders stay, so a folder
				// holding one makes the final delete fail and the method return false.
				for (int i = 0; i < childList.length; i++) {
					if (!childList[i].isDirectory()) {
						childList[i].delete();
					}
				}
			}
			
			// For a path that does not exist, this returns false.
			result = file.delete();
		}
        catch (Exception e) {
            e.printStackTrace();
        }

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;

		// Opened from the external themes too, where the settings have not created the store.
		if (AppState.AppPreferences == null) {
			AppState.AppPreferences = new PreferencesStore(this, "com.minolor.forecastweather");
		}

		setContentView(R.layout.widget_themes);

		NativeAPI.showAdaptiveInterstitial(this);
		
		Intent intent = getIntent();

        // Default source of skins; the "package_name" extra picks another package.
        String skinPackage = "com.minolor.forecastweather";

        try {
            String requestedPackage = intent.getStringExtra("package_name");

            if (requestedPackage != null) {
                skinPackage = requestedPackage;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
		
		adController = AdFactory.create(this, AppSettings.getAdUnitId(this), AppSettings.getAlternateAdUnitId(this), AppSettings.getAdType());

		adController.load();

		analytics = new AnalyticsTracker();

		// If the package is not installed, the list stays empty.
		if (themeList == null) {
			themeList = new ArrayList();

			if (ResourceUtils.isAppInstalled(this, skinPackage)) {				
				loadSkinThemes(skinPackage);
			}
		}

		if (themeAdapter == null) {
			themeAdapter = new ThemeAdapter(this, themeList);
		}

		setListAdapter(themeAdapter);

		((ListView) findViewById(android.R.id.list)).setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (themeAdapter != null) {
					// As on the font screen, non-idle states defer binds, and idle rebinds the
					// visible rows directly.
					if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						themeAdapter.scrolling = true;
					}
					else {
						themeAdapter.scrolling = false;
						themeAdapter.notifyDataSetChanged();
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		
		try {
			// Any failure to read the wallpaper leaves the background image view as it was.
			Drawable wallpaperDrawable = WallpaperManager.getInstance(this).getDrawable();
			((ImageView) findViewById(R.id.imgBackground)).setImageDrawable(wallpaperDrawable);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {

        super.onListItemClick(listView, view, position, id);

        ThemeItem theme = (ThemeItem) themeList.get(position);

        // Id 99 is the custom theme entry: it opens CustomThemeActivity and closes this screen
        // without saving anything.
        if (theme.themeId == 99) {
        	Intent intent = new Intent(this, CustomThemeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(intent);
			finish();
        }
        else {
	        try {
	            // The id is stored as text. The full theme is then serialized under the same key
	            // the font screen rewrites when it saves a font.
	            AppState.AppPreferences.setString("theme", "" + theme.themeId);

	            AppState.theme = new ThemeData(theme.themeId, theme.version, theme.packageName, theme.previewResource, theme.skinName, theme.fontSize,
	                                                             theme.timeColor, theme.timeStrokeColor, theme.dateColor, theme.weekNumberColor,
	                                                             theme.locationColor, theme.nextAlarmColor, theme.nextEventColor, theme.temperatureColor, theme.systemInfoColor,
	                                                             theme.weatherConditionColor, theme.hiLoColor, theme.weatherDetailsColor, theme.fontName);
	
	            ThemeUtils.saveThemeData(AppState.theme, "theme_data_031");
	
	            AppState.AppPreferences.setBoolean("widgetInitialized", true);
	
	            // Ids above 100 show a progress dialog and start ResetSkinTask instead of
	            // finishing here; ids of 100 and below finish at once.
	            if (theme.themeId > 100) {
					progressDialog = ProgressDialog.show(this, getResources().getString(R.string.msg_loading_skin), getResources().getString(R.string.msg_please_wait));
					new ResetSkinTask(WidgetThemeSelectionActivity.this).execute("");	                	
                }
                else {
                    finish();
                }
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	        }
        }
    }

	@Override
	public void onPause() {
		super.onPause();

		try {
			// The adapter holds this same list, so clearing it also empties the adapter before
			// releaseItems runs.
			themeList.clear();
			themeList = null;
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		try {
			themeAdapter.releaseItems();
			themeAdapter.clear();
			themeAdapter = null;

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

		// Any pause, including leaving for another app, ends this screen.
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
