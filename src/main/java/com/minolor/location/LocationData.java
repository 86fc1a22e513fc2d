package com.minolor.location;

import com.minolor.weather.model.WeatherData;

import java.io.Serializable;

/**
 * One location: a stored location of the user (MyLocation.locations) or a search match. The
 * search parsers, the weather loaders and the screens each fill the fields they know; the weather
 * of the location is kept in weatherData and is not stored with it.
 */
public class LocationData implements Serializable {
    /**
     * Saved lists hold these objects. If this value changes, files written earlier fail to load,
     * and LocationStorage.load then returns its fallback list.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Strings start as "" so readers can call string methods without null checks. Values passed in
     * through addNewLocation or the long LocationRecord constructor may still be null.
     */
    public String id = "";
    public String cityId = "";
    public String postalCode = "";
    public String zmw = "";
    public String city = "";
    public String county = "";
    public String locationName = "";
    public String displayName = "";
    public String timeZone = "";
    public String district = "";
    public String stateCode = "";
    public String stateName = "";
    public String countryCode = "";
    public String country = "";
    public String label = "";
    public String description = "";
    public String timeZoneOffset = "";
    public String timeZoneId = "";
    public String code = "";
    public String name = "";
    public String title = "";
    public String subtitle = "";
    public String detail = "";
    public String extra = "";
    public String notes = "";
    public String summary = "";
    public String countryShort = "";
    public String countryLong = "";
    public String stateShort = "";
    public String stateLong = "";
    public String longName = "";
    public String shortName = "";
    public String locationKey = "";
    public String displayTimeZone = "";
    public String timeZoneName = "";
    public String timeZoneAbbr = "";
    public String countryName = "";
    public String abbreviatedLocationName = "";
    public String fullLocationName = "";
    public String type = "";
    public String region = "";
    public String adminArea = "";
    public String subAdminArea = "";
    public String locality = "";
    public String street = "";
    public String icon = "";
    /**
     * These are boxed so GeocoderHelper can reject null. They start at 0.0, which is a real
     * coordinate, not an "unset" marker.
     */
    public Double latitude = 0.0;
    public Double longitude = 0.0;
    public double elevation;
    public double altitude;
    public int sortOrder;
    public long lastUpdated;
    public boolean isCurrent;
    public boolean isDefault;
    public int displayOrder;

    /** The weather last loaded for this location; not stored (the loaders keep their own caches). */
    public transient WeatherData weatherData;

    public LocationData() {
    }

    /**
     * The copy shares the string and Double objects of other; its weatherData starts null.
     */
    public LocationData(LocationData other) {
        copyFrom(other);
    }

    /**
     * Gives each meaning of the name one value, as the screens and widgets read them: the plain name
     * (locationName, name, shortName) and the full name (fullLocationName, longName, displayName), each
     * the first one given in that order. The full name with the state abbreviated stays as given; where
     * it is empty, its readers show the full name.
     */
    public void joinNames() {
        // Example: locationName "", name " ", shortName "Paris" sets all three to "Paris". When
        // all three are blank, all three become "".
        locationName = name = shortName = firstGiven(locationName, name, shortName);
        fullLocationName = longName = displayName = firstGiven(fullLocationName, longName, displayName);
    }

    /**
     * Null and blank-only values are skipped. The chosen value is returned untrimmed.
     */
    private static String firstGiven(String... names) {
        for (String given : names)
            if (given != null && !given.trim().isEmpty())
                return given;
        return "";
    }

    /** Copies every location field of other; the weather data is left as it is. */
    public void copyFrom(LocationData other) {
        // other must not be null. A field added to the class must be added here too, or copies and
        // LocationRecord(LocationData) silently drop it.
        id = other.id;
        cityId = other.cityId;
        postalCode = other.postalCode;
        zmw = other.zmw;
        city = other.city;
        county = other.county;
        locationName = other.locationName;
        displayName = other.displayName;
        timeZone = other.timeZone;
        district = other.district;
        stateCode = other.stateCode;
        stateName = other.stateName;
        countryCode = other.countryCode;
        country = other.country;
        label = other.label;
        description = other.description;
        timeZoneOffset = other.timeZoneOffset;
        timeZoneId = other.timeZoneId;
        code = other.code;
        name = other.name;
        title = other.title;
        subtitle = other.subtitle;
        detail = other.detail;
        extra = other.extra;
        notes = other.notes;
        summary = other.summary;
        countryShort = other.countryShort;
        countryLong = other.countryLong;
        stateShort = other.stateShort;
        stateLong = other.stateLong;
        longName = other.longName;
        shortName = other.shortName;
        locationKey = other.locationKey;
        displayTimeZone = other.displayTimeZone;
        timeZoneName = other.timeZoneName;
        timeZoneAbbr = other.timeZoneAbbr;
        countryName = other.countryName;
        abbreviatedLocationName = other.abbreviatedLocationName;
        fullLocationName = other.fullLocationName;
        type = other.type;
        region = other.region;
        adminArea = other.adminArea;
        subAdminArea = other.subAdminArea;
        locality = other.locality;
        street = other.street;
        icon = other.icon;
        latitude = other.latitude;
        longitude = other.longitude;
        elevation = other.elevation;
        altitude = other.altitude;
        sortOrder = other.sortOrder;
        lastUpdated = other.lastUpdated;
        isCurrent = other.isCurrent;
        isDefault = other.isDefault;
        displayOrder = other.displayOrder;
    }
}
