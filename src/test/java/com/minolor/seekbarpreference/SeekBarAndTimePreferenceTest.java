/*
 * Robolectric tests that host a SeekBarPreference and a TimePreference in a support
 * PreferenceFragment bound to the FILE preferences. They drive the widgets by setting seek bar
 * progress and pressing time dialog buttons, then check what lands in the file, what listeners
 * receive and what the next binding shows. host() runs before each test: it builds a new activity,
 * attaches HostFragment and drains the main looper so the screen and its stored defaults exist
 * before any assertion. Widgets are reached through list() and the find helpers, which search
 * bound row views depth-first. The last test adds XmlFragment to the same container to check the
 * app's XML attributes.
 */
package com.minolor.seekbarpreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentActivity;
import android.support.v4.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.minolor.timepickerpreference.TimePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Both preferences hosted as the settings fragments host them: a PreferenceScreen on the app's
 * preference file.
 */
@RunWith(RobolectricTestRunner.class)
public class SeekBarAndTimePreferenceTest {

    /**
     * Both fragments point their PreferenceManager at this file and prefs opens the same name, so
     * the assertions read exactly what the preferences persist.
     */
    private static final String FILE = "com.minolor.forecastweather";

    /**
     * Builds its screen in code and keeps both preferences in fields so the tests can call them
     * directly instead of looking them up by key.
     */
    public static class HostFragment extends PreferenceFragment {
        SeekBarPreference eventPeriod;
        TimePreference startTime;

