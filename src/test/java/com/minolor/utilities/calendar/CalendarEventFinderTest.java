/*
 * Tests CalendarEventFinder.findNextEvent against an in-memory SQLite database registered under
 * CalendarContract.AUTHORITY, so the finder's calendar and instance queries run on rows each test
 * inserts. setUp registers CalendarProviderStandIn, whose onCreate makes a new database in the
 * static db field, and then adds calendars 1 and 2. Each test inserts instance rows at whole hours
 * or days from now. It then calls findNextEvent with a look-ahead window and an all-day flag and
 * checks which event comes back. The last test switches calendars off through PreferencesStore
 * keys made by CalendarHelper.calendarKey.
 */
package com.minolor.utilities.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import com.minolor.utilities.PreferencesStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarEventFinderTest {
    /**
     * Milliseconds, matching the epoch-millisecond begin and end columns.
     */
    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;

    /**
     * Stand-in for the device's calendar provider: a calendars table, and instances answered for
     * instances/when/{begin}/{end} as the platform does (occurrences overlapping that range, then the
     * caller's selection and order).
     */
    public static class CalendarProviderStandIn extends ContentProvider {
        /**
         * Static so the static calendar and event helpers can write rows. It is replaced each time
         * onCreate runs, which registration in setUp triggers.
         */
        public static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each test starts with empty tables.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT)");
            // "end" is quoted because END is an SQL keyword; the quote helpers rewrite the
            // finder's own references to it the same way.
            db.execSQL("CREATE TABLE instances (event_id INTEGER, calendar_id INTEGER, title TEXT, begin INTEGER, "
                    + "\"end\" INTEGER, allDay INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A first path segment of "calendars" goes straight to that table. Any other URI is
            // read as instances/when/{begin}/{end}, with begin in segment 2 and end in segment 3.
            if ("calendars".equals(uri.getPathSegments().get(0)))
                return db.query("calendars", projection, selection, args, null, null, order);
            java.util.List<String> path = uri.getPathSegments();
            // Keeps instances that overlap the range: for a range of 100 to 200, an instance from
            // 150 to 250 is kept and one from 210 to 260 is not.
            String range = "begin<=" + Long.parseLong(path.get(3)) + " AND \"end\">=" + Long.parseLong(path.get(2));
            // The caller's selection is wrapped in parentheses before the AND, so an OR inside it
            // cannot escape the range condition. Its arguments and order pass through.
            return db.query("instances", quote(projection), range + (selection == null ? "" : " AND (" + quote(selection) + ")"),
                    args, null, null, quote(order));
        }

        private static String quote(String sql) {
            // Word boundaries mean only the whole word is quoted: "end ASC" becomes "\"end\" ASC",
            // while "dtend" and "end_time" are left alone.
            return sql == null ? null : sql.replaceAll("\\bend\\b", "\"end\"");
        }

        private static String[] quote(String[] columns) {
            String[] quoted = new String[columns.length];
            for (int i = 0; i < columns.length; i++)
                quoted[i] = quote(columns[i]);
            return quoted;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Context context;
    private PreferencesStore prefs;
    private long now;

    @Before
    public void setUp() {
        // Must come first, because onCreate creates the db that calendar() writes into.
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        context = RuntimeEnvironment.getApplication();
        // The store the finder consults for per-calendar switches; the last test writes to it.
        prefs = new PreferencesStore(context, "com.minolor.forecastweather");
        now = System.currentTimeMillis();
        calendar(1, "Work");
        calendar(2, "Family");
    }

    private static void calendar(long id, String name) {
        CalendarProviderStandIn.db.execSQL("INSERT INTO calendars VALUES (?, ?)", new Object[]{id, name});
    }

    /**
     * allDay is stored as 1 or 0 in the INTEGER column.
     */
    private static void event(long id, long calendarId, String title, long begin, long end, boolean allDay) {
        CalendarProviderStandIn.db.execSQL("INSERT INTO instances VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{id, calendarId, title, begin, end, allDay ? 1 : 0});
    }

    @Test
    public void nextEventIsTheEarliestNotEndedOneWithinTheWindow() {
        event(10, 1, "Finished", now - 3 * HOUR, now - HOUR, false);
        event(11, 1, "Later", now + 5 * HOUR, now + 6 * HOUR, false);
        event(12, 2, "Soon", now + 2 * HOUR, now + 3 * HOUR, false);
        event(13, 2, "Beyond the window", now + 3 * DAY, now + 3 * DAY + HOUR, false);

        // With a one-day window and all-day events allowed, "Finished" has ended and "Beyond the
        // window" starts after three days. That leaves "Later" at +5h and "Soon" at +2h, and the
        // earlier begin wins across calendars and despite its higher id.
        CalendarEvent event = CalendarEventFinder.findNextEvent(prefs, context, DAY, false);

        assertEquals("Soon", event.getTitle());
        assertEquals(12, event.getEventId());
        assertEquals(now + 2 * HOUR, event.getBeginTime());
        assertEquals(now + 3 * HOUR, event.getEndTime());
        assertFalse(event.isAllDay());
    }

    @Test
    public void nothingWithinTheWindowGivesNull() {
        event(13, 2, "Beyond the window", now + 3 * DAY, now + 3 * DAY + HOUR, false);

        assertNull(CalendarEventFinder.findNextEvent(prefs, context, DAY, false));
        // Widening the window to four days brings the event three days out into range.
        assertEquals("Beyond the window", CalendarEventFinder.findNextEvent(prefs, context, 4 * DAY, false).getTitle());
    }

    @Test
    public void allDayEventsAreSkippedOnlyWhenExcluded() {
        // Holiday begins an hour before Meeting, so it comes first unless the exclude flag is
        // true.
        event(20, 1, "Holiday", now + HOUR, now + HOUR + DAY, true);
        event(21, 1, "Meeting", now + 2 * HOUR, now + 3 * HOUR, false);

        CalendarEvent included = CalendarEventFinder.findNextEvent(prefs, context, DAY, false);
        assertEquals("Holiday", included.getTitle());
        assertTrue(included.isAllDay());
        assertEquals("Meeting", CalendarEventFinder.findNextEvent(prefs, context, DAY, true).getTitle());
    }

    @Test
    public void calendarsSwitchedOffInSettingsAreLeftOut() {
        event(30, 2, "Family dinner", now + HOUR, now + 2 * HOUR, false);
        event(31, 1, "Work call", now + 4 * HOUR, now + 5 * HOUR, false);

        // Calendar 1 has no stored key yet, and its event is still found, so a calendar without a
        // switch counts as on.
        prefs.putBoolean(CalendarHelper.calendarKey(2), false);
        assertEquals("Work call", CalendarEventFinder.findNextEvent(prefs, context, DAY, false).getTitle());

        prefs.putBoolean(CalendarHelper.calendarKey(1), false);
        // With both calendars off, nothing is found even though events lie within the window.
        assertNull(CalendarEventFinder.findNextEvent(prefs, context, DAY, false));
    }
}
