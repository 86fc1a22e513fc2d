/*
 * Drives AddLocationActivity under Robolectric against a local WeatherServer, whose base URL goes
 * into the forecastweather.server property so that ServerSetting sends every request there. Each
 * test opens the activity with the p_add_to_ml extra, types a name and presses search. It then
 * waits on the main looper for a toast, a visible OK button or a picker dialog, presses OK, and
 * checks MyLocation.locations, the stored list and the activity's result. setUp first resets the
 * static AppState fields, because they keep their values from one test to the next.
 */
package com.minolor.weatherinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.location.LocationList;
import com.minolor.location.LocationRecord;
import com.minolor.location.LocationStorage;
import com.minolor.location.MyLocation;
import com.minolor.utilities.PreferencesStore;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weatherserver.WeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddLocationActivityTest {
    private WeatherServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // start(0) lets the server take any free port and returns the address that requests are
        // redirected to.
        server = new WeatherServer();
        System.setProperty("forecastweather.server", server.start(0));
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        // Reset because the waits below end only when this static count is back at 0.
        AppState.weatherAsyncTasks = 0;
        AppState.AppPreferences = new PreferencesStore(app, "com.minolor.forecastweather");
        // Tests that need other search results overwrite this preference before they open the
        // activity.
        AppState.AppPreferences.putString("weatherServer", "1");
        AppRegistry.setAppInterface(AppState.getSettings("AddLocationActivityTest"));
        // A fresh list holding only New York gives every test one existing entry, so an added
        // place lands at index 1 and a replacement at index 0.
        MyLocation.locations = new LocationList();
        LocationRecord home = new LocationRecord();
        home.name = "New York, NY";
        home.latitude = 40.7128;
        home.longitude = -74.006;
        MyLocation.locations.add(home);
        AppState.currentLocation = new MyLocation(app, false);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("forecastweather.server");
    }

    /**
     * With "1" the chosen place is appended to the saved list; with "0" it replaces entry 0.
     */
    private AddLocationActivity open(String addToMyLocations) {
        Intent intent = new Intent(app, AddLocationActivity.class).putExtra("p_add_to_ml", addToMyLocations);
        return Robolectric.buildActivity(AddLocationActivity.class, intent).setup().get();
    }

    /** Waits until the background work (search task, weather request) has reported on the main looper. */
    private static void settle(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Runs up to 1500 rounds of 20 ms, thirty seconds in all, and each round runs what
        // background threads posted to the main looper. The last idle runs whatever the final
        // round's work posted.
        for (int i = 0; i < 1500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void search(final AddLocationActivity activity, String text) throws Exception {
        // Resetting first keeps a toast left by an earlier search from ending the wait at once.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.editLocation)).setText(text);
        activity.findViewById(R.id.btnSearch).performClick();
        // ProgressDialog is itself an AlertDialog, so it is excluded here; otherwise a progress
        // dialog would end the wait before any result arrives.
        settle(() -> ShadowToast.getLatestToast() != null || activity.findViewById(R.id.btnOk).getVisibility() == View.VISIBLE
                || (ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)));
    }

    /**
     * After OK, the wait covers the second entry, its weather, and the task count falling to 0,
     * since the weather request runs off the main thread.
     */
    @Test
    public void searchPickAndOkAddsTheLocationAndFetchesItsWeather() throws Exception {
        AddLocationActivity activity = open("1");
        search(activity, "Oslo");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnOk).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.textSelectedLocation)).getText().toString().contains("Oslo"));

        activity.findViewById(R.id.btnOk).performClick();
        settle(() -> MyLocation.locations.size() == 2 && MyLocation.locations.get(1).weatherData != null
                && AppState.weatherAsyncTasks == 0);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(MyLocation.locations.get(1).name, shadowOf(activity).getResultIntent().getStringExtra("selectedLocation"));
        assertTrue(activity.isFinishing());
        assertNotNull(MyLocation.locations.get(1).weatherData.getCurrentConditions());
        // Loading from storage checks that the list was written, not only changed in memory.
        LocationList saved = LocationStorage.load(new LocationList(), false, "test");
        assertEquals(2, saved.size());
        assertTrue(saved.get(1).name.startsWith("Oslo"));
        // the full name, as the widgets read it with displayExtendedLocationName on
        assertTrue(MyLocation.locations.get(1).fullLocationName.startsWith("Oslo, "));
    }

    /**
     * Each search here ends with a picker dialog, and item 0 is chosen before OK. The second pass
     * starts from the list the first one left, so both places end up after New York.
     */
    @Test
    public void weatherComMatchesCarryTheirNamesAndOneCanFollowAnother() throws Exception {
        AppState.AppPreferences.putString("weatherServer", "4");
        for (String place : new String[] {"Miami", "Seattle"}) {
            AddLocationActivity activity = open("1");
            search(activity, place);
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
            activity.findViewById(R.id.btnOk).performClick();
        }

        assertEquals(3, MyLocation.locations.size());
        // the header, the list and the map read name; the widgets read shortName, or fullLocationName
        assertEquals("Miami, Florida", MyLocation.locations.get(1).name);
        assertEquals("Miami, Florida", MyLocation.locations.get(1).shortName);
        assertEquals("Seattle, Washington", MyLocation.locations.get(2).fullLocationName);
    }

    /**
     * The second OK finds the name already in the list. It shows the toast, leaves the count at 2
     * and sets no OK result.
     */
    @Test
    public void aNameAlreadySavedIsRefused() throws Exception {
        AddLocationActivity first = open("1");
        search(first, "Oslo");
        first.findViewById(R.id.btnOk).performClick();
        AddLocationActivity second = open("1");
        search(second, "Oslo");
        second.findViewById(R.id.btnOk).performClick();

        assertEquals(2, MyLocation.locations.size());
        assertEquals(app.getString(R.string.msg_location_already_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
    }

    /**
     * With "0" the list keeps one entry and Tokyo takes New York's place, both in memory and in
     * storage.
     */
    @Test
    public void fromTheSettingsTheChoiceReplacesLocationZeroAndIsSaved() throws Exception {
        AddLocationActivity activity = open("0");
        search(activity, "Tokyo");
        activity.findViewById(R.id.btnOk).performClick();
        // the weather thread saves the list after the weather arrives; its task count drops after that save
        settle(() -> MyLocation.locations.get(0).weatherData != null && AppState.weatherAsyncTasks == 0);

        assertEquals(1, MyLocation.locations.size());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(LocationStorage.load(new LocationList(), false, "test").get(0).name.startsWith("Tokyo"));
    }

    /**
     * The same activity serves both searches. A place with no match hides OK. After the active
     * network is cleared, the next search reports that there is no connection.
     */
    @Test
    public void noMatchAndNoNetworkEachGiveTheirMessage() throws Exception {
        AddLocationActivity activity = open("1");
        search(activity, "Atlantis");
        assertEquals(app.getString(R.string.msg_no_matching_locations_found), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.btnOk).getVisibility());

        // Robolectric's ConnectivityManager shadow then reports no active network.
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search(activity, "Oslo");
        assertEquals(app.getString(R.string.msg_no_internet_connecton_for_location), ShadowToast.getTextOfLatestToast());
    }

    /**
     * With this preference a short text brings up a picker of at least two matches. The label of
     * the second match must appear as the selected location, and OK must become visible.
     */
    @Test
    public void otherProvidersOfferTheMatchesToPickFrom() throws Exception {
        AppState.AppPreferences.putString("weatherServer", "5");
        AddLocationActivity activity = open("1");
        search(activity, "To");
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.getListView().getCount() >= 2);
        String second = picker.getListView().getAdapter().getItem(1).toString();
        shadowOf(picker).clickOnItem(1);

        assertTrue(((TextView) activity.findViewById(R.id.textSelectedLocation)).getText().toString().contains(second));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnOk).getVisibility());
    }
}
