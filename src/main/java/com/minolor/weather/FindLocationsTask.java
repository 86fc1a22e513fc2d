package com.minolor.weather;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.minolor.location.LocationSearchCallback;
import com.minolor.location.LocationList;
import com.minolor.weather.geo.GeocodeParser;
import com.minolor.weather.owm.LocationSearcher;
import com.minolor.weather.provider.LocationSearchParser;
import com.minolor.weather.util.AppRegistry;

/**
 * Searches the locations matching a text with the search of the provider setting (OWM: its own
 * city search; WUN: the autocomplete service; YR and FORECA: the geocoder) and hands the matches
 * with the progress dialog to the callback.
 */
public final class FindLocationsTask extends AsyncTask<Void, Void, LocationList> {

	private final ProgressDialog progressDialog;
	private final String query;
	private final LocationSearchCallback callback;
	/**
	 * Passed unchanged to the provider's search.
	 */
	private final String caller;

	public FindLocationsTask(ProgressDialog progressDialog, String query, LocationSearchCallback callback, String caller) {
		this.progressDialog = progressDialog;
		this.query = query;
		this.callback = callback;
		this.caller = caller;
	}

	@Override
	protected LocationList doInBackground(Void... params) {
		try {
			// YR and FORECA both fall to default and use the geocoder.
			switch (AppRegistry.getAppInterface().getProvider()) {
				case OWM:
					return LocationSearcher.findLocations(query, caller);
				case WUN:
					return LocationSearchParser.findMatchingLocations(query, caller);
				default:
					return GeocodeParser.findMatchingLocations(query, caller);
			}
		} catch (Exception e) {
			// Any failure of the search counts as no matches.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(LocationList locations) {
		// The callback always gets a list, an empty one after a failure and never null. Without a
		// callback the result is dropped.
		if (callback != null)
			callback.onLocationsFound(progressDialog, locations == null ? new LocationList() : locations);
	}
}
