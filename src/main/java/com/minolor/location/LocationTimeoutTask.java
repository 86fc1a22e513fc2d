/*
 * Fires once when a CurrentLocation request times out and, on the main thread, reports the best
 * last-known location to the owner's callback, giving the finder the owner's single-update
 * listener for any later fresh fix.
 */
package com.minolor.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.minolor.weather.util.AppRegistry;

import java.util.TimerTask;

final class LocationTimeoutTask extends TimerTask {
	final CurrentLocation owner;
    private android.os.Handler mainHandler = new Handler(Looper.getMainLooper());

	LocationTimeoutTask(CurrentLocation owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
        mainHandler.post(new Runnable() {
			@Override
			public void run() {
				AppRegistry.getAppInterface().log("[loc] Getting lastKnownLocation");
				try {
					LocationFinder locationFinder = LocationProviderFactory.createProvider(owner.context);
					locationFinder.setUpdateListener(owner.singleUpdateListener);
					// A stored fix counts as fresh if newer than 15 minutes before now.
					Location lastKnown = locationFinder.getBestLastLocation(CurrentLocation.maxAccuracyMeters, System.currentTimeMillis() - CurrentLocation.maxLocationAgeMs);
					// The provider listeners stop, so a later fix does not report again.
					owner.cancel();
					owner.callback.onLocationResult(lastKnown);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
