/*
 * Captures the location screen, map included, to a PNG and offers it through the system share
 * chooser, with a spinner dialog shown meanwhile. The constructor shows that dialog, so it has to
 * run on the UI thread. doInBackground takes the image path from its first parameter and only
 * queues the real work onto the UI thread, since that work touches views. onPostExecute then
 * dismisses the dialog.
 */
package com.minolor.weatherinterface;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.minolor.forecastweather.R;
import com.minolor.utilities.LocationRecord;

import java.io.File;

public final class ShareLocationTask extends AsyncTask {

	private ProgressDialog progressDialog;
	private Context context;
	String imagePath;
	final MyLocationActivity activity;

	public ShareLocationTask(MyLocationActivity myLocationActivity, Context context) {
		super();
		this.activity = myLocationActivity;
		this.context = context;

		progressDialog = new ProgressDialog(context,
				ProgressDialog.THEME_HOLO_LIGHT);

		progressDialog.setMessage(myLocationActivity.getResources().getString(
				R.string.msg_please_wait));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

	@Override
	protected final Object doInBackground(Object... params) {

		// params[0] must be the target file path as a String; any other type fails the cast.
		imagePath = (String) params[0];

		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {

				RelativeLayout adbox = (RelativeLayout) activity
						.findViewById(R.id.adLayout);
				// Hides the ad banner so it is left out of the screenshot; it is shown again after
				// the capture.
				if (adbox != null)
					adbox.setVisibility(View.INVISIBLE);

				try {
					LinearLayout infoLayout = (LinearLayout) activity.findViewById(R.id.infoLayout);
					int infoHeight = infoLayout.getHeight();
					adbox.getHeight();
					
					// The info layout's height is passed along with the root view and the map for
					// the capture.
					LocationRecord
							.takeMapScreenshot(activity.findViewById(R.id.mainLayout),
									activity.map,
									imagePath, infoHeight);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (adbox != null) {
					adbox.setVisibility(View.VISIBLE);
				}

				// share
				File imageFile = new File(imagePath);
				Uri uri = Uri.fromFile(imageFile);
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/png");

				share.putExtra(Intent.EXTRA_SUBJECT,
						activity.getString(R.string.app_name));
				share.putExtra(Intent.EXTRA_STREAM, uri);
				activity.startActivity(Intent.createChooser(share,"Share location"));

			}
		});

		// onPostExecute ignores this value.
		return "";
	}

	@Override
	protected final void onPostExecute(final Object result) {

		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final void onPreExecute() {

	}

}
