package com.minolor.location;

import android.location.Location;

/**
 * Receives the result of a location request (CurrentLocation, CurrentLocationNow, MyLocation). The
 * location is null when the request could not be made.
 */
public interface LocationCallback {
    /**
     * Implementations must accept a null location, which stands for a request that could not be
     * made.
     */
    void onLocationResult(Location location);
}
