/*
 * Full-screen activity that pages through forecast days for one saved location, with a header, a
 * fading background, an ad banner and an options menu for sharing a screenshot or opening
 * settings. The chosen location and day live in static fields. restoreSelection seeds them from
 * saved state or intent extras, and onPageSelected keeps the day current, setting forecastDay to
 * the page and redrawing the header. refreshForecastHeader reads the title from
 * MyLocation.locations, takes the background from the shown day's fragment and applies
 * ThemeColors. initSettings fills the AppState globals and runs in onCreate and onResume before
 * preferences or locations are read.
 */
package com.minolor.weatherinterface;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.minolor.ads.AdBanner;
import com.minolor.ads.AdFactory;
import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.helpers.AppSettings;
import com.minolor.forecastweather.helpers.DebugLog;
import com.minolor.forecastweather.preferences.PreferencesActivity;
import com.minolor.location.MyLocation;
import com.minolor.utilities.FixedDurationScroller;
import com.minolor.utilities.LocaleHelper;
import com.minolor.utilities.LocationRecord;
import com.minolor.utilities.PreferencesStore;
import com.minolor.utilities.TypefaceCache;
import com.minolor.weather.ThemeColors;
import com.minolor.weather.forecast.ForecastDayFragment;
import com.minolor.weather.forecast.OnLocationChangeListener;
import com.minolor.weather.forecast.OptionsPopup;
import com.minolor.weather.forecast.PopupMenuItem;
import com.minolor.weather.forecast.SelectionListener;
import com.minolor.weather.util.AppRegistry;

import java.io.File;
import java.lang.reflect.Field;

