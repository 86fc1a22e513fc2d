package com.minolor.location;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.minolor.utilities.PreferencesStore;
import com.minolor.weather.util.AppInterface;
import com.minolor.weather.util.AppRegistry;

import java.util.List;

/**
 * The user's locations and the device's own location. locations is shared by every screen and
 * widget; entry 0 is the device's own location when useMyLocation is on (otherwise the location
 * the user picked for it). A location fix rewrites entry 0 and saves the list.
 */
public class MyLocation {
    static final String PREFS_NAME = "com.minolor.forecastweather";

    /**
     * Static, so every MyLocation object, screen and widget reads and changes this same list.
     */
    public static LocationList locations = new LocationList();
    /** Whether entry 0 follows the device's location (preference "useMyLocation"). */
    public static boolean useMyLocation = false;

    /** Name of entry 0 after the last fix; "" when it has to be looked up again. */
    public String currentName = "";

    private boolean useGps;
    /**
     * Converted in startListening, e.g. 30 min is 1,800,000 ms and 5 km is 5000 m.
     */
    private int minTimeMinutes = 30;
    private int minDistanceKm = 5;
    private LocationCallback resultListener;
    private boolean listening;

    /**
     * Single fixes and continuous updates both end in onFix, so entry 0 is rewritten the same way
     * either way.
     */
    private final LocationCallback fixReceiver = new LocationCallback() {
        @Override
        public void onLocationResult(Location location) {
            onFix(location);
        }
    };

    private final LocationListener updateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public MyLocation(Context context, boolean useGps) {
        // The application context is preferred so the static field does not hold an activity. The
        // given context is used only when there is none.
        LocationStorage.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.useGps = useGps;
        useMyLocation = new PreferencesStore(LocationStorage.context, PREFS_NAME).getBoolean("useMyLocation", true);
        // The working copy is loaded only when nothing is in memory, so creating a second
        // MyLocation does not overwrite edits made since. A failed load keeps the empty list.
        if (locations == null || locations.isEmpty())
            locations = LocationStorage.load(locations == null ? new LocationList() : locations, false, "MyLocation");
        // This guarantees entry 0 exists, since onFix and the screens read index 0.
        if (locations.isEmpty())
            locations.add(new LocationRecord());
    }

    /** Index of the entry that is this location object, or -1. */
    public static int indexOfLocation(LocationData location) {
        if (locations == null)
            return -1;
        for (int i = 0; i < locations.size(); i++)
            if (locations.get(i) == location)
                return i;
        return -1;
    }

