/*
 * Defers one font row bind. The constructor counts the task against the adapter's limit of five,
 * the background step only posts the bind back to the UI thread, and onPostExecute releases the
 * count. The bind is skipped if the holder now shows another position.
 */
package com.minolor.forecastweather.skinning.fonts;

import android.os.AsyncTask;

final class LoadPreviewTask extends AsyncTask {

	final FontAdapter adapter;
	FontViewHolder holder;
	int position;
	
	public LoadPreviewTask(FontAdapter adapter, FontViewHolder holder, int position) {
		this.adapter = adapter;
		this.holder = holder;
		this.position = position;
		
		adapter.loadingCount++;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		
		FontAdapter.activity.runOnUiThread(new Runnable() {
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
