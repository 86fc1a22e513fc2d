package com.minolor.weatherinterface;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.minolor.ads.AdBanner;
import com.minolor.ads.AdFactory;
import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.WidgetUtils;
import com.minolor.forecastweather.helpers.AppSettings;
import com.minolor.forecastweather.preferences.PreferencesActivity;
import com.minolor.location.MyLocation;
import com.minolor.utilities.LocaleHelper;
import com.minolor.utilities.TypefaceCache;
import com.minolor.weather.ThemeColors;
import com.minolor.weather.WeatherUpdateCallback;
import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.forecast.BaseFragmentActivity;
import com.minolor.weather.forecast.ForecastFragment;
import com.minolor.weather.forecast.OnLocationChangeListener;
import com.minolor.weather.forecast.OptionsPopup;
import com.minolor.weather.forecast.PopupMenuItem;
import com.minolor.weather.forecast.SelectionListener;
import com.minolor.weather.util.ForecastType;

import java.io.File;

/**
 * The main screen: one forecast page per saved location, of the kind forecastType names
 * (ForecastPagerAdapter), under a header with the location's name and over a background that
 * follows the visible page's condition. Extras "location_index" (the page) and "forecast_type"
 * (the kind: an int ForecastType code from the widgets, or a ForecastType from the alert
 * notification) are read on start and on every new intent; without one the kind is
 * AppState.forecastType. The menu switches the kind and starts the other screens; a pull down on a
 * page that is scrolled to the top fetches its location's weather.
 */