public class WeatherFutureForecastActivity extends FragmentActivity implements
		OnPageChangeListener, View.OnClickListener, OnLocationChangeListener {
	private FutureForecastPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private AdBanner adController = null;
	
	private static ProgressDialog progressDialog = null;

	/**
	 * Saved by onSaveInstanceState as 1 for DAY, 2 for ALTERNATE and 0 otherwise.
	 */
	static FutureForecastMode forecastType = FutureForecastMode.DAY;
	/**
	 * Static, so the selection is shared by every instance and outlives the activity within the
	 * process.
	 */
	public static int selectedLocationIndex = 0;
	public static int forecastDay = 0;
	static SparseArray dayFragments = new SparseArray<>();
	/**
	 * Request code for the one-time swipe-hint overlay.
	 */
	protected final int resultRequestCode = 10;
	
	// fade animation
	private final int fadeDurationMs = 120;
	/**
	 * Each background fade runs 120 ms and starts 50 ms into the switch.
	 */
	private final int fadeStartOffsetMs = 50;

	private final int transitionDurationMs = 150;

	ImageSwitcher backgroundSwitcher = null;

	/**
	 * Writes the two keys restoreSelection reads; buildSelectionBundle(2, 3) gives location 2 and
	 * day 3 once restored.
	 */
	static Bundle buildSelectionBundle(int locationIndex, int day) {
		Bundle bundle = new Bundle(2);
		bundle.putInt("location_index", locationIndex);
		bundle.putInt("forecast_day", day);
		return bundle;
	}

	/**
	 * With neither source, both values reset to 0. Saved state wins over the intent, and a missing
	 * key reads as 0 from either source.
	 */
	private void restoreSelection(Bundle savedInstanceState, Intent data) {
		if (savedInstanceState == null && data == null) {
			selectedLocationIndex = 0;
			forecastDay = 0;
		} else if (savedInstanceState != null) {
			try {
				selectedLocationIndex = savedInstanceState
						.getInt("location_index");

				forecastDay = savedInstanceState.getInt("forecast_day");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (data != null) {
			try {
				selectedLocationIndex = data.getIntExtra("location_index", 0);
				forecastDay = data.getIntExtra("forecast_day", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	AnalyticsTracker analyticsHelper = null;

	/**
	 * Also makes a new AnalyticsTracker on each call, which happens in both onCreate and onResume.
	 */
	private void initSettings() {
		initSettings(this);
		analyticsHelper = new AnalyticsTracker();
	}

	/** The forecast screens' set-up (this one's and the main screen's). */
	static void initSettings(android.app.Activity activity) {
		if (AppState.appContext == null)
			AppState.appContext = activity.getApplicationContext();

		if (AppState.AppPreferences == null)
			AppState.AppPreferences = new PreferencesStore(activity,
					"com.minolor.forecastweather");

		AppRegistry.setAppInterface(AppState.getSettings("WeatherForecastActivity"));

		LocaleHelper.setLanguage(activity,
				AppState.AppPreferences.getString2("weatherLanguage", ""));

		if (AppState.currentLocation == null) {
			// GPS use comes from the useGpsLocation preference, off by default.
			AppState.currentLocation = new MyLocation(activity,
					AppState.AppPreferences.getBoolean2("useGpsLocation", false));
		}
	}

	/**
	 * A missing view is skipped; a view that is found must be an ImageView.
	 */
	private void setClickListenerById(int id) {
		ImageView btn = (ImageView) findViewById(id);
		if (btn != null)
			btn.setOnClickListener(this);
	}

	/**
	 * Does nothing until the pager exists and the fragment for forecastDay has been made. Each
	 * view update has its own catch, so one missing view does not stop the rest.
	 */
	private void refreshForecastHeader() {
		if (pagerAdapter != null) {
			ForecastDayFragment activeDay = (ForecastDayFragment) pagerAdapter
					.getFragment(forecastDay);
			if (activeDay != null) {

				// selectedLocationIndex must be within the list; onResume resets it to 0 when the
				// list has shrunk.
				String title = MyLocation.locations.get(
						selectedLocationIndex).name;

				try {
					((TextView) findViewById(R.id.wfTitle))
							.setText(title);
					((TextView) findViewById(R.id.wfTitle)).setTypeface(
							TypefaceCache.loadTypeface("roboto-medium.ttf",
									this));
				} catch (Exception e) {
					e.printStackTrace();
				}

				int backgroundRes = activeDay.getBackgroundRes();

				// The background image is handed to ImageUpdateTask rather than set here.
				new ImageUpdateTask(this, backgroundRes).execute();

				int background = ThemeColors.actionBarBackground;
				try {
					((LinearLayout) findViewById(R.id.actionBar))
							.setBackgroundResource(background);
				} catch (Exception e) {
					e.printStackTrace();
				}
				background = ThemeColors.footerBarBackground;
				try {
					((LinearLayout) findViewById(R.id.footerBar))
							.setBackgroundResource(background);
				} catch (Exception e) {
					e.printStackTrace();
				}

				background = getResources().getColor(
						R.color.fragmentOverlayBackground);
				try {
					((ImageView) findViewById(R.id.imgBackgroundOverlay))
							.setBackgroundColor(background);
				} catch (Exception e) {
					e.printStackTrace();
				}
	
			}
		}
	}

	@Override
	public final void onLocationChanged(int currentLocationIndex) {
		// Day pages report their day number (ForecastDayFragment), so only the shown day's page
		// refreshes the header.
		if (currentLocationIndex == forecastDay) {
			refreshForecastHeader();
		}
	}

	/**
	 * Results for request codes 0, 1 and 10 get nothing beyond the superclass handling.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_home:
			finish();
			break;

		case R.id.btn_menu:

			// The values 3 and 10 match the share and settings cases of the listener below.
			OptionsPopup popup = new OptionsPopup(this);

			popup.addItem(new PopupMenuItem(3, getResources().getString(
					R.string.menu_share_weather)));
			popup.addItem(new PopupMenuItem(10, getResources().getString(
					R.string.menu_settings)));

			popup.setListener(new SelectionListener() {
				@Override
				public final void select(int index) {
					switch (index) {
					case 0:
						// locations
						Intent locationsIntent = new Intent(getBaseContext(),
								MyWeatherLocationsActivity.class);
						locationsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						locationsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						locationsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivityForResult(locationsIntent, 1);
						break;
					case 1:
						Intent addIntent = new Intent(getBaseContext(),
								AddLocationActivity.class);
						addIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						addIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						addIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						addIntent.putExtra("p_add_to_ml", "1");
						startActivityForResult(addIntent, 0);
						break;
					case 3:
						// share
						String imagePath = Environment
								.getExternalStorageDirectory().toString()
								+ File.separator
								+ "TransparentClockWeather"
								+ File.separator + "forecast.png";
						WeatherFutureForecastActivity activity = WeatherFutureForecastActivity.this;

						// The ad box is hidden for the capture and its height is passed, 0 when
						// there is none. It is shown again after success, failure or an exception,
						// because that step sits outside the try.
						RelativeLayout adbox = (RelativeLayout) activity
								.findViewById(R.id.adLayout);
						if (adbox != null)
							adbox.setVisibility(View.INVISIBLE);

						try {
							// The capture goes to forecast.png in a fixed external-storage folder;
							// a true result sends it to the share chooser, and false shows an
							// error message instead.
							if (LocationRecord.takeScreenshot(imagePath, activity
										.findViewById(R.id.mainLayout),
								adbox == null ? 0 : adbox.getHeight())) {
								File imageFile = new File(imagePath);
								Uri uri = Uri.fromFile(imageFile);
								Intent share = new Intent(Intent.ACTION_SEND);
								share.setType("image/png");
								share.putExtra(Intent.EXTRA_SUBJECT,
										getString(R.string.app_name));
								share.putExtra(Intent.EXTRA_STREAM, uri);
								startActivity(Intent.createChooser(share,
										"Share weather"));
							} else {
								LocaleHelper
										.showMessage(activity, "Error obtaining screenshot...");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (adbox != null) {
							adbox.setVisibility(View.VISIBLE);
						}

						break;
					case 10:
						Intent settingsIntent = new Intent(getBaseContext(),
								PreferencesActivity.class);
						settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						settingsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(settingsIntent);
						break;
					}
				}
			});

			popup.show(view);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// Set before anything else, so the caller gets RESULT_OK with the launch intent when
			// this screen closes.
			setResult(RESULT_OK, getIntent());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.forecast_main_future);
		// AppState.AppPreferences must exist before its read at the overlay check, so initSettings
		// comes first.
		initSettings();

		// With no usable first location the activity stays blank: no pager, ads or listeners are
		// set up.
		if (MyLocation.locations.get(0) == null
				|| MyLocation.locations.get(0).name.trim()
						.equals("")) {
			return;
		}

		// Restored before the pager is built, so forecastDay is ready for setCurrentItem further
		// down.
		restoreSelection(savedInstanceState, getIntent());
		pagerAdapter = new FutureForecastPagerAdapter(
				getSupportFragmentManager());

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);

		viewPager.setOnPageChangeListener(this);

		// set duration
		try {
			// Replaces ViewPager's private mScroller by reflection with a FixedDurationScroller
			// given 300; if that fails, the empty catch keeps the stock scroller.
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedDurationScroller scroller = new FixedDurationScroller(
					viewPager.getContext(), new DecelerateInterpolator(),
					300);
			mScroller.set(viewPager, scroller);
		} catch (Exception e) {
		}

		// Keeps one page on each side of the shown day alive.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAnimationCacheEnabled(false);

		// add fading effect 1
		backgroundSwitcher = (ImageSwitcher) findViewById(R.id.imgSwitcher);
		// Each ImageSwitcher child is a full-size, center-cropped ImageView on black.
		backgroundSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {

				ImageView i = new ImageView(getApplicationContext());
				i.setBackgroundColor(Color.BLACK);
				i.setScaleType(ImageView.ScaleType.CENTER_CROP);
				i.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
				return i;
			}
		});

		// add fading animations effect 2
		Animation animIn = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		animIn.setDuration(fadeDurationMs);
		animIn.setStartOffset(fadeStartOffsetMs);

		Animation animOut = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);
		animOut.setDuration(fadeDurationMs);
		animOut.setStartOffset(fadeStartOffsetMs);

		backgroundSwitcher.setInAnimation(animIn);
		backgroundSwitcher.setOutAnimation(animOut);

		setClickListenerById(R.id.btn_home);
		setClickListenerById(R.id.btn_menu);

		// Jumps to the restored day without a scroll animation.
		viewPager.setCurrentItem(forecastDay, false);

		// setup ads
		adController = AdFactory.create(WeatherFutureForecastActivity.this,
				AppSettings.getAdUnitId(WeatherFutureForecastActivity.this),
				AppSettings
						.getAlternateAdUnitId(WeatherFutureForecastActivity.this),
				AppSettings.getAdType());

		adController.load();

		// A recreated instance, one given saved state, closes itself right after setup.
		if (savedInstanceState != null)
			finish();

		boolean overlayShown = AppState.AppPreferences.getBoolean2(
				"ovinfo_future_forecast_details", false);

		// show the swipe hint overlay once
		if (overlayShown == false) {
			// The flag is stored before the overlay starts, so the overlay is not shown again even
			// if that screen is left early.
			AppState.AppPreferences.putBoolean(
					"ovinfo_future_forecast_details", true);
			Intent intent = new Intent(this, OverlayInfoActivity.class);
			intent.putExtra("layoutId", R.layout.overlay_swipe);
			startActivityForResult(intent, resultRequestCode);
		}

	}

	/**
	 * Returns true without adding items; onOptionsItemSelected likewise just returns true.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

	}

	/**
	 * Back closes the screen and consumes the key. Menu returns false, so the key is not consumed
	 * here; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean pass = false;

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK: {

			finish();

			pass = true;
			break;
		}

		case KeyEvent.KEYCODE_MENU: {

			pass = false;
			break;
		}

		default:
			pass = super.onKeyDown(keyCode, event);
			break;
		}

		return pass;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			// Only the new intent counts, so any extra it lacks resets the location or day to 0.
			// The catch also covers a null pager when onCreate stopped early.
			restoreSelection(null, intent);
			viewPager.setCurrentItem(forecastDay, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return true;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {
		// The page position is the day number.
		forecastDay = position;
		refreshForecastHeader();
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Dismisses the shared static dialog if one is set.
			if (progressDialog != null)
				progressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreSelection(savedInstanceState, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		initSettings();

		// Clamps a stale index after locations were removed: with 3 locations and index 2,
		// deleting two leaves size 1, so the index becomes 0.
		if (selectedLocationIndex >= MyLocation.locations
				.size()) {

			selectedLocationIndex = 0;
			// No pager when onCreate stopped early (first location unnamed).
			if (pagerAdapter != null)
				pagerAdapter.notifyDataSetChanged();

		}
		refreshForecastHeader();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		int svType = 0;
		DebugLog.writeLog("@ onSaveInstanceState");
		if (forecastType == FutureForecastMode.DAY) {
			svType = 1;
		} else if (forecastType == FutureForecastMode.ALTERNATE) {
			svType = 2;
		}
		savedInstanceState.putInt("forecastType", svType);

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
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

}
