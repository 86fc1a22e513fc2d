/*
 * Checks that LocationStorage writes a LocationList to a file and reads it back. setUp hands the
 * storage the application context. twoLocations builds a list with one entry made by
 * addNewLocation and one bare LocationRecord. The tests save and load that list and keep the
 * backup and the working copy apart through the boolean flag. They also show that load returns the
 * list it was given when there is no file or the file cannot be read.
 */
package com.minolor.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationStorageTest {

    @Before
    public void setUp() {
        LocationStorage.context = RuntimeEnvironment.getApplication();
    }

    private static LocationList twoLocations(String first, String second) {
        LocationList list = new LocationList();
        // Of this entry, only the name, city id and latitude are checked after a load.
        list.addNewLocation("", "2643743", "", "", first, first, first, first + ", GB", 51.5, -0.12,
                "+00:00", "", "", "", "GB", "GB", "", 0.0, "", "");
        // The second entry sets just name, coordinates and time zone, so a record without the
        // other fields must survive the round trip too.
        LocationRecord other = new LocationRecord();
        other.name = second;
        other.latitude = 48.85;
        other.longitude = 2.35;
        other.timeZone = "+01:00";
        list.addLocation(other);
        return list;
    }

    @Test
    public void savedListLoadsBackInOrderWithItsFields() {
        assertTrue(LocationStorage.save(twoLocations("London", "Paris"), false));

        LocationList loaded = LocationStorage.load(new LocationList(), false, "test");

        assertEquals(2, loaded.getCount());
        assertEquals("London", loaded.getLocation(0).name);
        assertEquals("2643743", loaded.getLocation(0).cityId);
        assertEquals(51.5, loaded.getLocation(0).latitude, 1e-9);
        assertEquals("Paris", loaded.get(1).name);
        assertEquals("+01:00", loaded.get(1).timeZone);
        assertNull("weather is not stored with the location", loaded.get(1).weatherData);
    }

    @Test
    public void backupIsSeparateFromTheWorkingCopy() {
        assertFalse(LocationStorage.hasSavedLocations());
        // Different lists go to the backup and to the working copy, so each load shows which file
        // it read.
        LocationStorage.save(twoLocations("London", "Paris"), true);
        LocationStorage.save(twoLocations("Oslo", "Rome"), false);

        assertTrue(LocationStorage.hasSavedLocations());
        assertEquals("London", LocationStorage.load(new LocationList(), true, "test").get(0).name);
        assertEquals("Oslo", LocationStorage.load(new LocationList(), false, "test").get(0).name);
    }

    @Test
    public void nothingSavedOrUnreadableKeepsTheGivenList() throws Exception {
        LocationList current = twoLocations("Oslo", "Rome");
        // No backup has been written in this test, so load hands back the very object it was
        // given.
        assertSame(current, LocationStorage.load(current, true, "test"));

        // Plain text that is not a saved list is written where the working copy lives, to cover an
        // unreadable file.
        java.io.File file = new java.io.File(LocationStorage.getStorageDir(false), LocationStorage.FILE_NAME);
        file.getParentFile().mkdirs();
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        out.write("not a list".getBytes("UTF-8"));
        out.close();
        assertSame(current, LocationStorage.load(current, false, "test"));
    }
}