        @Override
        public void onCreate(Bundle state) {
            super.onCreate(state);
            // Must come before the preferences are added, because their defaults are written into
            // the manager's file as they join the screen, and each test's first assertion reads
            // them from FILE.
            getPreferenceManager().setSharedPreferencesName(FILE);
            Context context = getActivity();
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);
            // Only android:max is given, so the bar runs from 0 to 30 with progress equal to the
            // stored value; compare XmlFragment, where a min of 1 shifts the range.
            eventPeriod = new SeekBarPreference(context, Robolectric.buildAttributeSet()
                    .addAttribute(android.R.attr.max, "30").build());
            eventPeriod.setKey("eventPeriod");
            // An Integer default, which the test reads back with getInt, so the value is kept as
            // an int.
            eventPeriod.setDefaultValue(7);
            screen.addPreference(eventPeriod);
            startTime = new TimePreference(context, null);
            startTime.setKey("hourSoundStartTime");
            // Times are kept as "hour:minute" strings without zero padding, so seven o'clock is
            // "7:0" and not "07:00".
            startTime.setDefaultValue("7:0");
            screen.addPreference(startTime);
            // The order of addPreference fixes the list positions: eventPeriod is at 0 and
            // startTime at 1, which openTimeDialog clicks.
            setPreferenceScreen(screen);
        }
    }

    /** The app's own preference screens, inflated from their XML. */
    public static class XmlFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle state) {
            super.onCreate(state);
            getPreferenceManager().setSharedPreferencesName(FILE);
            // Both resources go into one screen on the same file, so findPreference reaches keys
            // from either of them.
            addPreferencesFromResource(com.minolor.forecastweather.R.xml.preferences_timedate);
            addPreferencesFromResource(com.minolor.forecastweather.R.xml.preferences_notifications);
        }
    }

    private FragmentActivity activity;
    private HostFragment fragment;
    private SharedPreferences prefs;

    @Before
    public void host() {
        // setup() takes the activity through its lifecycle so its fragment manager accepts the
        // commit below.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // A fragment transaction needs a container id; xmlAttributesSetRangeAndDefaults adds its
        // fragment under the same literal.
        container.setId(0x7f0e0001);
        activity.setContentView(container);
        fragment = new HostFragment();
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        // Runs the commit at once, so the fragment's onCreate and view exist before the looper is
        // drained and prefs is read.
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        // Same name and mode as the fragment's manager, so this handle sees the defaults it has
        // already written.
        prefs = activity.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    @Test
    public void seekBarPreferenceStoresTheIntItIsMovedTo() {
        // The default was persisted when the preference joined the screen, before any widget was
        // touched.
        assertEquals(7, prefs.getInt("eventPeriod", -1));
        final List<Integer> seen = new ArrayList<Integer>();
        fragment.eventPeriod.setUnitLabel("days");
        fragment.eventPeriod.setSeekBarListener(new SeekBarListener() {
            @Override
            public void onSeekBarChanged() {
                // As TimeDatePreferences does: read the stored value back and retitle.
                int stored = prefs.getInt("eventPeriod", -1);
                // Reading the file inside the callback shows the value is already stored when the
                // listener runs: the first entry is 12, not 7.
                seen.add(stored);
                fragment.eventPeriod.setTitle("Next " + stored + " days");
            }
        });
        // Binds a new row with the ListView as parent, and its bar starts from the stored value,
        // not from the default.
        View row = fragment.eventPeriod.getView(null, list());
        SeekBar bar = find(row, SeekBar.class);
        assertEquals(30, bar.getMax());
        assertEquals(7, bar.getProgress());

        // setProgress fires the bar's change callback itself, so the preference stores 12 without
        // any touch events.
        bar.setProgress(12);
        assertEquals(12, prefs.getInt("eventPeriod", -1));
        assertEquals(12, (int) seen.get(0));
        // The label TextView is found by its unit text and shows the value and then the unit:
        // progress 12 with unit "days" gives "12 days".
        assertEquals("12 days", find(row, TextView.class, "days").getText().toString());

        // Past the top of the range the value stops at android:max.
        bar.setProgress(99);
        // ProgressBar clamps setProgress to its max, so 99 arrives as 30 and 30 is stored.
        assertEquals(30, prefs.getInt("eventPeriod", -1));

        // A refusing change listener keeps the stored value and puts the bar back.
        fragment.eventPeriod.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return false;
            }
        });
        // The listener returns false, so the preference keeps 30 in the file and moves the bar
        // back from 3 to 30.
        bar.setProgress(3);
        assertEquals(30, prefs.getInt("eventPeriod", -1));
        assertEquals(30, bar.getProgress());

        // A new preference on the same key gives the stored value back.
        SeekBarPreference again = new SeekBarPreference(activity, null);
        again.setKey("eventPeriod");
        again.setDefaultValue(7);
        // Joining the screen loads the value stored under the key, so the new row shows 30 instead
        // of the default 7.
        fragment.getPreferenceScreen().addPreference(again);
        assertEquals(30, find(again.getView(null, list()), SeekBar.class).getProgress());
    }

    @Test
    public void timePreferenceGivesItsListenerAndFileTheTimeAsHourColonMinute() {
        // The string default was stored when startTime joined the screen.
        assertEquals("7:0", prefs.getString("hourSoundStartTime", null));

        AlertDialog dialog = openTimeDialog();
        TimePicker picker = find(dialog.getWindow().getDecorView(), TimePicker.class);
        // The picker opens at the stored time, hour 7 and minute 0.
        assertEquals(7, (int) picker.getCurrentHour());
        assertEquals(0, (int) picker.getCurrentMinute());
        picker.setCurrentHour(22);
        picker.setCurrentMinute(5);
        // The positive button commits the picked time. Idling lets the dialog's posted work run
        // before the file is read, and 22 and 5 give "22:5".
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("22:5", prefs.getString("hourSoundStartTime", null));

        // As NotificationPreferences does: the listener stores the value itself and returns false.
        final List<Object> values = new ArrayList<Object>();
        // Returning false stops the preference from storing newValue, so only the listener's own
        // write of "6:30" stays in the file.
        fragment.startTime.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                values.add(newValue);
                prefs.edit().putString("hourSoundStartTime", "6:30").commit();
                return false;
            }
        });
        dialog = openTimeDialog();
        picker = find(dialog.getWindow().getDecorView(), TimePicker.class);
        // The picker reopens at the stored 22:5. Only the hour is changed, so the listener
        // receives "9:5" with the old minute.
        assertEquals(22, (int) picker.getCurrentHour());
        picker.setCurrentHour(9);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9:5", values.get(0));
        assertEquals("6:30", prefs.getString("hourSoundStartTime", null));

        // Cancel changes nothing; the next opening shows what the app stored.
        dialog = openTimeDialog();
        picker = find(dialog.getWindow().getDecorView(), TimePicker.class);
        assertEquals(6, (int) picker.getCurrentHour());
        assertEquals(30, (int) picker.getCurrentMinute());
        picker.setCurrentHour(1);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A negative click never reaches the change listener, so it still holds one value and the
        // file is unchanged.
        assertEquals(1, values.size());
        assertEquals("6:30", prefs.getString("hourSoundStartTime", null));
    }

    @Test
    public void xmlAttributesSetRangeAndDefaults() {
        XmlFragment xml = new XmlFragment();
        // Shares the host fragment's container id, so both fragments sit in the same activity
        // while the test reads this one.
        activity.getSupportFragmentManager().beginTransaction().add(0x7f0e0001, xml).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        SeekBarPreference period = (SeekBarPreference) xml.findPreference("eventPeriod");
        SeekBar bar = find(period.getView(null, list()), SeekBar.class);
        // android:min="1" android:max="30" android:defaultValue="7": the bar runs 0..29 and stands at 6.
        assertEquals(29, bar.getMax());
        assertEquals(6, bar.getProgress());
        // Progress maps back by adding min, so progress 0 stores 1 and the top progress 29 would
        // store 30.
        bar.setProgress(0);
        assertEquals(1, prefs.getInt("eventPeriod", -1));
        // The end-time default from the XML is written as the screen loads, in the same
        // "hour:minute" form.
        assertEquals("23:0", prefs.getString("hourSoundEndTime", null));
        assertTrue(xml.findPreference("hourSoundEndTime") instanceof TimePreference);
    }

    /**
     * Clicks list position 1, which is startTime, and drains the looper so the dialog shows. It
     * returns the dialog the preference holds and fails at once if that dialog is not showing.
     */
    private AlertDialog openTimeDialog() {
        list().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) fragment.startTime.getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private ListView list() {
        // The ListView of HostFragment, found by the platform list id; XmlFragment's list is never
        // returned here.
        return (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        return find(root, type, null);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type, String textPart) {
        if (type.isInstance(root) && (textPart == null
                || ((TextView) root).getText().toString().contains(textPart))) {
            return (T) root;
        }
        // Only ViewGroups have children to descend into; a leaf that does not match ends this
        // branch.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, textPart);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
