package com.minolor.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;


import java.util.List;
import java.util.Locale;

/**
 * Reverse geocoding of a coordinate pair through the platform Geocoder.
 */
public final class GeocoderHelper {
    private GeocoderHelper() {
    }

    /**
     * Addresses for the coordinates in the given language, or null when either coordinate is
     * missing, no geocoder is present or the lookup fails.
     */
    public static List<Address> geocode(Double latitude, Double longitude, String language) {
        Context context = LocationStorage.getContext();
        if (latitude == null || longitude == null || context == null || !Geocoder.isPresent())
            return null;
        try {
            // A missing or empty language uses the device locale. Otherwise the string is used as
            // the language, e.g. "de".
            Locale locale = language == null || language.length() == 0 ? Locale.getDefault() : new Locale(language);
            // Only one address is asked for, so callers read entry 0 at most.
            return new Geocoder(context, locale).getFromLocation(latitude, longitude, 1);
        } catch (Exception e) {
            LocationStorage.log("[loc] geocode failed: " + e);
            return null;
        }
    }
}
