package com.minolor.weatherinterface;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.SparseArray;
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
import com.minolor.forecastweather.helpers.AppSettings;
import com.minolor.location.MyLocation;
import com.minolor.utilities.LocaleHelper;
import com.minolor.utilities.PreferencesStore;
import com.minolor.utilities.TypefaceCache;
import com.minolor.weather.ThemeColors;
import com.minolor.weather.forecast.BaseFragmentActivity;
import com.minolor.weather.forecast.ForecastFragment;
import com.minolor.weather.forecast.OnLocationChangeListener;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weather.util.ForecastType;

/**
 * The main screen: one forecast page per saved location, of the kind forecastType names
 * (ForecastPagerAdapter), under a header with the location's name and over a background that
 * follows the visible page's condition. Extras "location_index" (the page) and "forecast_type"
 * (the kind: an int ForecastType code from the widgets, or a ForecastType from the alert
 * notification) are read on start and on every new intent; without one the kind is
 * AppState.forecastType.
 */
public class WeatherForecastActivity extends BaseFragmentActivity implements
		OnPageChangeListener, OnLocationChangeListener {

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
	AnalyticsTracker analyticsHelper = null;
	/** Image last given to the background, so the same image is not faded in again. */
	private int backgroundRes = -1;

	// fade animation, as on the day detail screen
	private final int fadeDurationMs = 120;
	private final int fadeStartOffsetMs = 50;

	/** Arguments of the page for one location (read by ForecastFragment.onCreate). */
	final Bundle buildLocationArgs(int locationIndex) {
		Bundle bundle = new Bundle(1);
		bundle.putInt("location_index", locationIndex);
		return bundle;
	}

	/** The ForecastType with the given code; CurrentForecast for an unknown code. */
	static ForecastType forecastTypeOf(int code) {
		for (ForecastType type : ForecastType.values()) {
			if (type.code == code) {
				return type;
			}
		}
		return ForecastType.CurrentForecast;
	}

	/**
	 * Same as WeatherFutureForecastActivity.initSettings: the app interface is installed before
	 * any page asks for it, and the locations are loaded once per process.
	 */
	private void initSettings() {
		if (AppState.appContext == null)
			AppState.appContext = getApplicationContext();

		if (AppState.AppPreferences == null)
			AppState.AppPreferences = new PreferencesStore(this,
					"com.minolor.forecastweather");

		AppRegistry.setAppInterface(AppState.getSettings("WeatherForecastActivity"));

		LocaleHelper.setLanguage(this,
				AppState.AppPreferences.getString2("weatherLanguage", ""));

		analyticsHelper = new AnalyticsTracker();

		if (AppState.currentLocation == null) {
			AppState.currentLocation = new MyLocation(this,
					AppState.AppPreferences.getBoolean2("useGpsLocation", false));
		}
	}

	/**
	 * Reads "forecast_type" and "location_index" when present; returns the page to show
	 * (the current one when the intent names none), within the location list.
	 */
	private int readExtras(Intent intent, int page) {
		if (intent != null && intent.getExtras() != null) {
			Object type = intent.getExtras().get("forecast_type");
			if (type instanceof ForecastType) {
				forecastType = (ForecastType) type;
			} else if (type instanceof Integer) {
				forecastType = forecastTypeOf((Integer) type);
			}
			if (type != null) {
				AppState.forecastType = forecastType;
			}
			page = intent.getIntExtra("location_index", page);
		}
		return Math.max(0, Math.min(page, MyLocation.locations.size() - 1));
	}

	/** Shows the given page and makes it the selected index, then updates the header. */
	private void showPage(int page) {
		viewPager.setCurrentItem(page, false);
		BaseFragmentActivity.selectedIndex = page;
		refreshForecastHeader();
	}

	/**
	 * Header and background of the selected page, as on the day detail screen: the location's
	 * name as title, the page's background image, the bar and overlay colours.
	 */
	private void refreshForecastHeader() {
		int index = BaseFragmentActivity.selectedIndex;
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
				res = ((ForecastFragment) fragment).getTertiaryColor();
			}
		}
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		initSettings();
		setContentView(R.layout.forecast_main);

		forecastType = AppState.forecastType != null ? AppState.forecastType : ForecastType.CurrentForecast;
		int page;
		if (savedInstanceState != null) {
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
				i.setBackgroundColor(0xFF000000);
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

		pagerAdapter = new ForecastPagerAdapter(this, getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		showPage(page);

		// setup ads
		adController = AdFactory.create(this, AppSettings.getAdUnitId(this),
				AppSettings.getAlternateAdUnitId(this), AppSettings.getAdType());
		if (adController != null)
			adController.load();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (viewPager == null) {
			return;
		}
		ForecastType previous = forecastType;
		int page = readExtras(intent, viewPager.getCurrentItem());
		if (forecastType != previous) {
			// pages of the old kind report POSITION_NONE and are rebuilt
			pagerAdapter.notifyDataSetChanged();
			backgroundRes = -1;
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
		BaseFragmentActivity.selectedIndex = position;
		refreshForecastHeader();
	}

	@Override
	public void onResume() {
		super.onResume();
		// again after the settings screen: app interface and language
		initSettings();
		refreshForecastHeader();
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (progressDialog != null)
				progressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("location_index", BaseFragmentActivity.selectedIndex);
		outState.putInt("forecast_type", forecastType.code);
	}
}
