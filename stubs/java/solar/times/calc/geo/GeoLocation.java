// Stand-in for solar.times.calc.geo.GeoLocation of an outside sunrise/sunset library that no
// Maven registry serves: a place (latitude, longitude) with the time zone its day is counted in.
package solar.times.calc.geo;

import java.util.TimeZone;

public class GeoLocation {
    private double latitude;
    private double longitude;
    private TimeZone timeZone;

    public GeoLocation(double latitude, double longitude, TimeZone timeZone) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.timeZone = timeZone;
    }

    /** Clears the position; the time zone is kept. */
    public void reset() {
        latitude = 0d;
        longitude = 0d;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }
}
