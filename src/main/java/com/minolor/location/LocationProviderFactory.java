package com.minolor.location;

import android.content.Context;

/**
 * Creates the finder for the last known location.
 */
public final class LocationProviderFactory {
    private LocationProviderFactory() {
    }

    /**
     * This always returns a LastLocationFinder built with the context exactly as given.
     */
    public static LocationFinder createProvider(Context context) {
        return new LastLocationFinder(context);
    }
}
