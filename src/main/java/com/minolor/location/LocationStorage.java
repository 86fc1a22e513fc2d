package com.minolor.location;

import android.content.Context;
import android.os.Environment;

import com.minolor.weather.util.AppInterface;
import com.minolor.weather.util.AppRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Saves and loads the user's location list: the working copy in the app's files folder and a
 * backup copy on external storage (TransparentClockWeather/backup).
 */
public final class LocationStorage {
    /**
     * Both folders use the same file name, so the working copy and the backup differ only in their
     * folder.
     */
    static final String FILE_NAME = "locations.dat";
    /** The application context, set by MyLocation's constructor. */
    static Context context;

    private LocationStorage() {
    }

    /** The folder of the working copy, or of the backup copy when backup is true. */
    public static String getStorageDir(boolean backup) {
        // The backup path never depends on a context. The working path is null until some context
        // is known, and then save and load do nothing.
        if (backup)
            return Environment.getExternalStorageDirectory() + File.separator + "TransparentClockWeather"
                    + File.separator + "backup";
        Context context = getContext();
        return context == null ? null : context.getFilesDir().getAbsolutePath();
    }

    private static File file(boolean backup) {
        String dir = getStorageDir(backup);
        return dir == null ? null : new File(dir, FILE_NAME);
    }

    /** Whether a backup copy exists. */
    public static boolean hasSavedLocations() {
        File f = file(true);
        return f != null && f.isFile();
    }

    /** Writes the list to the working copy, or to the backup copy when toBackup is true. */
    public static boolean save(LocationList locations, boolean toBackup) {
        File f = file(toBackup);
        if (f == null || locations == null)
            return false;
        try {
            // This creates the folder on the first save. The result is not checked: a folder that
            // cannot be made shows up as the write failing below.
            f.getParentFile().mkdirs();
            // FileOutputStream truncates the file first, so a write that fails part way leaves a
            // file that load treats as unreadable.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f));
            try {
                out.writeObject(locations);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            log("[loc] saving locations failed: " + e);
            return false;
        }
    }

    /**
     * Reads the working copy, or the backup copy when fromBackup is true. When there is nothing to
     * read or it cannot be read, the given list is returned.
     */
    public static LocationList load(LocationList locations, boolean fromBackup, String caller) {
        File f = file(fromBackup);
        if (f == null || !f.isFile())
            return locations;
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
            try {
                // A file holding anything other than a LocationList fails here with
                // ClassCastException. Like any read error, this returns the list that was passed
                // in.
                return (LocationList) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            log("[loc] loading locations failed (" + caller + "): " + e);
            return locations;
        }
    }

    /**
     * Before MyLocation sets context, the registered app interface's context is used. With neither
     * available this returns null.
     */
    static Context getContext() {
        if (context == null && AppRegistry.getAppInterface() != null)
            return AppRegistry.getAppInterface().getContext();
        return context;
    }

    /**
     * Messages are dropped when no app interface is registered.
     */
    static void log(String msg) {
        AppInterface app = AppRegistry.getAppInterface();
        if (app != null)
            app.log(msg);
    }
}
