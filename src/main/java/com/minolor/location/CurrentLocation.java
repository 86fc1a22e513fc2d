/*
 * Gets one location fix for a caller. requestLocation stores the context and callback, starts a
 * timeout timer, then listens on GPS (when asked for and enabled) and on the network provider.
 * Whichever comes first ends the request: a provider fix through locationListener, which cancels
 * the timer and listeners before reporting, or the timer, whose LocationTimeoutTask reports the
 * best last-known location instead. The listeners and isGpsEnabled read context and callback, so
 * requestLocation must run before any of them fire; cancel undoes both the timer and the provider
 * registration.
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

public final class CurrentLocation {
    final int minDistanceM = 0;
    final int minTimeMs = 500;
    public static boolean hasGpsApi = Build.VERSION.SDK_INT >= 9;
    public static int acceptableAccuracy = 150;
    /**
     * LocationTimeoutTask passes this to the finder; a stored fix less accurate than 75 m makes
     * the finder also ask for a single fresh update.
     */
    public static int maxAccuracyMeters = 75;
    /**
     * A stored fix older than 15 minutes (900,000 ms) before the timeout fires counts as stale in
     * the last-known lookup.
     */
    public static long maxLocationAgeMs = 15 * DateUtils.MINUTE_IN_MILLIS;
    /**
     * Static, so requests from every instance of this class are serialised on one monitor.
     */
    protected static Object lock = new Object();
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The finally block reports the fix even if logging or cancel throws; cancel first
            // removes locationListener from both providers, so later fixes stop arriving.
            try {
                AppRegistry.getAppInterface().log("[loc] LocationListener.onLocationChanged");
                CurrentLocation.this.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CurrentLocation.this.callback.onLocationResult(location);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Stops listening only when both providers are off, and reports that no fix will come;
            // losing one of them keeps the other running.
            if (!CurrentLocation.this.isGpsEnabled() && !CurrentLocation.this.isNetworkEnabled()) {
                CurrentLocation.this.cancel();
                CurrentLocation.this.callback.onLocationResult(null);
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
    /**
     * Handed to the last-known finder by LocationTimeoutTask; it passes a fix from that finder's
     * single update straight to the callback, without cancelling anything.
     */
    protected LocationListener singleUpdateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            try {
                callback.onLocationResult(location);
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

    /**
     * Gets a LocationManager from the stored context, so it throws NullPointerException until
     * requestLocation has set context.
     */
    boolean isGpsEnabled() {
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    boolean isNetworkEnabled() {
        // Reads the comma-separated list of allowed providers from secure settings; a null setting
        // counts as empty, so network then reads as off.
        String provider = android.provider.Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (provider == null) {
            provider = "";
        }
        return provider.contains(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Skips a timer or manager not yet created, so it can run before the first request and more
     * than once.
     */
    public void cancel() {
        if (timeoutTimer != null)
            timeoutTimer.cancel();
        if (locationManager != null)
            locationManager.removeUpdates(locationListener);
    }

    /**
     * Serialised on a lock shared by all instances, but the fields are overwritten per call. A
     * second request on the same instance replaces the callback and cancels the earlier timer.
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

                if (timeoutTimer != null)
                    timeoutTimer.cancel();
                timeoutTimer = new Timer();
                // With GPS asked for and enabled, the last-known fallback fires after 500 ms;
                // otherwise the network provider gets 30,000 ms before it.
                timeoutTimer.schedule(new LocationTimeoutTask(this), useGps && isGpsEnabled() ? 500 : 30000);

                AppRegistry.getAppInterface().log("[loc] CurrentLocation.requestLocationUpdates");

                // Both providers share locationListener, so the single removeUpdates in cancel
                // stops them together; if either registration throws, null is reported.
                try {
                    if (isGpsEnabled() && this.useGps) {
                        AppRegistry.getAppInterface().log("[loc] Requesting location updates using GPS");
                        // A zero time and distance asks for every update; the first one ends the
                        // request.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, minDistanceM, locationListener);
                    }

                    if (isNetworkEnabled()) {
                        AppRegistry.getAppInterface().log("[loc] Requesting location updates using NETWORK");
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, minDistanceM, locationListener);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    this.callback.onLocationResult(null);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Guarded because the log call before the assignment may be what threw, leaving
                // callback unset or still from an earlier request.
                if (this.callback != null) {
                    this.callback.onLocationResult(null);
                }
            }
        }
    }
}
