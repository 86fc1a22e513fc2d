package com.minolor.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.minolor.weather.util.AppRegistry;

import java.util.TimerTask;

/**
 * Main-thread fallback for CurrentLocationNow. Unlike LocationTimeoutTask, exceptions here are not
 * caught and would propagate on the main thread.
 */
final class NowTimeoutTask extends TimerTask {
	final CurrentLocationNow owner;
    private android.os.Handler mainHandler = new Handler(Looper.getMainLooper());

	NowTimeoutTask(CurrentLocationNow owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
        mainHandler.post(new Runnable() {
			@Override
			public void run() {
				AppRegistry.getAppInterface().log("[loc] Getting lastKnownLocation");
				LocationFinder locationFinder = LocationProviderFactory.createProvider(owner.context);
				locationFinder.setUpdateListener(owner.singleUpdateListener);
				Location lastKnown = locationFinder.getBestLastLocation(CurrentLocationNow.maxAccuracyMeters, System.currentTimeMillis() - CurrentLocationNow.maxLocationAgeMs);
		        // The owner's cancel stops its provider listeners, so a later fix does not report
		        // again; only the single update asked for above may still follow.
		        owner.cancel();
				if (owner.callback != null) owner.callback.onLocationResult(lastKnown);
			}
		});
	}
}
