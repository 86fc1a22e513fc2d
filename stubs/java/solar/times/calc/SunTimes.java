// Stand-in for solar.times.calc.SunTimes of an outside sunrise/sunset library that no Maven
// registry serves. It hands the computation on to org.shredzone.commons.suncalc (Maven Central):
// sunrise and sunset of the current day in the location's time zone, null when the sun does not
// rise or set that day.
package solar.times.calc;

import java.time.ZonedDateTime;
import java.util.Date;
import java.util.TimeZone;

import solar.times.calc.geo.GeoLocation;

public class SunTimes {
    private GeoLocation location;

    public SunTimes(GeoLocation location) {
        this.location = location;
    }

    public void setLocation(GeoLocation location) {
        this.location = location;
    }

    public Date getSunrise() {
        return toDate(compute().getRise());
    }

    public Date getSunset() {
        return toDate(compute().getSet());
    }

    private org.shredzone.commons.suncalc.SunTimes compute() {
        TimeZone zone = location.getTimeZone() != null ? location.getTimeZone() : TimeZone.getDefault();
        return org.shredzone.commons.suncalc.SunTimes.compute()
                .timezone(zone)
                .today()
                .at(location.getLatitude(), location.getLongitude())
                .oneDay()
                .execute();
    }

    private static Date toDate(ZonedDateTime time) {
        return time == null ? null : new Date(time.toInstant().toEpochMilli());
    }
}
