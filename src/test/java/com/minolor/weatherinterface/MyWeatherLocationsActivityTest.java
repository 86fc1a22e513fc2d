/*
 * Robolectric tests of the saved-locations screen, checking that reorder, rename and remove reach
 * three places that must agree: the rows on screen, the static MyLocation.locations list, and a
 * fresh load from LocationStorage. The helpers open the activity at a fixed 480 by 800 layout,
 * then simulate drags, button taps and dialog answers. Each helper ends by idling the main looper,
 * so work the screen posts runs before the next assertion. The first row is expected to stay
 * fixed: it cannot be dragged, displaced or removed.
 */
package com.minolor.weatherinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.location.LocationList;
import com.minolor.location.LocationRecord;
import com.minolor.location.LocationStorage;
import com.minolor.location.MyLocation;
import com.minolor.utilities.PreferencesStore;
import com.minolor.weather.model.WeatherData;
import com.minolor.weather.util.AppRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyWeatherLocationsActivityTest {
    /**
     * Kept as a field so the reorder test can use assertSame to prove the Oslo record itself
     * moved, weather and all, not just its name.
     */
    private final WeatherData osloWeather = new WeatherData();

    /**
     * Reassigns every static the screen reads before each test, so no test sees what an earlier
     * one left behind.
     */
    @Before
    public void fourSavedLocations() {
        Application app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.AppPreferences = new PreferencesStore(app, "com.minolor.forecastweather");
        AppRegistry.setAppInterface(AppState.getSettings("MyWeatherLocationsActivityTest"));
        MyLocation.locations = new LocationList();
        for (String name : new String[] { "New York, NY", "Oslo", "Tokyo", "Paris" }) {
            LocationRecord location = new LocationRecord();
            location.name = name;
            MyLocation.locations.add(location);
        }
        // Only Oslo, at index 1, carries weather, so where that object ends up after a drag shows
        // whether whole records moved.
        MyLocation.locations.get(1).weatherData = osloWeather;
        AppState.currentLocation = new MyLocation(app, false);
        // Saving the starting list makes saved() match the screen before any edit, so later
        // differences come only from the screen's own saves.
        LocationStorage.save(MyLocation.locations, false);
        MyWeatherLocationsActivity.resultOk = false;
    }

    private static List<String> names(List<? extends LocationRecord> list) {
        List<String> out = new ArrayList<String>();
        for (LocationRecord location : list)
            out.add(location.name);
        return out;
    }

    /**
     * Loads into a new, empty list, so the result is what storage holds and not the in-memory list
     * the screen edits.
     */
    private static List<String> saved() {
        return names(LocationStorage.load(new LocationList(), false, "test"));
    }

    /**
     * Reads only child views that are laid out, in on-screen order, which is why open() makes the
     * list tall enough for all four rows.
     */
    private static List<String> shown(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.txtLocation)).getText().toString());
        return out;
    }

    /**
     * Simulates a finger drag from the centre of visible row from to the centre of row to: down, a
     * move halfway, a move onto the target, then up, at 50 ms steps. Both rows are looked up
     * before any event, so their positions are those from before the drag.
     */
    private static void drag(ListView list, int from, int to) {
        long t = SystemClock.uptimeMillis();
        View a = list.getChildAt(from), b = list.getChildAt(to);
        float x = a.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, a.getTop() + a.getHeight() / 2f, 0));
        // Halfway point: with rows 100 px tall at tops 300 and 100, this gives (300 + 100) / 2 +
        // 50 = 250, between the centres 350 and 150.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, (a.getTop() + b.getTop()) / 2f + b.getHeight() / 2f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, b.getTop() + b.getHeight() / 2f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, b.getTop() + b.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the most recent dialog shown so far in the test; it is null only when none has
     * appeared at all.
     */
    private static AlertDialog clickInRow(ListView list, int row, int id) {
        list.getChildAt(row).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The explicit measure and layout give the list real row views at known positions, which
     * shown(), drag() and clickInRow() all read.
     */
    private static ListView open() {
        MyWeatherLocationsActivity activity = Robolectric.buildActivity(MyWeatherLocationsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void reorderRenameAndRemoveAreSavedAndReportedToTheCaller() {
        ListView list = open();
        Activity activity = (Activity) list.getContext();
        assertEquals("[New York, NY, Oslo, Tokyo, Paris]", shown(list).toString());

        // Dropping Paris (row 3) on Oslo (row 1) swaps the two rows; a shift would instead have
        // given New York, Paris, Oslo, Tokyo.
        drag(list, 3, 1);
        assertEquals("[New York, NY, Paris, Tokyo, Oslo]", shown(list).toString());
        assertSame("the weather goes with its location", osloWeather, MyLocation.locations.get(3).weatherData);

        // Row 2 is now Tokyo. The dialog's text field has no known id, so findEditText searches
        // the dialog's views depth-first.
        AlertDialog rename = clickInRow(list, 2, R.id.btnEdit);
        findEditText(rename).setText("Kyoto");
        press(rename, DialogInterface.BUTTON_POSITIVE);

        // After the swap, row 3 holds Oslo, which the confirmation text must name.
        AlertDialog confirm = clickInRow(list, 3, R.id.btnRemoveLocation);
        assertEquals("Delete Oslo from your locations?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        press(confirm, DialogInterface.BUTTON_POSITIVE);

        assertEquals("[New York, NY, Paris, Kyoto]", shown(list).toString());
        assertEquals("[New York, NY, Paris, Kyoto]", names(MyLocation.locations).toString());
        assertEquals("[New York, NY, Paris, Kyoto]", saved().toString());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(-1, ForecastSelection.index);
    }

    private static EditText findEditText(AlertDialog dialog) {
        return findEditText(dialog.getWindow().getDecorView());
    }

    private static EditText findEditText(View v) {
        if (v instanceof EditText)
            return (EditText) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = findEditText(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null)
                    return e;
            }
        return null;
    }

    @Test
    public void theDeviceLocationRowStaysFirst() {
        ListView list = open();
        drag(list, 2, 0);
        drag(list, 0, 2);
        assertEquals("[New York, NY, Oslo, Tokyo, Paris]", shown(list).toString());
        assertEquals("[New York, NY, Oslo, Tokyo, Paris]", saved().toString());
    }

    @Test
    public void aRecycledRowShownFirstRemovesNothing() {
        ListView list = open();
        for (int row : new int[] { 1, 2, 3, 0 }) { // one row shows at a time: views move between rows
            list.setSelection(row);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 40);
        }
        // After the loop, the single visible child shows the first location in a view that earlier
        // held other rows; its remove button must open no dialog, so the result stays null.
        assertNull(clickInRow(list, 0, R.id.btnRemoveLocation));
    }

    @Test
    public void noKeepsTheRow() {
        ListView list = open();
        // Answering no must leave both the rows and storage untouched.
        press(clickInRow(list, 2, R.id.btnRemoveLocation), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[New York, NY, Oslo, Tokyo, Paris]", shown(list).toString());
        assertEquals("[New York, NY, Oslo, Tokyo, Paris]", saved().toString());
    }
}
