package com.minolor.weatherinterface;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;

import com.minolor.forecastweather.R;
import com.minolor.utilities.LocaleHelper;
import com.minolor.utilities.LocationRecord;

import java.io.File;

/**
 * Takes a screenshot with the ad hidden and opens a share chooser; params[0] is the image file
 * path.
 */
public final class ShareScreenshotTask extends AsyncTask<String, Void, Object> {

    String imagePath;
    final WeatherForecastActivity activity;
    private Context context;
    private ProgressDialog progressDialog;

    public ShareScreenshotTask(WeatherForecastActivity activity, Context context) {
        // Call the superclass constructor...
        super();
        // Keep a reference to the context and the current activity.
        this.activity = activity;
        this.context = context;
        // Create and set up the progress dialog.
        progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);

        // A missing string only loses the message; the dialog is still shown.
        try {
            // Set the dialog message.
            progressDialog.setMessage(activity.getResources().getString(R.string.msg_please_wait));
        }
        catch (Resources.NotFoundException notfoundexception) {
            notfoundexception.printStackTrace();
        }

        // Set the dialog style.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Show the dialog.
        progressDialog.show();
    }

    @Override
    protected final Object doInBackground(final String[] params) {

        // Save the image path for later...
        imagePath = params[0];

        // View access and startActivity must run on the UI thread; doInBackground returns at once,
        // so the dialog may close before the screenshot is taken.
        activity.runOnUiThread(new Runnable() {

            @Override
            public final void run() {

                // Obtain a reference to the ad layout here...
                RelativeLayout adlayout = (RelativeLayout) activity.findViewById(R.id.adLayout);
                // If the ad layout isn't null...
                if  (adlayout != null) {
                    // Hide the advertising before taking the screenshot
                    adlayout.setVisibility(View.INVISIBLE);
                }

                try {

                    // Attempt to obtain a screenshot...
                    boolean success = LocationRecord.saveScreenshot(imagePath, activity.findViewById(R.id.mainLayout), adlayout == null ? 0 : adlayout.getHeight());
                    // If the attempt to obtain a screenshot of the layout succeeded...
                    if (success) {
                        // Create a Uri object referring to the (local) image file...
                        Uri imageUri = Uri.fromFile(new File(imagePath));
                        // Create an Intent for sending a message...
                        Intent messageIntent = new Intent(Intent.ACTION_SEND);
                        // Set the content MIME type...
                        messageIntent.setType("image/png");
                        // Set the message subject...
                        messageIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                        // Set the link to the image...
                        messageIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        // Launch the Share screen chooser...
                        activity.startActivity(Intent.createChooser(messageIntent, "Share weather"));
                    }
                    // Otherwise the attempt to obtain a screenshot failed...
                    else {
                        // Tell the user this operation has failed...
                        LocaleHelper.showMessage(activity, "Error obtaining screenshot...");
                    }
                }
                // If an exception occurred whilst trying to obtain a screenshot...
                catch (Exception exception) {
                    exception.printStackTrace();
                }

                if (adlayout != null) {
                    adlayout.setVisibility(View.VISIBLE);
                }
            }
        });

        return "";
    }

    @Override
    protected final void onPostExecute(Object obj) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    protected final void onPreExecute() {}
}
