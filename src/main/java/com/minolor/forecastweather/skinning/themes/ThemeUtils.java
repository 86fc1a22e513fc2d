/*
 * Reads, stores and restores widget theme data. A skin theme is read as a string array from
 * another installed package's resources, and each column is parsed into one ThemeData field. Saved
 * themes are serialized with ObjectSerializer into a preference string under a key the caller
 * gives. Each method catches its own errors, so a bad package, a short array or an unreadable
 * string gives null or no write instead of an exception.
 */
package com.minolor.forecastweather.skinning.themes;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.helpers.DebugLog;
import com.minolor.utilities.ObjectSerializer;
import com.minolor.utilities.ResourceUtils;

public final class ThemeUtils {

	public static final int getPreviewTextSize(int version) {
		// Versions 1 and 2 get 80; any other version keeps 100.
		int textSize = 100;

		switch (version) {
			case 1:
			case 2:
				textSize = 80;
				break;
		}

		return textSize;
	}

	public static final int getThemeVersion(String themeType) {
		int result = 1;

		// Matching ignores case, so "Trans 02" gives 2; any other text gives 1.
		String type = themeType.toLowerCase();

		if (type.equals("trans 01")) {
			result = 1;
		}
		else if (type.equals("trans 02")) {
			result = 2;
		}

		return result;
	}

	public static final ThemeData loadSkinTheme(Context context, String packageName) {
		ThemeData themeData = null;
		
		try {
			PackageManager pm = context.getPackageManager();

			Resources remoteResources = pm.getResourcesForApplication(packageName);
			
			// The array name is "skin_" plus DebugLog.formatTwoDigits(1); the theme screen uses
			// the same prefix with the ids from its skin list.
			String[] data = ResourceUtils.getStringArrayResource(remoteResources, "skin_" + DebugLog.formatTwoDigits(1), "array", packageName);

                    try {
                        String themeType = data[1];

                        int themeVersion = getThemeVersion(themeType);

                        // Columns map by position: 2 is the preview resource, 3 the skin name and
                        // 4 the font size. 7 gives the time colour and also its inverted stroke
                        // colour. 8 to 13 give the date, week number, location, next alarm, next
                        // event and temperature colours, and 5 the system info colour. 14 to 16
                        // give the weather condition, hi-lo and weather details colours, and 17
                        // the trimmed font name. A short array throws here, and null is returned.
                        themeData = new ThemeData(1, themeVersion, packageName, data[2], data[3], DebugLog.parseSignedInt(data[4]), DebugLog
                                .parseColor(data[7]), DebugLog.parseInvertedColor(data[7]), DebugLog.parseColor(data[8]), DebugLog.parseColor(data[9]),
                                                                  DebugLog.parseColor(data[10]), DebugLog.parseColor(data[11]), DebugLog.parseColor(data[12]),
                                                                  DebugLog.parseColor(data[13]), DebugLog.parseColor(data[5]), DebugLog.parseColor(data[14]),
                                                                  DebugLog.parseColor(data[15]), DebugLog.parseColor(data[16]), data[17].trim());

                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

		} 
		catch (Exception e) {
		    e.printStackTrace();
		}

		return themeData;
	}
	
	public static final void saveThemeData(ThemeData themeData, String key) {

        try {
            // A null theme writes nothing.
            if (themeData != null) {
                String data = ObjectSerializer.serialize(themeData);

                AppState.AppPreferences.setString(key, data);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is saved under the key or it cannot be read, so the caller can
     * fall back to the skin theme.
     */
    public static final ThemeData loadSavedTheme(String key) {
        ThemeData themeData = null;

        try {
            // If AppPreferences itself is null, this throws and the outer catch returns null
            // without a log.
            String serializedTheme = AppState.AppPreferences.getString(key, "");

            if (!serializedTheme.equals("")) {
                try {
                    themeData = (ThemeData) ObjectSerializer.deserialize(serializedTheme);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e) {
        }

        return themeData;
    }
}
