package com.minolor.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Resources of other installed packages (icon and skin packs) and installation checks.
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    /** Whether the app was installed by the Amazon app store. */
    public static boolean isInstalledFromAmazon(Context context) {
        try {
            // The installer name may be null; calling equals on the constant handles that, and any
            // exception gives false.
            return "com.amazon.venezia".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0: this only checks that the package exists.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The drawable resName of package packageName, null when the package or drawable is missing. */
    @SuppressWarnings("deprecation")
    public static Drawable getDrawableFromPackage(Context context, String resName, String packageName) {
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(packageName);
            // An id of 0 means the package has no drawable by that name.
            int id = res.getIdentifier(resName, "drawable", packageName);
            return id == 0 ? null : res.getDrawable(id);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * name must exist in packageName's resources within res; otherwise getStringArray throws.
     */
    public static String[] getStringArrayResource(Resources res, String name, String type, String packageName) {
        return res.getStringArray(res.getIdentifier(name, type, packageName));
    }
}
