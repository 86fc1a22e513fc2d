/*
 * Builds an ACTION_SEND intent for one support address, with the package name and app version as
 * subject and the log file attached when it exists. It hands the intent to a system chooser after
 * a toast announces the launch.
 */
package com.minolor.apputilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.minolor.forecastweather.R;
import com.minolor.forecastweather.helpers.DebugLog;

import java.io.File;

/**
 * Mails the log file to support through the user's e-mail application.
 */
public final class FeedbackSender
{
	private FeedbackSender()
	{
	}

	public static void sendFeedback(Activity activity, File logFile)
	{
		DebugLog.showToast(activity, activity.getResources().getString(R.string.msg_starting_email_application));

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getPackageName() + " " + DebugLog.getAppVersion(activity));
		emailIntent.putExtra(Intent.EXTRA_TEXT, "");
		// A null or missing log file leaves the mail without an attachment.
		if (logFile != null && logFile.exists())
			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logFile));

		try {
			activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			DebugLog.logException(ex);
		}
	}
}
