/*
 * A LocationData subclass, and the element type LocationList holds, so a plain LocationData is
 * wrapped in one when added there. It can be built empty, as a copy of another location, or from
 * twenty fields given one by one. The field-by-field constructor leaves every other field at the
 * LocationData defaults: empty strings and 0.0 coordinates.
 */
package com.minolor.location;

/**
 * The location entity under the name the search parsers, the stored list and the location screens
 * use; it is a LocationData.
 */
public class LocationRecord extends LocationData {
    /**
     * LocationStorage writes whole lists with ObjectOutputStream, so changing this makes saved
     * files fail to read; load then returns the list it was given.
     */
    private static final long serialVersionUID = 1L;

    public LocationRecord() {
    }

    /**
     * The copy goes through copyFrom, so the transient weatherData starts null here.
     */
    public LocationRecord(LocationData other) {
        super(other);
    }

    /**
     * Only name is set among the name fields and joinNames is not called, so locationName and
     * shortName stay "" until LocationList.addLocation joins the names.
     */
    public LocationRecord(String id, String type, int sortOrder, String timeZone, double altitude, String name,
                          String region, String country, Double latitude, Double longitude, String postalCode,
                          String adminArea, String subAdminArea, String locality, String street, long lastUpdated,
                          boolean isCurrent, boolean isDefault, String icon, int displayOrder) {
        this.id = id;
        this.type = type;
        this.sortOrder = sortOrder;
        this.timeZone = timeZone;
        this.altitude = altitude;
        this.name = name;
        this.region = region;
        this.country = country;
        this.latitude = latitude;
        this.longitude = longitude;
        this.postalCode = postalCode;
        this.adminArea = adminArea;
        this.subAdminArea = subAdminArea;
        this.locality = locality;
        this.street = street;
        this.lastUpdated = lastUpdated;
        this.isCurrent = isCurrent;
        this.isDefault = isDefault;
        this.icon = icon;
        this.displayOrder = displayOrder;
    }
}
