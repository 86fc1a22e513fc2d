/*
 * Robolectric tests of the forecast pager screen, opened with optional "location_index" and
 * "forecast_type" extras. Setup clears AppState statics and installs three locations, so each test
 * expects three pages, one per location in list order. The tests check the page shown, the static
 * BaseFragmentActivity selected index, the forecast type, the fragment class on that page and the
 * title. They cover both a first start and a new intent reaching the running activity.
 */
package com.minolor.weatherinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.location.LocationList;
import com.minolor.location.LocationRecord;
import com.minolor.location.MyLocation;
import com.minolor.weather.forecast.BaseFragmentActivity;
import com.minolor.weather.forecast.CurrentForecastPage;
import com.minolor.weather.forecast.ForecastListFragment;
import com.minolor.weather.forecast.MoonForecastPage;
import com.minolor.weather.WeatherCondition;
import com.minolor.weather.WeatherUtilities;
import com.minolor.weather.model.CurrentConditions;
import com.minolor.weather.model.WeatherData;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weather.util.ForecastType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WeatherForecastActivityTest {

    @Before
    public void threeSavedLocations() {
        // the screen's own weather check finds the server down (no real host is called)
        System.setProperty("forecastweather.server", "http://127.0.0.1:1");
        // Cleared so each test starts from nulls rather than whatever another test class in this
        // package set.
        AppState.appContext = null;
        AppState.AppPreferences = null;
        AppState.currentLocation = null;
        AppState.forecastType = ForecastType.CurrentForecast;
        // A static, so it is reset to the first page before each start.
        BaseFragmentActivity.selectedIndex = 0;
        LocationList locations = new LocationList();
        for (String name : new String[] { "Oslo", "Lisbon", "Quito" }) {
            LocationRecord location = new LocationRecord();
            location.name = name;
            location.timeZone = "0";
            locations.add(location);
        }
        MyLocation.locations = locations;
    }

    /**
     * Removes the server override so it does not leak into other test classes.
     */
    @After
    public void noServer() {
        System.clearProperty("forecastweather.server");
    }

    private Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), WeatherForecastActivity.class);
    }

    private String title(WeatherForecastActivity activity) {
        return ((TextView) activity.findViewById(R.id.wfTitle)).getText().toString();
    }

    @Test
    public void startsWithOnePagePerLocationOnTheWidgetsLocationAndType() {
        // Index 2 is Quito. The type is passed here as its code, while the new-intent test passes
        // the enum itself; both forms must be understood.
        Intent intent = intent().putExtra("location_index", 2).putExtra("forecast_type", ForecastType.FutureForecast.code);
        WeatherForecastActivity activity = Robolectric.buildActivity(WeatherForecastActivity.class, intent).setup().get();

        assertEquals(3, activity.viewPager.getAdapter().getCount());
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertEquals(2, BaseFragmentActivity.getSelectedIndex());
        assertEquals(ForecastType.FutureForecast, activity.forecastType);
        // A future forecast page is expected to be a list fragment.
        assertTrue(activity.forecastFragments.get(2) instanceof ForecastListFragment);
        assertEquals("Quito", title(activity));
    }

    @Test
    public void aNewIntentFromTheAlertSwitchesPageAndType() {
        ActivityController<WeatherForecastActivity> controller =
                Robolectric.buildActivity(WeatherForecastActivity.class, intent()).setup();
        WeatherForecastActivity activity = controller.get();
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertTrue(activity.forecastFragments.get(0) instanceof CurrentForecastPage);

        // Delivered to the same activity object, so the earlier reference sees the switch; the new
        // type is then checked in AppState rather than on the activity.
        controller.newIntent(intent().putExtra("location_index", 1).putExtra("forecast_type", ForecastType.MoonForecast));

        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(1, BaseFragmentActivity.getSelectedIndex());
        assertEquals(ForecastType.MoonForecast, AppState.forecastType);
        assertTrue(activity.forecastFragments.get(1) instanceof MoonForecastPage);
        assertEquals("Lisbon", title(activity));
        // The moon page must fill in its phase name even though no weather could be fetched.
        String phase = ((TextView) activity.forecastFragments.get(1).getView().findViewById(R.id.moonPhaseName)).getText().toString();
        assertFalse(phase.isEmpty());
    }

    @Test
    public void theCurrentPageShowsItsOwnLocationsWeather() {
        WeatherData weather = new WeatherData();
        CurrentConditions current = new CurrentConditions();
        current.condition = WeatherCondition.RAIN_RAIN;
        current.temperature = 7.5f;
        current.humidity = "81";
        weather.setCurrent(current);
        MyLocation.locations.get(1).weatherData = weather;

        WeatherForecastActivity activity = Robolectric.buildActivity(WeatherForecastActivity.class,
                intent().putExtra("location_index", 1)).setup().get();
        android.view.View page = activity.forecastFragments.get(1).getView();
        // The expected text comes from the same formatter and the current unit setting, so the
        // check holds in either unit.
        boolean celsius = AppRegistry.getAppInterface().isCelsius();
        assertEquals(WeatherUtilities.formatTemperature(7.5f, celsius, false),
                ((TextView) page.findViewById(R.id.currentTemperature)).getText().toString());
        // Humidity is stored as the string "81" and must be shown with a percent sign.
        assertEquals("81%", ((TextView) page.findViewById(R.id.currentHumidity)).getText().toString());
        // the location without weather shows no values
        android.view.View other = activity.forecastFragments.get(0).getView();
        assertEquals("", ((TextView) other.findViewById(R.id.currentTemperature)).getText().toString());
    }

    @Test
    public void withoutATypeExtraTheStoredTypeShowsAndAnIndexPastTheEndShowsTheLastPage() {
        // With no type extra, the stored AppState type is used; index 7, past the last of three
        // locations, falls back to page 2.
        AppState.forecastType = ForecastType.HourlyForecast;
        WeatherForecastActivity activity = Robolectric.buildActivity(WeatherForecastActivity.class,
                intent().putExtra("location_index", 7)).setup().get();
        assertEquals(ForecastType.HourlyForecast, activity.forecastType);
        assertEquals(2, activity.viewPager.getCurrentItem());
        // An unknown code, here 99, maps to the current-conditions type.
        assertEquals(ForecastType.CurrentForecast, WeatherForecastActivity.forecastTypeOf(99));
    }
}
