package com.minolor.weather.forecast;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minolor.weather.icons.WeatherIcons;
import com.minolor.weather.model.WeatherData;
import com.minolor.weather.util.AppRegistry;

/**
 * A main-screen page of one saved location in a ScrollView (current conditions, moon): reports to
 * the app interface whether it is scrolled to the top, refills itself on resume and on new
 * weather, and takes the location's current condition as its background.
 */
abstract class ScrollingForecastPage extends ForecastFragment {

	/**
	 * True matches a new page at scroll 0. The touch listener reports only changes against this
	 * value.
	 */
	boolean atTop = true;
	ScrollView scrollView = null;
	private final int layoutId;
	private final int scrollViewId;

	ScrollingForecastPage(int layoutId, int scrollViewId) {
		this.layoutId = layoutId;
		this.scrollViewId = scrollViewId;
	}

	/**
	 * Null text shows as empty. The page's view must exist when this is called.
	 */
	void setText(int viewId, String text) {
		((TextView) getView().findViewById(viewId)).setText(text == null ? "" : text);
	}

	/**
	 * New weather arrived: reports the scroll state (refilling the page does not fire the touch
	 * listener), then refills the page.
	 */
	@Override
	public void onDataLoaded() {
		// There is no scroll view after onDestroyView, so nothing is reported then.
		if (scrollView != null) {
			atTop = scrollView.getScrollY() == 0;
			AppRegistry.getAppInterface().setAtTop(atTop);
		}
		onDataLoading();
	}

	/**
	 * Background of the page: the image of the location's current condition, or the default
	 * background while there is no weather.
	 */
	@Override
	public int getBackgroundRes() {
		try {
			WeatherData weather = getCurrentWeather();
			if (weather != null && weather.getCurrentConditions() != null && weather.getCurrentConditions().condition != null) {
				return WeatherIcons.getWeatherBackgroundRes(weather.getCurrentConditions().condition, isNight(getLocationIndex()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.getBackgroundRes();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View thisView = inflater.inflate(layoutId, container, false);
		scrollView = (ScrollView) thisView.findViewById(scrollViewId);
		// The selected page starts scrolled to the top
		if (getActivity() != null && BaseFragmentActivity.getSelectedIndex() == getLocationIndex()) {
			AppRegistry.getAppInterface().setAtTop(true);
		}
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Scrolling that goes on after ACTION_UP, such as a fling, is seen only at the
				// next touch or reload.
				if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
					boolean top = scrollView.getScrollY() == 0;
					if (top != atTop) {
						atTop = top;
						AppRegistry.getAppInterface().setAtTop(atTop);
					}
				}
				// Unconsumed, so the ScrollView still scrolls.
				return false;
			}
		});
		return thisView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropped so that onDataLoaded does not read the destroyed view.
		scrollView = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page is refilled on every resume, not only when new weather arrives.
		onDataLoading();
	}
}
