/*
 * Holds a false enabled flag, a log tag and a null Google Analytics Tracker; the constructor sets
 * nothing else.
 */
package com.minolor.weatherinterface;

import com.google.android.gms.analytics.Tracker;

/*
 * analytics helper; tracking is disabled
 * */
public final class AnalyticsTracker {
	@SuppressWarnings("unused")
	final private boolean enabled = false;
	
	
	private static String tag = "GoogleAnalyticsHelper";
	
	@SuppressWarnings("unused")
	private Tracker tracker = null;

	public AnalyticsTracker(){
	
	
	};
}
