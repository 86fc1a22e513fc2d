/*
 * Reports whether primary external storage is mounted with read and write access, and gives its
 * root path; a read-only card counts as not mounted.
 */
package com.minolor.utilities;

import android.os.Environment;

/**
 * External storage ("SD card") state and path.
 */
public final class StorageUtils {
    private StorageUtils() {
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
