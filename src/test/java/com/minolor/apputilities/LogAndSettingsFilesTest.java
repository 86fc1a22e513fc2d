/*
 * Checks the saved-settings picker and the debug log viewer against real files in the app
 * directory. In the picker, only ".set" files are listed, shown without the extension and sorted
 * by name. A row's delete button removes its file only after the confirmation dialog's Yes.
 * Picking a row finishes with RESULT_OK and the chosen name as "filename", while leaving without a
 * pick gives RESULT_CANCELED. The log viewer test writes lines with logging on and checks what
 * each button does: refresh shows new lines, auto-update reloads after 5 s, mail shares a backup
 * copy, and delete clears after confirming.
 */
package com.minolor.apputilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.helpers.DebugLog;
import com.minolor.utilities.PreferencesStore;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The saved-settings list (restore/delete) and the debug log viewer. */
@RunWith(RobolectricTestRunner.class)
public class LogAndSettingsFilesTest {
    private File dir;

    @Before
    public void setUp() throws Exception {
        // External storage is reported as mounted, and AppPreferences is set before any screen
        // starts, since the app directory and the screens depend on them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppState.AppPreferences = new PreferencesStore(RuntimeEnvironment.getApplication(), "com.minolor.forecastweather");
        dir = new File(DebugLog.getAppDirectoryPath());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers Yes on the latest confirmation dialog, then runs whatever the click posted.
     */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String name(ListView list, int row) {
        return ((TextView) row(list, row).findViewById(R.id.txtSettingsFile)).getText().toString();
    }

    /**
     * Asks the adapter for a new row view each time, so the row shows the adapter's current data
     * for that position.
     */
    private static View row(ListView list, int row) {
        return list.getAdapter().getView(row, null, list);
    }

    @Test
    public void listsSavedSettingsPicksOneAndDeletesOneAfterConfirming() throws Exception {
        // "notes.txt" has no ".set" ending and must not be listed, so the count is 2 and "autumn"
        // sorts before "winter".
        for (String f : new String[] {"winter.set", "autumn.set", "notes.txt"}) {
            new File(dir, f).createNewFile();
        }
        Activity a = Robolectric.buildActivity(SettingsSelectionActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("autumn", name(list, 0));
        assertEquals("winter", name(list, 1));

        // the first row can be deleted too, after a Yes
        row(list, 0).findViewById(R.id.btnDelete).performClick();
        // Until Yes is clicked the file stays on disk; the delete button only opens the dialog.
        idle();
        assertTrue(new File(dir, "autumn.set").exists());
        yes();
        assertFalse(new File(dir, "autumn.set").exists());
        assertEquals(1, list.getAdapter().getCount());

        // After the delete, row 0 is "winter", so picking it returns "winter".
        list.performItemClick(null, 0, 0);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("winter", shadowOf(a).getResultIntent().getStringExtra("filename"));
    }

    @Test
    public void aRecycledRowDeletesTheFileItNowShows() throws Exception {
        for (String f : new String[] {"a.set", "b.set"}) {
            new File(dir, f).createNewFile();
        }
        Activity a = Robolectric.buildActivity(SettingsSelectionActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.list);
        // The view built for "b" is reused for position 0, so its delete button must now act on
        // "a.set" and leave "b.set" in place.
        View recycled = list.getAdapter().getView(1, null, list);
        recycled = list.getAdapter().getView(0, recycled, list);
        recycled.findViewById(R.id.btnDelete).performClick();
        idle();
        yes();
        assertFalse(new File(dir, "a.set").exists());
        assertTrue(new File(dir, "b.set").exists());
    }

    @Test
    public void cancellingTheListReturnsNothing() {
        // No row is picked, so the result stays RESULT_CANCELED.
        Activity a = Robolectric.buildActivity(SettingsSelectionActivity.class).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void logViewerShowsRefreshesMailsDeletesAndAutoRefreshes() throws Exception {
        // writeLog only writes while logging is on; it is turned off again at the end.
        AppState.loggingEnabled = true;
        DebugLog.writeLog("first line");
        Activity a = Robolectric.buildActivity(DebugLogViewerActivity.class).setup().get();
        TextView log = (TextView) a.findViewById(R.id.log);
        assertTrue(log.getText().toString(), log.getText().toString().contains("first line"));

        DebugLog.writeLog("second line");
        a.findViewById(R.id.btnRefresh).performClick();
        assertTrue(log.getText().toString().contains("second line"));

        a.findViewById(R.id.checkAutoUpdate).performClick();
        DebugLog.writeLog("third line");
        // Advances the main looper by 5 s so that the auto-update reload runs and picks up the
        // third line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue("reloaded every 5 s", log.getText().toString().contains("third line"));

        a.findViewById(R.id.btnEmail).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail is sent through a chooser; its inner intent shares the backup copy of the log,
        // and that copy must exist.
        assertEquals(Uri.fromFile(DebugLog.getLogBackupFile()), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(DebugLog.getLogBackupFile().exists());

        DebugLog.writeLog("fourth line");
        a.findViewById(R.id.btnDelete).performClick();
        idle();
        // The log is still on disk before Yes is clicked; after Yes the viewer drops the fourth
        // line and shows "Log deleted...".
        assertTrue(DebugLog.getLogFile().length() > 0);
        yes();
        assertFalse(log.getText().toString().contains("fourth line"));
        assertTrue(log.getText().toString().contains("Log deleted..."));
        AppState.loggingEnabled = false;
    }
}
