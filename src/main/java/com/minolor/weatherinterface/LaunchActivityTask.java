/*
 * Starts an activity of the given class while a spinner dialog is shown, and dismisses the dialog
 * when the task completes. The dialog lives in the activity's shared progressDialog field; it is
 * created in onPreExecute and dismissed in onPostExecute, and AsyncTask's fixed order of these
 * callbacks ties the two together.
 */
package com.minolor.weatherinterface;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.minolor.forecastweather.R;

public final class LaunchActivityTask extends AsyncTask<Object, Object, Object> {

    final WeatherForecastActivity activity;
    private Context context;
    private Class activityClass;

    public LaunchActivityTask(WeatherForecastActivity activity, Context context, Class activityClass) {
        super();
        this.activityClass = activityClass;
        this.activity = activity;
        this.context = context;
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        // The intent is built from the activity's base context but started through the activity
        // itself.
        Intent intent = new Intent(activity.getBaseContext(), activityClass);
        activity.startActivity(intent);
        return "finished";
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The null check and the catch keep a failed dismiss from propagating; the exception is
        // only printed.
        if (activity.progressDialog != null) {
            try {
                activity.progressDialog.dismiss();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        activity.progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        // Set the dialog style and message.
        activity.progressDialog.setMessage(activity.getResources().getString(R.string.msg_please_wait));
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Show the dialog.
        activity.progressDialog.show();
    }
}