public class WeatherForecastActivity extends BaseFragmentActivity implements
		OnPageChangeListener, View.OnClickListener, OnLocationChangeListener {

	/** Live pages by position, kept by ForecastPagerAdapter. */
	final SparseArray<Fragment> forecastFragments = new SparseArray<Fragment>();
	/** Kind of page the pager builds; change it, then call pagerAdapter.notifyDataSetChanged(). */
	ForecastType forecastType = ForecastType.CurrentForecast;
	/** Full-screen background; ImageResourceUpdater sets the visible page's image on it. */
	ImageSwitcher backgroundSwitcher = null;
	/** Wait dialog of LaunchActivityTask; dismissed in onPause. */
	ProgressDialog progressDialog = null;

	ForecastPagerAdapter pagerAdapter = null;
	ViewPager viewPager = null;
	private AdBanner adController = null;
	/** Image last given to the background, so the same image is not faded in again. */
	private int backgroundRes = -1;

	/** Set by the pages' at-top reports (ptr.set broadcast): a pull down may refresh. */
	boolean pullEnabled = false;
	/** Where the current touch went down while a pull was allowed; -1 when no pull is going on. */
	private float pullStartY = -1;
	/**
	 * Horizontal start of the touch, used to reject drags that go more sideways than down.
	 */
	private float pullStartX = 0;
	/** Menu ids; a forecast kind is FORECAST_TYPE_ITEM + its ForecastType code. */
	static final int FORECAST_TYPE_ITEM = 20;

	/**
	 * Pages send their at-top state here. A missing "enable" extra reads as false, which blocks
	 * pulls.
	 */
	private final BroadcastReceiver pullReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			pullEnabled = intent.getBooleanExtra("enable", false);
		}
	};

	/** Weather fetched in the background (WEATHER_UPDATED): the live pages reload. */
	private final BroadcastReceiver weatherReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reloadPages();
		}
	};

	/** End of a pull's fetch. */
	private final WeatherUpdateCallback pullCallback = new WeatherUpdateCallback() {
		@Override
		public void onWeatherUpdate(Context context, boolean received, int locationIndex) {
			// On failure the pages keep their old weather and only a message is shown.
			if (received) {
				reloadPages();
			} else {
				LocaleHelper.showMessage(WeatherForecastActivity.this,
						getResources().getString(R.string.msg_unable_to_update_weather));
			}
		}

		@Override
		public boolean reloadsPages() {
			return true;
		}
	};

	// fade animation, as on the day detail screen
	private final int fadeDurationMs = 120;
	/**
	 * The fade starts 50 ms after the switch and lasts 120 ms, in and out alike.
	 */
	private final int fadeStartOffsetMs = 50;

	/** Arguments of the page for one location (read by ForecastFragment.onCreate). */
	final Bundle buildLocationArgs(int locationIndex) {
		// Sized for its single key.
		Bundle bundle = new Bundle(1);
		bundle.putInt("location_index", locationIndex);
		return bundle;
	}

	/** The ForecastType with the given code; CurrentForecast for an unknown code. */
	static ForecastType forecastTypeOf(int code) {
		// Codes must be unique, since the first match wins.
		for (ForecastType type : ForecastType.values()) {
			if (type.code == code) {
				return type;
			}
		}
		return ForecastType.CurrentForecast;
	}

	/**
	 * Reads "forecast_type" and "location_index" when present; returns the page to show
	 * (the current one when the intent names none), within the location list.
	 */
	private int readExtras(Intent intent, int page) {
		if (intent != null && intent.getExtras() != null) {
			Object type = intent.getExtras().get("forecast_type");
			// A ForecastType arrives from the alert notification and an Integer code from the
			// widgets. Any other value leaves the kind unchanged.
			if (type instanceof ForecastType) {
				forecastType = (ForecastType) type;
			} else if (type instanceof Integer) {
				forecastType = forecastTypeOf((Integer) type);
			}
			// The kind is stored app-wide only when the intent names one.
			if (type != null) {
				AppState.forecastType = forecastType;
			}
			page = intent.getIntExtra("location_index", page);
		}
		// Clamped to the list: with 5 locations, page 9 becomes 4. With no locations, min gives -1
		// and max gives 0.
		return Math.max(0, Math.min(page, MyLocation.locations.size() - 1));
	}

	/** Shows the given page and makes it the selected index, then updates the header. */
	private void showPage(int page) {
		viewPager.setCurrentItem(page, false);
		// Set directly, since onPageSelected does not fire when the pager is already on that page.
		BaseFragmentActivity.selectedIndex = page;
		refreshForecastHeader();
	}

	/**
	 * Header and background of the selected page, as on the day detail screen: the location's
	 * name as title, the page's background image, the bar and overlay colours.
	 */
	private void refreshForecastHeader() {
		int index = BaseFragmentActivity.selectedIndex;
		// Nothing happens before the pager exists, or when the index lies outside a shrunken list.
		if (pagerAdapter == null || index < 0 || index >= MyLocation.locations.size()) {
			return;
		}
		try {
			TextView title = (TextView) findViewById(R.id.wfTitle);
			title.setText(MyLocation.locations.get(index).name);
			title.setTypeface(TypefaceCache.loadTypeface("roboto-medium.ttf", this));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Without weather there is no condition: the default background
		int res = ThemeColors.TERTIARY;
		if (MyLocation.locations.get(index).weatherData != null) {
			Fragment fragment = pagerAdapter.getFragment(index);
			if (fragment instanceof ForecastFragment) {
				res = ((ForecastFragment) fragment).getBackgroundRes();
			}
		}
		// Only a changed image goes to the switcher, so the same background does not fade in
		// again.
		if (res != backgroundRes) {
			backgroundRes = res;
			runOnUiThread(new ImageResourceUpdater(this, res));
		}

		try {
			((LinearLayout) findViewById(R.id.actionBar))
					.setBackgroundResource(ThemeColors.actionBarBackground);
			((LinearLayout) findViewById(R.id.footerBar))
					.setBackgroundResource(ThemeColors.footerBarBackground);
			((ImageView) findViewById(R.id.imgBackgroundOverlay))
					.setBackgroundColor(getResources().getColor(R.color.fragmentOverlayBackground));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** New weather: every live page reloads, the selected one last (its at-top report counts). */
	void reloadPages() {
		// The cast assumes every kept page is a ForecastFragment. The selected page is skipped
		// here and reloaded below.
		for (int i = 0; i < forecastFragments.size(); i++) {
			if (forecastFragments.keyAt(i) != BaseFragmentActivity.selectedIndex)
				((ForecastFragment) forecastFragments.valueAt(i)).onDataLoaded();
		}
		Fragment selected = forecastFragments.get(BaseFragmentActivity.selectedIndex);
		if (selected != null)
			((ForecastFragment) selected).onDataLoaded();
		refreshForecastHeader();
	}

	/**
	 * The locations changed: new pages for the new list, on the page of the given name (the added
	 * location), else of the location shown before, else the nearest index.
	 */
	void rebuildPager(String name) {
		// With no name given, the location whose name is in the title is kept.
		if (name == null)
			name = ((TextView) findViewById(R.id.wfTitle)).getText().toString();
		// Clamped first in case the list shrank. A matching name overrides it, and the last equal
		// name wins.
		int page = Math.max(0, Math.min(BaseFragmentActivity.selectedIndex, MyLocation.locations.size() - 1));
		for (int i = 0; i < MyLocation.locations.size(); i++) {
			if (MyLocation.locations.get(i).name.equals(name))
				page = i;
		}
		// Reset from -1 so that onResume and onActivityResult do not rebuild again.
		ForecastSelection.index = 0;
		// A new adapter, rather than a notify, so that every page is recreated for the new list.
		pagerAdapter = new ForecastPagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		showPage(page);
	}

	/** Kind of page chosen in the menu: the pages are rebuilt on the same location. */
	void setForecastType(ForecastType type) {
		if (type == forecastType)
			return;
		forecastType = type;
		AppState.forecastType = type;
		// Pages of the old kind report POSITION_NONE and are rebuilt.
		pagerAdapter.notifyDataSetChanged();
		refreshForecastHeader();
	}

	/** A pull: the selected page's location is fetched; the pages reload when it arrives. */
	void refreshWeather() {
		WeatherUtilities.requestWeatherData(pullCallback, BaseFragmentActivity.selectedIndex,
				"WeatherForecastActivity", true);
	}

	/**
	 * A drag down (longer than a fifth of the pager and more down than sideways) that starts
	 * while the page reports it is at its top starts one refresh.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A pull counts only if it was allowed when the finger went down; -1 marks that no
			// pull is going on.
			pullStartY = pullEnabled ? event.getY() : -1;
			pullStartX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - pullStartY;
			// Integer fifth of the height: on a 1000 px pager a drag must exceed 200 px down, and
			// also exceed its sideways distance.
			if (pullStartY >= 0 && dy > viewPager.getHeight() / 5 && dy > Math.abs(event.getX() - pullStartX)) {
				// Reset so that one drag fetches only once.
				pullStartY = -1;
				refreshWeather();
			}
			break;
		}
		// Always passed on, so the pager and the page still scroll.
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_home:
			finish();
			break;

		case R.id.btn_menu:
			OptionsPopup popup = new OptionsPopup(this);
			// Kind ids are 20 plus the code. selectMenuItem treats only ids above 20 as kinds, so
			// codes must be at least 1 and screen ids at most 20.
			popup.addItem(new PopupMenuItem(FORECAST_TYPE_ITEM + ForecastType.CurrentForecast.code,
					getResources().getString(R.string.menu_current_weather)));
			popup.addItem(new PopupMenuItem(FORECAST_TYPE_ITEM + ForecastType.FutureForecast.code,
					getResources().getString(R.string.forecast_title)));
			popup.addItem(new PopupMenuItem(FORECAST_TYPE_ITEM + ForecastType.HourlyForecast.code,
					getResources().getString(R.string.hourly_title)));
			popup.addItem(new PopupMenuItem(FORECAST_TYPE_ITEM + ForecastType.WindHourlyForecast.code,
					getResources().getString(R.string.wind_title)));
			popup.addItem(new PopupMenuItem(FORECAST_TYPE_ITEM + ForecastType.MoonForecast.code,
					getResources().getString(R.string.menu_moon)));
			popup.addItem(new PopupMenuItem(0, getResources().getString(R.string.my_weather_locations_name)));
			popup.addItem(new PopupMenuItem(1, getResources().getString(R.string.menu_add_location)));
			popup.addItem(new PopupMenuItem(11, getResources().getString(R.string.menu_mylocation)));
			popup.addItem(new PopupMenuItem(12, getResources().getString(R.string.menu_locations_map)));
			popup.addItem(new PopupMenuItem(3, getResources().getString(R.string.menu_share_weather)));
			popup.addItem(new PopupMenuItem(10, getResources().getString(R.string.menu_settings)));
			popup.setListener(new SelectionListener() {
				@Override
				public final void select(int index) {
					selectMenuItem(index);
				}
			});
			popup.show(view);
			break;
		}
	}

	/** A menu item: a kind of page, or one of the screens only this one starts. */
	void selectMenuItem(int index) {
		if (index > FORECAST_TYPE_ITEM) {
			setForecastType(forecastTypeOf(index - FORECAST_TYPE_ITEM));
			return;
		}
		switch (index) {
		case 0:
			// locations list; a change comes back as RESULT_OK / ForecastSelection.index -1
			startActivityForResult(new Intent(getBaseContext(), MyWeatherLocationsActivity.class), 1);
			break;
		case 1:
			Intent add = new Intent(getBaseContext(), AddLocationActivity.class);
			add.putExtra("p_add_to_ml", "1");
			startActivityForResult(add, 0);
			break;
		case 3:
			// The shared screenshot is written to this path on external storage.
			new ShareScreenshotTask(this, this).execute(Environment.getExternalStorageDirectory().toString()
					+ File.separator + "TransparentClockWeather" + File.separator + "forecast.png");
			break;
		case 10:
			startActivity(new Intent(getBaseContext(), PreferencesActivity.class));
			break;
		case 11:
			new LaunchActivityTask(this, this, MyLocationActivity.class).execute();
			break;
		case 12:
			new LaunchActivityTask(this, this, MapActivity.class).execute();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rebuilds on RESULT_OK from either screen, or when a screen has set
		// ForecastSelection.index to -1.
		if (resultCode == RESULT_OK || ForecastSelection.index == -1) {
			rebuildPager(data == null ? null : data.getStringExtra("selectedLocation"));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Before setContentView, so the layout is inflated with the chosen app interface and
		// language.
		WeatherFutureForecastActivity.initSettings(this);
		setContentView(R.layout.forecast_main);

		// The app-wide kind is used, or CurrentForecast when none is set.
		forecastType = AppState.forecastType != null ? AppState.forecastType : ForecastType.CurrentForecast;
		int page;
		if (savedInstanceState != null) {
			// Saved state wins over the extras, so a recreated screen does not read its launching
			// intent again.
			forecastType = forecastTypeOf(savedInstanceState.getInt("forecast_type", forecastType.code));
			page = Math.max(0, Math.min(savedInstanceState.getInt("location_index", 0), MyLocation.locations.size() - 1));
		} else {
			page = readExtras(getIntent(), 0);
		}

		backgroundSwitcher = (ImageSwitcher) findViewById(R.id.imgSwitcher);
		backgroundSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				ImageView i = new ImageView(getApplicationContext());
				// Black shows behind the images while they fade.
				i.setBackgroundColor(Color.BLACK);
				i.setScaleType(ImageView.ScaleType.CENTER_CROP);
				i.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				return i;
			}
		});
		Animation animIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		animIn.setDuration(fadeDurationMs);
		animIn.setStartOffset(fadeStartOffsetMs);
		Animation animOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		animOut.setDuration(fadeDurationMs);
		animOut.setStartOffset(fadeStartOffsetMs);
		backgroundSwitcher.setInAnimation(animIn);
		backgroundSwitcher.setOutAnimation(animOut);

		// registered before the pages exist: they report at-top when their views are made
		registerReceiver(pullReceiver, new IntentFilter("com.minolor.tcw.weather.ptr.set"));
		registerReceiver(weatherReceiver, new IntentFilter("com.minolor.tcw.WEATHER_UPDATED"));
		findViewById(R.id.btn_home).setOnClickListener(this);
		findViewById(R.id.btn_menu).setOnClickListener(this);

		// The adapter builds pages of forecastType, so the kind must be set before this.
		pagerAdapter = new ForecastPagerAdapter(this, getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		// Must come after setAdapter; it also sets the header and background.
		showPage(page);

		// setup ads
		adController = AdFactory.create(this, AppSettings.getAdUnitId(this),
				AppSettings.getAlternateAdUnitId(this), AppSettings.getAdType());
		if (adController != null)
			adController.load();

		// show the pull-to-refresh hint once (OverlayInfoActivity's default layout)
		if (!AppState.AppPreferences.getBoolean2("ovinfo_forecast_main", false)) {
			// Stored before starting, so the hint is shown only once.
			AppState.AppPreferences.putBoolean("ovinfo_forecast_main", true);
			startActivity(new Intent(this, OverlayInfoActivity.class));
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registrations in onCreate.
		unregisterReceiver(pullReceiver);
		unregisterReceiver(weatherReceiver);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Kept so that getIntent returns the latest intent.
		setIntent(intent);
		if (viewPager == null) {
			return;
		}
		ForecastType previous = forecastType;
		// Without a "location_index" extra, the current page stays.
		int page = readExtras(intent, viewPager.getCurrentItem());
		if (forecastType != previous) {
			// pages of the old kind report POSITION_NONE and are rebuilt
			pagerAdapter.notifyDataSetChanged();
		}
		showPage(page);
	}

	@Override
	public final void onLocationChanged(int locationIndex) {
		// A page has resumed; only the selected one sets the header.
		if (locationIndex == BaseFragmentActivity.selectedIndex) {
			refreshForecastHeader();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the shared index in step with swipes, which reloadPages and refreshWeather read.
		BaseFragmentActivity.selectedIndex = position;
		refreshForecastHeader();
	}

	@Override
	public void onResume() {
		super.onResume();
		// again after the settings screen: app interface and language
		WeatherFutureForecastActivity.initSettings(this);
		// the locations were changed by a screen that returned no result
		if (ForecastSelection.index == -1) {
			rebuildPager(null);
		}
		refreshForecastHeader();
		// weather missing or older than the refresh period: fetched, WEATHER_UPDATED reloads the pages
		WidgetUtils.checkForWeatherUpdate(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Dismissed on pause so the dialog does not outlive the window.
			if (progressDialog != null)
				progressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreate through forecastTypeOf and clamped to the location list.
		outState.putInt("location_index", BaseFragmentActivity.selectedIndex);
		outState.putInt("forecast_type", forecastType.code);
	}
}
