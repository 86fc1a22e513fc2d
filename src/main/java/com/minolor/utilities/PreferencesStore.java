/*
 * Wraps one private SharedPreferences file that is read tolerantly and written synchronously. Each
 * getter takes the raw value from getAll() and converts it by its runtime type, so a key stored as
 * text can still yield an int or a boolean. A missing or mismatched value falls back to the
 * default instead of throwing. Per-widget values live under the key with the widget id appended.
 * The whole map can be written to a file with Java serialization and read back, replacing every
 * setting.
 */
package com.minolor.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The app's settings: the SharedPreferences file named in the constructor. The callers reach a few
 * operations (read, write, remove) under several names; the extra names delegate.
 */
public class PreferencesStore {
    private final SharedPreferences prefs;

    public PreferencesStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        // Reading through getAll() lets a wrongly typed value give the default instead of
        // throwing. Text gives true only for "true" in any letter case; any other text gives
        // false.
        Object value = prefs.getAll().get(key);
        if (value instanceof String)
            return Boolean.parseBoolean((String) value);
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    /** An int; a value stored as text (as list preferences store it) is read as a number. */
    public int getInt(String key, int defValue) {
        Object value = prefs.getAll().get(key);
        if (value instanceof Number)
            return ((Number) value).intValue();
        if (value instanceof String) {
            try {
                // Example: " 15 " is trimmed and gives 15, while "abc" gives defValue.
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    /** A string; a value stored as another type is given as text. */
    public String getString(String key, String defValue) {
        Object value = prefs.getAll().get(key);
        // Example: a stored Integer 3 comes back as "3", and a Boolean comes back as "true".
        return value == null ? defValue : value.toString();
    }

    /** A long, 0 when not set. */
    public long getLong(String key) {
        Object value = prefs.getAll().get(key);
        // Text is not parsed here, unlike in getInt, so a stored "42" gives 0.
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public void putBoolean(String key, boolean value) {
        // commit() writes to disk synchronously, blocking the calling thread, and its result is
        // ignored; the other put methods and remove do the same.
        prefs.edit().putBoolean(key, value).commit();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public void remove(String key) {
        prefs.edit().remove(key).commit();
    }

    public boolean getBoolean2(String key, boolean defValue) { return getBoolean(key, defValue); }

    public String getString2(String key, String defValue) { return getString(key, defValue); }

    public int getInt2(String key, int defValue) { return getInt(key, defValue); }

    public boolean get(String key, boolean defValue) { return getBoolean(key, defValue); }

    public String get(String key, String defValue) { return getString(key, defValue); }

    public int get(String key, int defValue) { return getInt(key, defValue); }

    public void put(String key, boolean value) { putBoolean(key, value); }

    public void put(String key, String value) { putString(key, value); }

    public void set(String key, boolean value) { putBoolean(key, value); }

    public void set(String key, String value) { putString(key, value); }

    public void setBoolean(String key, boolean value) { putBoolean(key, value); }

    public void setString(String key, String value) { putString(key, value); }

    private static String widgetKey(int widgetId, String key) {
        // Example: widget 17 and key "color" give "color_17".
        return key + "_" + widgetId;
    }

    /** A value kept per widget; 0 when that widget has none. */
    public int getIntForKey(int widgetId, String key) {
        return getInt(widgetKey(widgetId, key), 0);
    }

    public void putIntForKey(int widgetId, String key, int value) {
        putInt(widgetKey(widgetId, key), value);
    }

    /** Writes every setting to file; false when that fails. */
    public boolean exportToFile(File file) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                // The settings are copied into a HashMap, which is Serializable, and
                // importFromFile casts it back to a Map.
                out.writeObject(new HashMap<String, Object>(prefs.getAll()));
            } finally {
                // Closing in finally releases the file even when writeObject throws; the exception
                // then reaches the catch, which returns false.
                out.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Replaces the settings with those written by exportToFile; false when the file cannot be read. */
    @SuppressWarnings("unchecked")
    public boolean importFromFile(File file) {
        Map<String, ?> values;
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                // A file that holds something other than a Map fails this cast and returns false
                // before any setting is cleared.
                values = (Map<String, ?>) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Clearing happens only after the file has been read, so a failed read leaves the old
        // settings as they were. Keys that are not in the file are removed.
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            Object v = entry.getValue();
            // Each value is put back by its type so it keeps that type. A Set is put as a set of
            // Strings, any other non-null value is stored as its toString text, and null values
            // are dropped.
            if (v instanceof Boolean)
                editor.putBoolean(entry.getKey(), (Boolean) v);
            else if (v instanceof Integer)
                editor.putInt(entry.getKey(), (Integer) v);
            else if (v instanceof Long)
                editor.putLong(entry.getKey(), (Long) v);
            else if (v instanceof Float)
                editor.putFloat(entry.getKey(), (Float) v);
            else if (v instanceof Set)
                editor.putStringSet(entry.getKey(), (Set<String>) v);
            else if (v != null)
                editor.putString(entry.getKey(), v.toString());
        }
        // All changes are applied in this one commit, and its result becomes the method's result.
        return editor.commit();
    }
}
