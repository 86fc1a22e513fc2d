/*
 * Builds a preference screen inside a fragment hosted by a bare FragmentActivity, then drives the
 * list that the fragment shows. UnitsFragment records the key of each preference click it receives
 * and declines to handle it. The test checks three things: the list holds one row per preference,
 * a row click reaches onPreferenceTreeClick, and the list preference's dialog writes the chosen
 * value to the named preferences file. The looper must be idled after the transaction and after
 * each dialog step so that posted main-thread work has run before the asserts.
 */
package android.support.v4.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The preference fragment stand-in shows its screen in a list and passes clicks on. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceFragmentTest {

    /**
     * Two preferences in order: a plain "about" row at position 0, then the unit list at position
     * 1.
     */
    public static class UnitsFragment extends PreferenceFragment {
        final List<String> treeClicks = new ArrayList<String>();

        @Override
        public void onCreate(Bundle state) {
            super.onCreate(state);
            // The name is set before the screen is built so that values chosen on it are saved to
            // the "units_test" file, which is the file the last assert reads.
            getPreferenceManager().setSharedPreferencesName("units_test");
            Context context = getActivity();
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);
            Preference about = new Preference(context);
            about.setKey("about");
            about.setTitle("About");
            screen.addPreference(about);
            ListPreference unit = new ListPreference(context);
            unit.setKey("temperatureUnit");
            unit.setTitle("Temperature unit");
            unit.setEntries(new CharSequence[] { "Celsius", "Fahrenheit" });
            unit.setEntryValues(new CharSequence[] { "c", "f" });
            screen.addPreference(unit);
            setPreferenceScreen(screen);
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            treeClicks.add(preference.getKey());
            // Returning false leaves the click unhandled here, so the list preference still opens
            // its choice dialog, as checked below.
            return false;
        }
    }

    @Test
    public void listShowsPreferencesAndClicksReachTreeAndDialogs() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The fragment is added by container id, so the container needs an id before the
        // transaction.
        container.setId(0x7f0e0001);
        activity.setContentView(container);
        UnitsFragment fragment = new UnitsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        // The add is run at once rather than later, and the idle runs main-thread work it posted,
        // so the fragment's view and list exist when they are looked up.
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        assertNotNull(list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("About", ((Preference) list.getAdapter().getItem(0)).getTitle());
        assertEquals("temperatureUnit", fragment.findPreference("temperatureUnit").getKey());

        list.performItemClick(null, 0, 0);
        assertEquals("about", fragment.treeClicks.get(0));

        // A list preference opens its choice dialog; picking an entry stores it in the named file.
        list.performItemClick(null, 1, 1);
        // Both clicks are recorded in order: "about" at index 0, then the list preference's key at
        // index 1.
        assertEquals("temperatureUnit", fragment.treeClicks.get(1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        // Entry 1 is "Fahrenheit", whose entry value is "f", so picking it closes the dialog and
        // stores "f".
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("f", activity.getSharedPreferences("units_test", Context.MODE_PRIVATE)
                .getString("temperatureUnit", null));
    }
}
