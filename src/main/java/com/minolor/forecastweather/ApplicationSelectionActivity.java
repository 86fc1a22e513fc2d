/*
 * Lets the user pick a launchable app and stores its package and activity class under two
 * preference keys that the caller passes in the intent extras. onCreate shows a progress dialog
 * and starts a thread on run(). That thread queries launcher activities, sorts them by label,
 * builds the adapter and messages the handler. The handler, on the UI thread, dismisses the dialog
 * and attaches the adapter and listeners to the list. Tapping a row saves the choice and finishes.
 * onPause drops the list and adapter and finishes, so leaving the screen ends it without a choice.
 */
package com.minolor.forecastweather;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nativemob.client.NativeAPI;
import com.minolor.ads.AdBanner;
import com.minolor.ads.AdFactory;
import com.minolor.forecastweather.helpers.AppSettings;

import java.util.Collections;
import java.util.List;

public class ApplicationSelectionActivity extends ActivityBase
		implements View.OnClickListener, Runnable {

	public ApplicationSelectionActivity() {
		apps = null;
		adapter = null;
		adBanner = null;
		// Shows the application list once the background query has finished
		handler = new Handler() {

			public final void handleMessage(Message msg) {
				try {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					ListView listView = (ListView) findViewById(R.id.list);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(itemClickListener);
					listView.setOnScrollListener(new AbsListView.OnScrollListener() {

						public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						}

						public final void onScrollStateChanged(AbsListView view, int scrollState) {
							if (adapter != null) {
								// A scroll state other than idle marks the adapter busy. Going
								// idle clears the flag and refreshes the rows.
								if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
									adapter.busy = true;
								} else {
									adapter.busy = false;
									adapter.notifyDataSetChanged();
								}
							}
						}

					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        };
		itemClickListener = new AdapterView.OnItemClickListener() {

			public final void onItemClick(AdapterView listview, View view, int position, long id) {
				// position indexes apps, the same list given to the adapter, so each row maps to
				// the entry at the same index.
				ResolveInfo info = (ResolveInfo) apps.get(position);
				AppState.AppPreferences.put(packageKey, info.activityInfo.packageName);
				AppState.AppPreferences.put(classKey, info.activityInfo.name);
				finish();
			}

		};
	}



    List apps;
    ApplicationListAdapter adapter;
    private AdBanner adBanner;
    private Handler handler;
    /**
     * Static, so each launch overwrites the keys from its own extras and every instance shares
     * them.
     */
    static String packageKey = "";
    static String classKey = "";
    ProgressDialog progressDialog;
    AdapterView.OnItemClickListener itemClickListener;

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		Bundle extras = getIntent().getExtras();
		// Extras must be present; getString gives null when a key is missing, and that null would
		// then be used as the preference key.
		packageKey = extras.getString("al_package");
		classKey = extras.getString("al_class");

		setContentView(R.layout.applications);
        NativeAPI.showAdaptiveInterstitial(this);

        setActionBarTitle(getResources().getString(R.string.application_selection_name));
		adBanner = AdFactory.create(this,
				AppSettings.getAdUnitId(this),
				AppSettings.getAlternateAdUnitId(this),
				AppSettings.getAdType());
		adBanner.load();
		progressDialog = ProgressDialog.show(this, getResources().getString(R.string.msg_loading_applications),
				getResources().getString(R.string.msg_please_wait));
		(new Thread(this)).start();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onPause() {
		super.onPause();

		// Each clear sits in its own try so a failure in one still lets the others run. The list
		// and adapter are null if run() has not finished yet.
		try {
			apps.clear();
			apps = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			try {
				adapter.applications.clear();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			this.adapter.clear();
			this.adapter = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		System.gc();
		// Finishing on pause means the screen is never resumed; it is opened fresh each time.
		finish();
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}

	public void run() {
		Intent mainIntent = new Intent("android.intent.action.MAIN", null);
		mainIntent.addCategory("android.intent.category.LAUNCHER");
		apps = getPackageManager().queryIntentActivities(mainIntent, 0);
		// Sorting by display label makes the list alphabetical by the name users see.
		Collections.sort(apps, new android.content.pm.ResolveInfo.DisplayNameComparator(getPackageManager()));
		if (adapter == null) {
			adapter = new ApplicationListAdapter(this, getPackageManager(), apps);
		}
		// The message carries no data; the handler only uses it as a signal that adapter is ready.
		handler.sendEmptyMessage(0);
	}

	public void onClick(View view) {
		
	}
}
