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

/**
 * Pager with one page per location; the page class depends on activity.forecastType and live pages
 * are tracked in activity.forecastFragments.
 */
final class ForecastPagerAdapter extends FragmentStatePagerAdapter {

    final WeatherForecastActivity activity;

    public ForecastPagerAdapter(WeatherForecastActivity activity, FragmentManager fragmentmanager) {
        super(fragmentmanager);
        this.activity = activity;
    }

    public final Fragment getFragment(int index) {
        // Returns the tracked fragment when the position is live; otherwise it builds a new,
        // unattached fragment that the pager does not track.
        if (activity.forecastFragments.get(index) != null) {
            return activity.forecastFragments.get(index);
        }
        else {
            return getItem(index);
        }
    }

    @Override
    public final void destroyItem(ViewGroup viewgroup, int i, Object obj) {

        // Dropping the entry before the base class destroys the page keeps getFragment from
        // returning a destroyed fragment.
        activity.forecastFragments.remove(i);
        super.destroyItem(viewgroup, i, obj);
    }

    @Override
    public final int getCount() {
        // The page count follows the stored location count, so notifyDataSetChanged is needed
        // after locations change.
        return MyLocation.TimeFrameMapper.getLocationCount();
    }

    @Override
    public final Fragment getItem(int i) {
        ForecastFragment forecastfragment;

        switch (activity.forecastType) {
            case MoonForecast:
                forecastfragment = new MoonForecastPage();
                forecastfragment.setArguments(activity.buildLocationArgs(i));
                forecastfragment.setLocationIndex(i);
                break;

            // Any type not listed, including one added to ForecastType later, falls through to the
            // current forecast page.
            default:
            case CurrentForecast:
                forecastfragment = new CurrentForecastPage();
                forecastfragment.setArguments(activity.buildLocationArgs(i));
                forecastfragment.setLocationIndex(i);
                break;

            case FutureForecast:
                forecastfragment = new ForecastListFragment();
                forecastfragment.setArguments(activity.buildLocationArgs(i));
                forecastfragment.setLocationIndex(i);
                break;

            case WindHourlyForecast:
                forecastfragment = new ForecastSummaryFragment();
                forecastfragment.setArguments(activity.buildLocationArgs(i));
                forecastfragment.setLocationIndex(i);
                break;

            case HourlyForecast:
                forecastfragment = new HourlyForecastFragment();
                forecastfragment.setArguments(activity.buildLocationArgs(i));
                forecastfragment.setLocationIndex(i);
                break;
        }
        return forecastfragment;
    }

    @Override
    public final int getItemPosition(Object obj) {
        // A page whose class no longer matches forecastType reports POSITION_NONE, so
        // notifyDataSetChanged rebuilds it with getItem after the type changes.
        if ((obj instanceof CurrentForecastPage) && (activity.forecastType != ForecastType.CurrentForecast) ||
                (obj instanceof ForecastListFragment) && (activity.forecastType != ForecastType.FutureForecast) ||
                (obj instanceof HourlyForecastFragment) && (activity.forecastType != ForecastType.HourlyForecast) ||
                (obj instanceof ForecastSummaryFragment) && (activity.forecastType != ForecastType.WindHourlyForecast) ||
                (obj instanceof MoonForecastPage) && (activity.forecastType != ForecastType.MoonForecast)) {
            return POSITION_NONE;
        }
        else {
            return POSITION_UNCHANGED;
        }
    }

    @Override
    public final Object instantiateItem(ViewGroup viewgroup, int i) {
        Fragment fragment;
        // The base class may return a restored fragment rather than a new one, so the map is
        // filled here and not in getItem.
        fragment = (Fragment)super.instantiateItem(viewgroup, i);
        activity.forecastFragments.put(i, fragment);
        return fragment;
    }
}
