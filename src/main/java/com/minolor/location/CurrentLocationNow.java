/*
 * Makes the same one-shot location request as CurrentLocation, but every path that reports checks
 * for a null callback and cancels first. requestLocation stores context and callback, schedules
 * NowTimeoutTask, and registers locationListener on GPS (if asked for and enabled) and on the
 * network provider; the first fix or the timeout ends the request through cancel. The timeout path
 * hands singleUpdateListener to the last-known finder, and that listener also cancels before
 * reporting. A failure outside provider registration only cancels and reports nothing.
 */
package com.minolor.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateUtils;

import com.minolor.weather.util.AppRegistry;

import java.util.Timer;

public final class CurrentLocationNow {
    final int minDistanceM = 0;
    /**
     * Passed as the minimum time between updates, so providers may report as often as they can.
     */
    final int minTimeMs = 0;
    public static boolean hasGpsApi = Build.VERSION.SDK_INT >= 9;
    public static int acceptableAccuracy = 150;
    /**
     * Used by NowTimeoutTask: a last-known fix worse than 75 m, or older than 15 minutes before
     * the timeout, makes the finder also request a single fresh update.
     */
    public static int maxAccuracyMeters = 75;
    public static long maxLocationAgeMs = 15 * DateUtils.MINUTE_IN_MILLIS;
    /**
     * Its own static monitor, shared by all CurrentLocationNow instances but not with
     * CurrentLocation.
     */
    protected static Object lock = new Object();
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // cancel runs here and again in finally, so the timer and listeners are stopped even
            // when logging throws before the first call.
            try {
                AppRegistry.getAppInterface().log("[loc] LocationListener.onLocationChanged");
                CurrentLocationNow.this.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CurrentLocationNow.this.cancel();
                if (CurrentLocationNow.this.callback != null) {
                    CurrentLocationNow.this.callback.onLocationResult(location);
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Only when both providers are off does it stop and report null; losing one keeps the
            // other listening.
            if (!CurrentLocationNow.this.isGpsEnabled() && !CurrentLocationNow.this.isNetworkEnabled()) {
            	CurrentLocationNow.this.cancel();
            	if (CurrentLocationNow.this.callback != null) {
            	    CurrentLocationNow.this.callback.onLocationResult(null);
            	}
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }


        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };
    Context context = null;
    LocationCallback callback;
    LocationManager locationManager = null;
    Timer timeoutTimer;
    protected LocationListener singleUpdateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            try {
            	// Cancels first so the owner's timer and provider listeners cannot report a second
            	// result after this single update.
            	CurrentLocationNow.this.cancel();
                if (callback != null) {
                    callback.onLocationResult(location);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onProviderDisabled(String provider) {
        }
        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
    private boolean useGps;

    boolean isGpsEnabled() {
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    boolean isNetworkEnabled() {
        // A null secure setting counts as an empty provider list, so network then reads as off.
        String provider = android.provider.Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (provider == null) {
            provider = "";
        }
        return provider.contains(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The null checks let this run before the first request, and repeating it only repeats the
     * same removals.
     */
    public void cancel() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Each call overwrites callback, context and useGps and replaces the previous timer, so an
     * earlier caller on the same instance hears nothing more.
     */
    public void requestLocation(Context context, LocationCallback locationCallback, boolean useGps) {
        synchronized (lock) {
            try {
                AppRegistry.getAppInterface().log("[loc] >>> Requesting location... getLocation()");
                callback = locationCallback;
                this.context = context;
                this.useGps = useGps;

                if (locationManager == null)
                    locationManager = (LocationManager) context
                            .getSystemService(Context.LOCATION_SERVICE);

                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                }
                timeoutTimer = new Timer();
                // 500 ms with GPS requested and enabled, else 30,000 ms, before NowTimeoutTask
                // falls back to last-known locations.
                timeoutTimer.schedule(new NowTimeoutTask(this), useGps && isGpsEnabled() ? 500 : 30000);

                AppRegistry.getAppInterface().log("[loc] CurrentLocationNow.requestLocationUpdates");

                try {
                    if (isGpsEnabled() && this.useGps) {
                        AppRegistry.getAppInterface().log("[loc] Requesting location updates using GPS");
                        // minTimeMs and minDistanceM are both 0, so each provider reports every
                        // update; the first one ends the request.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMs, minDistanceM, locationListener);
                    }

                    if (isNetworkEnabled()) {
                        AppRegistry.getAppInterface().log("[loc] Requesting location updates using NETWORK");
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTimeMs, minDistanceM, locationListener);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // On failure this cancels and reports that no fix will come.
                    cancel();
                    if (callback != null) {
                        callback.onLocationResult(null);
                    }
                }
            } catch (Exception ex) {
                // A failure here cancels any timer or listeners already started, but the callback
                // is not told.
                ex.printStackTrace();
                cancel();
            }
        }
    }
}
