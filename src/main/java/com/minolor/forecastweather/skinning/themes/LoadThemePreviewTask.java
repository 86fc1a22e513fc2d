/*
 * Defers one theme row bind. The constructor counts the task against the adapter's limit of five,
 * the background step only posts the bind to the UI thread through the adapter's activity, and
 * onPostExecute releases the count. The bind is skipped if the holder now shows another position.
 */
package com.minolor.forecastweather.skinning.themes;

import android.os.AsyncTask;

final class LoadThemePreviewTask extends AsyncTask {

	final ThemeAdapter adapter;
	ThemeViewHolder holder;
	int position;
	
	public LoadThemePreviewTask(ThemeAdapter adapter, ThemeViewHolder holder, int position) {
		this.adapter = adapter;
		this.holder = holder;
		this.position = position;
		
		adapter.loadingCount++;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		
		adapter.activity.runOnUiThread(new Runnable() {
			public final void run() {
				if (holder.position == position)
					adapter.bindView(holder, position);
			}
		});

		return "";
	}

	@Override
	protected final void onPostExecute(Object result) {
		adapter.loadingCount--;
	}
}
