package com.minolor.utilities;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Fonts from the app's assets, each loaded once.
 */
public final class TypefaceCache {
    /**
     * Keyed by asset file name; entries stay for the life of the process.
     */
    private static final Map<String, Typeface> CACHE = new HashMap<String, Typeface>();

    private TypefaceCache() {
    }

    /** The font in assets/fileName; the default font when it cannot be loaded. */
    public static Typeface loadTypeface(String fileName, Context context) {
        // The lock stops two threads from loading and caching the same file at once.
        synchronized (CACHE) {
            Typeface typeface = CACHE.get(fileName);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), fileName);
                } catch (Exception e) {
                    // Failures are not cached, so the next call tries to load the file again.
                    return Typeface.DEFAULT;
                }
                CACHE.put(fileName, typeface);
            }
            return typeface;
        }
    }
}
