/*
 * Supplies the view pager in WeatherForecastActivity with one page per location, and the
 * activity's current forecastType picks each page's fragment class. Live pages are kept in the
 * activity's forecastFragments, keyed by position: instantiateItem adds them and destroyItem drops
 * them, so getFragment can reach an attached page. When the forecast type changes, getItemPosition
 * reports pages of the wrong class as gone, so on the next refresh the pager rebuilds them through
 * getItem.
 */
package com.minolor.weatherinterface;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.minolor.location.MyLocation;
import com.minolor.weather.forecast.CurrentForecastPage;
import com.minolor.weather.forecast.ForecastFragment;
import com.minolor.weather.forecast.ForecastListFragment;
import com.minolor.weather.forecast.ForecastSummaryFragment;
import com.minolor.weather.forecast.HourlyForecastFragment;
import com.minolor.weather.forecast.MoonForecastPage;
import com.minolor.weather.util.ForecastType;

final class ForecastPagerAdapter extends FragmentStatePagerAdapter {

    final WeatherForecastActivity activity;

    public ForecastPagerAdapter(WeatherForecastActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
    }

    /**
     * Prefers the attached page; otherwise it returns a new fragment from getItem that is added
     * neither to the pager nor to forecastFragments.
     */
    public final Fragment getFragment(int index) {
        if (activity.forecastFragments.get(index) != null) {
            return activity.forecastFragments.get(index);
        }
        else {
            return getItem(index);
        }
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {

        // The entry is dropped before super so that the map stops pointing at a page the pager is
        // tearing down.
        activity.forecastFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public final int getCount() {
        // The page count follows the number of stored locations, whatever the forecast type.
        return MyLocation.TimeFrameMapper.getLocationCount();
    }

    @Override
    public final Fragment getItem(int position) {
        ForecastFragment fragment;

        switch (activity.forecastType) {
            case MoonForecast:
                fragment = new MoonForecastPage();
                fragment.setArguments(activity.buildLocationArgs(position));
                fragment.setLocationIndex(position);
                break;

            // default sits above CurrentForecast and falls into it, so any type not listed here
            // gets a CurrentForecastPage.
            default:
            case CurrentForecast:
                fragment = new CurrentForecastPage();
                fragment.setArguments(activity.buildLocationArgs(position));
                fragment.setLocationIndex(position);
                break;

            case FutureForecast:
                fragment = new ForecastListFragment();
                fragment.setArguments(activity.buildLocationArgs(position));
                fragment.setLocationIndex(position);
                break;

            case WindHourlyForecast:
                fragment = new ForecastSummaryFragment();
                fragment.setArguments(activity.buildLocationArgs(position));
                fragment.setLocationIndex(position);
                break;

            case HourlyForecast:
                fragment = new HourlyForecastFragment();
                fragment.setArguments(activity.buildLocationArgs(position));
                fragment.setLocationIndex(position);
                break;
        }
        return fragment;
    }

    @Override
    public final int getItemPosition(Object object) {
        // A page is kept only while its class matches forecastType; for example, with MoonForecast
        // selected a CurrentForecastPage yields POSITION_NONE and is rebuilt, while a
        // MoonForecastPage stays.
        if ((object instanceof CurrentForecastPage) && (activity.forecastType != ForecastType.CurrentForecast) ||
                (object instanceof ForecastListFragment) && (activity.forecastType != ForecastType.FutureForecast) ||
                (object instanceof HourlyForecastFragment) && (activity.forecastType != ForecastType.HourlyForecast) ||
                (object instanceof ForecastSummaryFragment) && (activity.forecastType != ForecastType.WindHourlyForecast) ||
                (object instanceof MoonForecastPage) && (activity.forecastType != ForecastType.MoonForecast)) {
            return POSITION_NONE;
        }
        else {
            return POSITION_UNCHANGED;
        }
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment;
        fragment = (Fragment)super.instantiateItem(container, position);
        // super either returns a fragment it already holds or builds one through getItem, and
        // recording here covers both paths.
        activity.forecastFragments.put(position, fragment);
        return fragment;
    }
}
