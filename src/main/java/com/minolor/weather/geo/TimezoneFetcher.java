/*
 * Turns the asynchronous TimezoneTask into a blocking call. requestTimezone starts the task, then
 * polls every 500 ms until five seconds have passed or the callback ends the wait. The callback
 * ends the wait by pushing the counter past the limit. The static lock serializes requests across
 * all instances, and the task is cancelled afterwards in every case. The calling thread blocks for
 * up to about five seconds.
 */
package com.minolor.weather.geo;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.minolor.location.LocationRecord;
import com.minolor.weather.util.AppRegistry;

public final class TimezoneFetcher {

	private static                 Object  LOCK           = new Object();
	int elapsedMillis = 0;

	String timezone = "";

	TimezoneCallback callback = new TimezoneCallback() {

		@Override
		public final void onTimezone(String timezoneString) {
			AppRegistry.getAppInterface().log("[wea] Got timezone, " + timezoneString);
			timezone = timezoneString;
			// This runs on the task thread. Setting the counter far above the limit makes the
			// polling loop exit at its next check.
			elapsedMillis = 100000;
		}
	};

	public String requestTimezone(Context context, LocationRecord location,  String callerTag, String caller) {

		synchronized ( LOCK ) {

			elapsedMillis = 0;
			timezone = "";
			// prep timezone task
			TimezoneTask timezoneTask = new TimezoneTask(context, location, callback, callerTag);

			try {
				AppRegistry.getAppInterface().log("[wea] GetGoogleTimezoneDataTask, called from " + caller);
				// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool
				// keeps this lookup from waiting behind other AsyncTasks.
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					timezoneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
				} else {
					timezoneTask.execute(new String[]{});
				}

				// If the callback arrives at 1.2 s, the check after the 1.5 s sleep sees 100500
				// and exits. With no callback, the loop exits after ten sleeps, at 5000.
				while (true) {
					try {
						Thread.sleep(500);
						elapsedMillis += 500;
						if (elapsedMillis >= 5000) break;
					} catch (InterruptedException e) {
						// Restores the interrupt flag so the caller can still see the
						// interruption.
						Thread.currentThread().interrupt();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppRegistry.getAppInterface().log("[wea] Cancelling timezone task...");
				// Cancels even after a result arrived. A task still running is interrupted, and
				// its isCancelled check stops a late result from reaching the callback.
				timezoneTask.cancel(true);
			}
			// Returns the timezone this lookup received, or "" if it did not finish in time.
			return timezone;
		}

	}

}
