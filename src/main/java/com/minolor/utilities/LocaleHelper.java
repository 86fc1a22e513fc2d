package com.minolor.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.Locale;

/**
 * Language of the app's texts, the app's version code, short messages and an empty-text test.
 */
public final class LocaleHelper {
    private LocaleHelper() {
    }

    /** Shows the app's texts in the given language ("en", "de", ...); "" keeps the device's language. */
    @SuppressWarnings("deprecation")
    public static void setLanguage(Context context, String language) {
        // Null or blank leaves the current configuration untouched.
        if (isEmpty(language))
            return;
        Locale locale = new Locale(language);
        Resources res = context.getResources();
        // Works on a copy so that the live configuration object is not changed in place.
        Configuration config = new Configuration(res.getConfiguration());
        config.locale = locale;
        // Only this context's Resources change; views that were already inflated keep their text.
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Same as setLanguage.
     */
    public static void setLocale(Context context, String language) {
        setLanguage(context, language);
    }

    /** Version code of the app, 0 when it cannot be read. */
    public static int getVersionCode(Context context) {
        try {
            // Flags 0: only the basic package info is needed.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** True for null or blank text. */
    public static boolean isEmpty(String text) {
        // " " counts as empty.
        return text == null || text.trim().length() == 0;
    }
}
