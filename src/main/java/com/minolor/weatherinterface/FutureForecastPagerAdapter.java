/*
 * Pages through the daily forecasts of one location, reading the location index, mode and
 * live-page map from static fields of WeatherFutureForecastActivity rather than from an instance.
 * Each page's fragment receives the location and day both in its arguments bundle and through
 * setters. getFragment returns a held page or, failing that, a new detached one.
 */
package com.minolor.weatherinterface;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.minolor.forecastweather.helpers.DebugLog;
import com.minolor.location.MyLocation;
import com.minolor.weather.forecast.ForecastDayDetailFragment;
import com.minolor.weather.forecast.ForecastDayFragment;

/**
 * Pager with one page per forecast day of the selected location; live pages are tracked in the
 * shared static dayFragments.
 */
public final class FutureForecastPagerAdapter extends FragmentStatePagerAdapter {

    public FutureForecastPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public final Fragment getFragment(int index) {
        if (WeatherFutureForecastActivity.dayFragments.get(index) != null) {
            return (Fragment) WeatherFutureForecastActivity.dayFragments.get(index);
        }
        else {
            return getItem(index);
        }
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {

        WeatherFutureForecastActivity.dayFragments.remove(position);

        super.destroyItem(container, position, object);
    }

    // One page per forecast day of the selected location.
    @Override
    public final int getCount() {

        // The count is recomputed on every call, so it changes with selectedLocationIndex; a null
        // location or null weather data along this chain would throw.
        return MyLocation.TimeFrameMapper.getLocation(WeatherFutureForecastActivity.selectedLocationIndex).weatherData.getDailyForecasts().size();
    }

    @Override
    public final Fragment getItem(int position) {

        ForecastDayFragment fragment;

        switch (WeatherFutureForecastActivity.forecastType) {

            // default shares the DAY branch, so every mode yields a ForecastDayDetailFragment.
            default:
            case DAY:
                fragment = new ForecastDayDetailFragment();
                break;
        }
        // position is the day index, so page 2 gets day 2 of the selected location.
        fragment.setArguments(WeatherFutureForecastActivity.buildSelectionBundle(WeatherFutureForecastActivity.selectedLocationIndex, position));
        fragment.setLocationIndex(WeatherFutureForecastActivity.selectedLocationIndex);
        fragment.setForecastDay(position);
        return fragment;
    }

    @Override
    public final int getItemPosition(Object object) {

        // Leaving DAY mode makes every detail page report POSITION_NONE, so the pager drops it on
        // refresh.
        if ((object instanceof ForecastDayDetailFragment) && (WeatherFutureForecastActivity.forecastType != FutureForecastMode.DAY)) {
            return POSITION_NONE;
        }
        else {
            return POSITION_UNCHANGED;
        }
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        DebugLog.writeLog("@ instantiateItem - putting fragment " + position);
        Fragment fragment = (Fragment)super.instantiateItem(container, position);
        // The key is the page position, the same index getFragment looks up.
        WeatherFutureForecastActivity.dayFragments.put(position, fragment);
        return fragment;
    }
}
