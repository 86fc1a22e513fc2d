package com.minolor.location;

import java.util.ArrayList;

/**
 * An ordered list of locations: the user's stored locations (MyLocation.locations, entry 0 being
 * the device's own location) or the matches of a search.
 */
public class LocationList extends ArrayList<LocationRecord> {
    /**
     * The whole list is the object written to locations.dat. This class and its serialVersionUID
     * must stay as they are for saved lists to load.
     */
    private static final long serialVersionUID = 1L;

    public int getCount() {
        return size();
    }

    public LocationRecord getLocation(int index) {
        return get(index);
    }

    /** Whether an entry has this name (ignoring case and surrounding blanks). */
    public boolean containsLocation(String name) {
        if (name == null)
            return false;
        for (LocationRecord location : this)
            if (location.name != null && location.name.trim().equalsIgnoreCase(name.trim()))
                return true;
        return false;
    }

    /** Adds the location (a search match, or a copy of one) with its names joined. */
    public void addLocation(LocationData location) {
        // joinNames changes the caller's object. A LocationRecord goes into the list as that same
        // object; any other LocationData is copied, so later edits to it do not reach the list.
        location.joinNames();
        add(location instanceof LocationRecord ? (LocationRecord) location : new LocationRecord(location));
    }

    /**
     * Null arguments are stored as null. Only the name fields get filled by joinNames, e.g.
     * locationName "Austin" also sets name and shortName.
     */
    public void addNewLocation(String id, String cityId, String postalCode, String zmw, String city, String county,
                               String locationName, String displayName, Double latitude, Double longitude,
                               String timeZone, String district, String stateCode, String stateName,
                               String countryCode, String country, String label, double elevation,
                               String description, String timeZoneOffset) {
        LocationRecord location = new LocationRecord();
        location.id = id;
        location.cityId = cityId;
        location.postalCode = postalCode;
        location.zmw = zmw;
        location.city = city;
        location.county = county;
        location.locationName = locationName;
        location.displayName = displayName;
        location.latitude = latitude;
        location.longitude = longitude;
        location.timeZone = timeZone;
        location.district = district;
        location.stateCode = stateCode;
        location.stateName = stateName;
        location.countryCode = countryCode;
        location.country = country;
        location.label = label;
        location.elevation = elevation;
        location.description = description;
        location.timeZoneOffset = timeZoneOffset;
        addLocation(location);
    }
}