    /**
     * Asks for one fix of the device's location; it rewrites entry 0, and then callback (which may
     * be null) gets it.
     */
    public void requestLocation(LocationCallback callback, String caller) {
        LocationStorage.log("[loc] requestLocation from " + caller);
        // This replaces any earlier callback. It stays set and also gets later fixes from
        // startListening until clearResultListener is called.
        resultListener = callback;
        if (android.os.Looper.myLooper() == null) {
            // a service's worker thread has no looper for the location updates: the main one gets them
            new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    new CurrentLocationNow().requestLocation(LocationStorage.getContext(), fixReceiver, useGps);
                }
            });
            // Return here so the request is not made a second time on this thread.
            return;
        }
        new CurrentLocationNow().requestLocation(LocationStorage.getContext(), fixReceiver, useGps);
    }

    public void clearResultListener() {
        resultListener = null;
    }

    /** Switches following the device's location on or off; on asks for a fix at once. */
    public void setUseMyLocation(boolean use, String caller) {
        // This sets the static flag, so it affects every MyLocation. Clearing currentName marks
        // the name for lookup with the coming fix.
        useMyLocation = use;
        if (use) {
            currentName = "";
            requestLocation(resultListener, caller);
            startListening();
        } else {
            stopListening();
        }
    }

    /** Sets the provider and the least time (minutes) and distance (km) between two updates. */
    public void setLocationUpdateParams(boolean useGps, int minTimeMinutes, int minDistanceKm) {
        this.useGps = useGps;
        this.minTimeMinutes = minTimeMinutes;
        this.minDistanceKm = minDistanceKm;
        // Updates are restarted only when they are already running. Otherwise the new values take
        // effect on the next startListening.
        if (listening) {
            stopListening();
            startListening();
        }
    }

    /** Follows the device's location while useMyLocation is on. */
    public void startListening() {
        // This does nothing while following is off or no context is known. Calling it again with
        // the same listener replaces the earlier registration.
        if (!useMyLocation || LocationStorage.getContext() == null)
            return;
        try {
            LocationManager manager = (LocationManager) LocationStorage.getContext().getSystemService(Context.LOCATION_SERVICE);
            // The network provider is used whenever GPS is not wanted or is switched off.
            String provider = useGps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            // Updates arrive on the main looper, so onFix then runs on the main thread.
            manager.requestLocationUpdates(provider, minTimeMinutes * 60000L, minDistanceKm * 1000f, updateListener,
                    Looper.getMainLooper());
            // This is set only after the request succeeds. A missing location permission
            // (SecurityException) is logged and listening stays false.
            listening = true;
        } catch (Exception e) {
            LocationStorage.log("[loc] startListening failed: " + e);
        }
    }

    public void stopListening() {
        // This is cleared first, even when there is no context or removing the updates fails.
        listening = false;
        if (LocationStorage.getContext() == null)
            return;
        try {
            ((LocationManager) LocationStorage.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updateListener);
        } catch (Exception e) {
            LocationStorage.log("[loc] stopListening failed: " + e);
        }
    }

    /**
     * A fix: entry 0 takes its coordinates and the geocoded names, the list is saved, the
     * location-updated action is broadcast and the listener is told.
     */
    public void onFix(Location location) {
        // A null fix changes nothing: entry 0, the file and the callback are left as they were.
        if (location == null)
            return;
        // Entry 0 is recreated if the list was emptied since construction.
        if (locations.isEmpty())
            locations.add(new LocationRecord());
        // Entry 0 is changed in place, so anyone holding this object sees the new values.
        LocationRecord own = locations.get(0);
        own.latitude = location.getLatitude();
        own.longitude = location.getLongitude();
        own.lastUpdated = location.getTime();
        own.isCurrent = true;
        AppInterface app = AppRegistry.getAppInterface();
        // Geocoder lookups block, and this one runs on the thread that delivered the fix.
        List<Address> addresses = GeocoderHelper.geocode(own.latitude, own.longitude, app == null ? null : app.getGeocoderLanguage());
        // Without an address, only the coordinates, time and isCurrent change. The names from the
        // last successful lookup stay.
        if (addresses != null && !addresses.isEmpty()) {
            Address address = addresses.get(0);
            own.city = AddressFormatter.getCityName(addresses);
            own.locationName = own.city;
            own.abbreviatedLocationName = AddressFormatter.formatLocationName(addresses, true);
            own.fullLocationName = AddressFormatter.formatLocationName(addresses, false);
            // This runs after locationName and fullLocationName are set, so the new names override
            // older ones. A blank city keeps the previous name, e.g. city "" with name "Oslo"
            // stays "Oslo".
            own.joinNames();
            own.postalCode = address.getPostalCode() == null ? "" : address.getPostalCode();
            own.countryCode = address.getCountryCode() == null ? "" : address.getCountryCode();
            own.country = address.getCountryName() == null ? "" : address.getCountryName();
            own.countryName = own.country;
            own.stateName = address.getAdminArea() == null ? "" : address.getAdminArea();
        }
        // After a failed lookup this is the previous name, or "" for a new entry.
        currentName = own.name;
        // The list is saved before the broadcast, so anything reading the working copy on that
        // broadcast finds the new entry 0.
        LocationStorage.save(locations, false);
        // the widgets pass the location-updated action on to UpdateService, which refreshes them and the weather
        if (app != null) {
            Intent updated = new Intent(app.getLocationUpdatedAction());
            // The broadcast is limited to this package, so only the app's own receivers get it.
            updated.setPackage(LocationStorage.getContext().getPackageName());
            LocationStorage.getContext().sendBroadcast(updated);
        }
        // The callback is told last, with the raw Location rather than entry 0.
        if (resultListener != null)
            resultListener.onLocationResult(location);
    }

    /** The locations as the forecast pages count and read them. */
    public static class TimeFrameMapper {
        /**
         * These read the shared static list, so counts and entries change whenever a fix or an
         * edit changes it.
         */
        public static int getLocationCount() {
            return locations.getCount();
        }

        public static LocationRecord getLocation(int index) {
            return locations.getLocation(index);
        }
    }
}
