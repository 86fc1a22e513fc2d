/*
 * Finds the best location the system already knows across all providers and, when that result is
 * stale or too coarse and a listener is set, asks for one fresh fix delivered by broadcast.
 * getBestLastLocation scans last-known locations and returns at once. The fresh fix, if requested,
 * arrives later in singleUpdateReceiver, which forwards it to the listener given to
 * setUpdateListener and then removes the request.
 */
package com.minolor.location;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.minolor.weather.util.ErrorLogger;

import java.util.List;

public final class LastLocationFinder implements LocationFinder {
    protected static String TAG = "LastLocationFinder";
    protected static String singleUpdateAction = "com.minolor.location.SINGLE_LOCATION_UPDATE_ACTION";

    protected Context context;
    protected Criteria criteria;
    protected LocationListener updateListener;

    /**
     * Unregisters itself first, so each registration handles one broadcast; a null location extra
     * is not forwarded.
     */
    protected BroadcastReceiver singleUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                context.unregisterReceiver(singleUpdateReceiver);
                Location lastLocation = (Location) intent.getExtras().get(LocationManager.KEY_LOCATION_CHANGED);
                if (updateListener != null &&
                        lastLocation != null) {

                    updateListener.onLocationChanged(lastLocation);
                }

                locationManager.removeUpdates(pendingIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    };
    protected PendingIntent pendingIntent;
    protected LocationManager locationManager;


    public LastLocationFinder(Context c) {
        context = c;

        // lookup system services
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // criteria for the single location update request
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

        final Intent intent = new Intent(singleUpdateAction);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent for this action
        // each time, so removeUpdates(pendingIntent) matches the earlier request.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @SuppressWarnings("ResourceType")
    @Override
    public Location getBestLastLocation(int maxAccuracy, long minTime) {
        Location bestResult = null;

        try {
            float bestAccuracy = Float.MAX_VALUE;
            long bestTime = Long.MIN_VALUE;

            // Iterate through all the providers on the system, keeping
            // note of the most accurate result within the acceptable time limit.
            // If no result is found within minTime, return the newest Location.
            List<String> matchingProviders = locationManager.getAllProviders();
            for (String provider : matchingProviders) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    float accuracy = location.getAccuracy();
                    long time = location.getTime();

                    // Among fixes newer than minTime the most accurate wins; only while none has
                    // been found does the newest older fix take its place. E.g. with minTime at
                    // now minus 15 min, a 2-min-old 20 m fix beats a 5-min-old 50 m fix, and a
                    // 30-min-old fix is kept only if no newer one appears. A time exactly equal to
                    // minTime matches neither branch.
                    if (time > minTime && accuracy < bestAccuracy) {
                        bestResult = location;
                        bestAccuracy = accuracy;
                        bestTime = time;
                    } else if (time < minTime &&
                            bestAccuracy == Float.MAX_VALUE && time > bestTime) {
                        bestResult = location;
                        bestTime = time;
                    }
                }
            }


            // If the best result is too old or not accurate enough, request a single update
            if (updateListener != null &&
                    (bestTime < minTime || bestAccuracy > maxAccuracy)) {

                // Also reached when no provider had a fix: bestTime stays Long.MIN_VALUE, so an
                // update is requested and null is returned. A fix from the older branch leaves
                // bestAccuracy at Float.MAX_VALUE, which always exceeds maxAccuracy.
                IntentFilter filter = new IntentFilter(
                        singleUpdateAction);
                context.registerReceiver(singleUpdateReceiver, filter);
                // Fine-accuracy criteria choose the provider; the result comes back as a broadcast
                // through pendingIntent to singleUpdateReceiver.
                locationManager.requestSingleUpdate(criteria, pendingIntent);
            }

        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }

        return bestResult;
    }

    @Override
    public void setUpdateListener(LocationListener locationListener) {
        // Must be set before getBestLastLocation, or no fresh update is requested at all.
        updateListener = locationListener;
    }
}
