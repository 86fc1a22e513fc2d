package com.minolor.location;

import android.location.Location;
import android.location.LocationListener;

/**
 * Simple interface for location finders.
 *
 */
public interface LocationFinder {

    /**
     * Get the best last location.
     */
    public Location getBestLastLocation(int maxAccuracy, long minTime);

    /**
     * Set a location listener provided by the caller. The update listener should
     * handle situations where the location finder class will need to request a
     * single location update.
     */
    public void setUpdateListener(LocationListener locationListener);

}
