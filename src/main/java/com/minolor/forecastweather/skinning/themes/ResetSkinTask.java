package com.minolor.forecastweather.skinning.themes;

import android.os.AsyncTask;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.helpers.DebugLog;

/**
 * Puts the images of the chosen skin (id above 100) into the skins folder, where the widgets load
 * "<skinName>_back.png" from, then closes the progress dialog and the theme screen.
 */
final class ResetSkinTask extends AsyncTask<String, Void, Boolean> {

	private final WidgetThemeSelectionActivity activity;
	private final ThemeData theme;

	ResetSkinTask(WidgetThemeSelectionActivity activity) {
		this.activity = activity;
		// The theme is read once at construction, so a later change to AppState.theme does not
		// affect this run.
		this.theme = AppState.theme;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// With no theme nothing is deleted. The post step still logs an error with an empty name
		// and closes the screen.
		if (theme == null) {
			return false;
		}

		// The previous skin's files go first; ".nomedia" is a folder (createNoMedia), so it is
		// removed before the folder itself.
		String folder = DebugLog.getSkinsDirectory();
		WidgetThemeSelectionActivity.deleteNoMedia(folder);
		activity.deleteDirectory(folder);

		folder = DebugLog.getSkinsDirectory();
		WidgetThemeSelectionActivity.createNoMedia(folder);

		// The same name is used for the source image and the saved file. The result only decides
		// whether an error is logged.
		return activity.saveThemePreview(theme.skinName + "_back", theme.packageName, theme.skinName + "_back");
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (!result) {
			DebugLog.writeLog("Error loading skin " + (theme != null ? theme.skinName : ""));
		}

		try {
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// The screen closes on failure as well.
		activity.finish();
	}
}
