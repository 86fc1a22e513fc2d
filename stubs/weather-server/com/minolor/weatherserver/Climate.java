package com.minolor.weatherserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.shredzone.commons.suncalc.MoonIllumination;
import org.shredzone.commons.suncalc.MoonTimes;
import org.shredzone.commons.suncalc.SunPosition;
import org.shredzone.commons.suncalc.SunTimes;

/**
 * Test stand-in, part of the weather server stand-in (WeatherServer): the places of places.csv and
 * the weather worked out for a place at an hour (seasonal mean + daily cycle, deterministic
 * pseudo-random clouds, rain and wind from a hash of place, date and hour), with sun and moon times
 * from the served suncalc package.
 */
public final class Climate {

    /** One line of places.csv. */
    public static final class Place {
        public final String name, countryCode, country, region, regionCode, zoneName;
        public final double lat, lon, elevation, tJan, tJul, rainJan, rainJul;
        public final ZoneId zone;
        public final int id;

        Place(String[] f) {
            name = f[0];
            countryCode = f[1];
            country = f[2];
            region = f[3];
            regionCode = f[4];
            lat = Double.parseDouble(f[5]);
            lon = Double.parseDouble(f[6]);
            elevation = Double.parseDouble(f[7]);
            zoneName = f[8];
            zone = ZoneId.of(f[8]);
            tJan = Double.parseDouble(f[9]);
            tJul = Double.parseDouble(f[10]);
            rainJan = Double.parseDouble(f[11]);
            rainJul = Double.parseDouble(f[12]);
            id = 1000000 + (int) (unit(name + "|id") * 8000000);
        }

        /** Great-circle distance in km. */
        public double distanceTo(double la, double lo) {
            double p1 = Math.toRadians(lat), p2 = Math.toRadians(la);
            double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                    + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lo - lon) / 2), 2);
            return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
        }
    }

    /** Sky kinds the server reports; each provider format maps them to its own codes. */
    public enum Sky {
        CLEAR, FEW, PARTLY, MOSTLY, OVERCAST, FOG, DRIZZLE, LIGHT_RAIN, RAIN, HEAVY_RAIN, THUNDER, SLEET, LIGHT_SNOW, SNOW;

        public boolean wet() {
            return ordinal() >= DRIZZLE.ordinal();
        }
    }

    /** The weather of one hour at one place. */
    public static final class Hour {
        public Instant time;
        public ZonedDateTime local;
        public double temp, feels, dew, rh, pressure, windMps, windDeg, clouds, precip, pop, uv, visibility;
        public boolean daylight;
        public Sky sky;
    }

    /** The weather of one local date at one place. */
    public static final class Day {
        public LocalDate date;
        public List<Hour> hours = new ArrayList<>();
        public double max = -1000, min = 1000, precip, pop, windMps, windDeg, rhMin = 100, rhMax = 0, cloudMin = 100,
                cloudMax = 0, uv, pressure, rhMean, cloudMean;
        public Sky sky;
        public boolean snow;
        /** Null when the body does not rise or set that day. */
        public ZonedDateTime sunrise, sunset, moonrise, moonset;
        public boolean sunAlwaysUp, sunAlwaysDown;
        public double moonPhase;
    }

    private final List<Place> places = new ArrayList<>();

    public Climate() throws IOException {
        this(openPlaces());
    }

    public Climate(InputStream in) throws IOException {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null;) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    places.add(new Place(line.split(",", -1)));
                }
            }
        }
    }

    /** places.csv from the project folder (surefire's basedir or the working folder), else the classpath. */
    private static InputStream openPlaces() throws IOException {
        for (String base : new String[] {System.getProperty("basedir"), System.getProperty("user.dir"), "."}) {
            if (base != null) {
                File f = new File(base, "stubs/weather-server/places.csv");
                if (f.isFile()) {
                    return Files.newInputStream(f.toPath());
                }
            }
        }
        InputStream in = Climate.class.getResourceAsStream("/places.csv");
        if (in == null) {
            throw new IOException("stubs/weather-server/places.csv not found");
        }
        return in;
    }

    public List<Place> places() {
        return places;
    }

    public Place nearest(double lat, double lon) {
        Place best = null;
        for (Place p : places) {
            if (best == null || p.distanceTo(lat, lon) < best.distanceTo(lat, lon)) {
                best = p;
            }
        }
        return best;
    }

    /** Places whose name starts with the text (case and accents ignored), or equals it when exact. */
    public List<Place> byName(String text, boolean exact) {
        String q = fold(text);
        List<Place> out = new ArrayList<>();
        if (q.isEmpty()) {
            return out;
        }
        for (Place p : places) {
            String n = fold(p.name);
            if (exact ? n.equals(q) : n.startsWith(q)) {
                out.add(p);
            }
        }
        return out;
    }

    public static String fold(String s) {
        String n = java.text.Normalizer.normalize(s.trim(), java.text.Normalizer.Form.NFD);
        return n.replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    // ---- deterministic pseudo-random numbers -------------------------------------------------

    /** A number in [0,1) fixed by the key. */
    static double unit(String key) {
        long h = 1125899906842597L;
        for (int i = 0; i < key.length(); i++) {
            h = 31 * h + key.charAt(i);
        }
        h += 0x9E3779B97F4A7C15L;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        h = h ^ (h >>> 31);
        return (h >>> 11) / (double) (1L << 53);
    }

    private static double rnd(Place p, LocalDate d, String salt) {
        return unit(p.name + "|" + d + "|" + salt);
    }

    private static double rnd(Place p, ZonedDateTime t, String salt) {
        return unit(p.name + "|" + t.toLocalDate() + "|" + t.getHour() + "|" + salt);
    }

    /** Between the January and the July figure along the year (cosine, January 15 = a). */
    private static double seasonal(double jan, double jul, LocalDate d) {
        double x = 2 * Math.PI * (d.getDayOfYear() - 15) / 365.25;
        return (jan + jul) / 2 + (jan - jul) / 2 * Math.cos(x);
    }

    private static double anomaly(Place p, LocalDate d) {
        return (rnd(p, d, "t") - 0.5) * 6;
    }

    private static boolean wetDay(Place p, LocalDate d) {
        return rnd(p, d, "wet") < seasonal(p.rainJan, p.rainJul, d) / 30.4;
    }

    private static double cloudBase(Place p, LocalDate d) {
        return wetDay(p, d) ? 70 + 25 * rnd(p, d, "c") : 65 * rnd(p, d, "c");
    }

    private static double pressureAnomaly(Place p, LocalDate d) {
        return (rnd(p, d, "p") - 0.5) * 24 - (wetDay(p, d) ? 6 : 0);
    }

    private static double windBase(Place p, LocalDate d) {
        return 1.5 + 6 * rnd(p, d, "w");
    }

    /** A day's figure blended into the neighbouring day's from noon to noon, so midnight has no jump. */
    private static double blend(Place p, LocalDate d, int h, java.util.function.BiFunction<Place, LocalDate, Double> f) {
        return h < 12 ? lerp(f.apply(p, d.minusDays(1)), f.apply(p, d), (h + 12) / 24.0)
                : lerp(f.apply(p, d), f.apply(p, d.plusDays(1)), (h - 12) / 24.0);
    }

    // ---- the weather ---------------------------------------------------------------------------

    /** The weather at the place in the local hour that holds the instant. */
    public Hour hour(Place p, Instant instant) {
        Hour w = new Hour();
        w.local = instant.atZone(p.zone).truncatedTo(ChronoUnit.HOURS);
        w.time = w.local.toInstant();
        LocalDate d = w.local.toLocalDate();
        int h = w.local.getHour();
        double base = blend(p, d, h, Climate::cloudBase);
        double range = 3 + 4 * (1 - base / 100);
        double cycle = Math.cos(2 * Math.PI * (h - 15) / 24);
        boolean wet = wetDay(p, d);
        w.clouds = Math.round(clamp(base + (rnd(p, w.local, "c") - 0.5) * 30, 0, 100));
        w.precip = wet && rnd(p, w.local, "r") < 0.3 ? round1(0.1 + 2 * Math.pow(rnd(p, w.local, "a"), 2)) : 0;
        if (w.precip > 0) {
            w.clouds = Math.max(w.clouds, 80);
        }
        w.temp = round1(seasonal(p.tJan, p.tJul, d) + blend(p, d, h, Climate::anomaly) + range * cycle - (w.precip > 0 ? 1 : 0));
        w.rh = Math.round(clamp(62 + 0.25 * w.clouds - 1.5 * range * cycle + (w.precip > 0 ? 15 : 0), 20, 100));
        w.dew = round1(dewPoint(w.temp, w.rh));
        w.pressure = round1(1013 + blend(p, d, h, Climate::pressureAnomaly) + (rnd(p, w.local, "p") - 0.5) - p.elevation / 400);
        w.windMps = round1(Math.max(0, blend(p, d, h, Climate::windBase) + (rnd(p, w.local, "w") - 0.5) * 2
                + Math.max(0, Math.sin(Math.PI * (h - 6) / 12))));
        w.windDeg = Math.round((360 * rnd(p, d, "d") + (rnd(p, w.local, "d") - 0.5) * 40 + 360) % 360);
        w.pop = Math.round(w.precip > 0 ? 60 + 30 * rnd(p, w.local, "pp") : wet ? 20 + 30 * rnd(p, w.local, "pp")
                : 10 * rnd(p, w.local, "pp"));
        double altitude = SunPosition.compute().on(w.time).timezone("UTC").at(p.lat, p.lon).execute().getTrueAltitude();
        w.daylight = altitude > -0.833;
        w.uv = altitude <= 0 ? 0 : Math.round(12 * Math.pow(Math.sin(Math.toRadians(altitude)), 1.5) * (1 - 0.6 * w.clouds / 100));
        w.sky = sky(p, d, w);
        w.visibility = w.sky == Sky.FOG ? 500 : w.precip > 0 ? Math.max(2000, 10000 - 2000 * w.precip)
                : 10000 + Math.round((100 - w.rh) * 150);
        w.feels = round1(feelsLike(w.temp, w.windMps * 3.6, w.rh));
        return w;
    }

    private static Sky sky(Place p, LocalDate d, Hour w) {
        if (w.precip > 0) {
            if (w.temp <= 0) {
                return w.precip < 1 ? Sky.LIGHT_SNOW : Sky.SNOW;
            }
            if (w.temp < 2) {
                return Sky.SLEET;
            }
            if (w.temp > 18 && rnd(p, d, "th") < 0.3) {
                return Sky.THUNDER;
            }
            return w.precip < 0.3 ? Sky.DRIZZLE : w.precip < 1 ? Sky.LIGHT_RAIN : w.precip < 1.8 ? Sky.RAIN : Sky.HEAVY_RAIN;
        }
        if (w.rh >= 97 && w.windMps < 2.5) {
            return Sky.FOG;
        }
        return w.clouds < 10 ? Sky.CLEAR : w.clouds < 30 ? Sky.FEW : w.clouds < 60 ? Sky.PARTLY
                : w.clouds < 85 ? Sky.MOSTLY : Sky.OVERCAST;
    }

    /** The weather of each hour of the local date, with the day's figures, sun and moon. */
    public Day day(Place p, LocalDate date) {
        Day day = new Day();
        day.date = date;
        ZonedDateTime start = date.atStartOfDay(p.zone);
        ZonedDateTime end = date.plusDays(1).atStartOfDay(p.zone);
        double windSum = 0, rhSum = 0, cloudSum = 0, pressureSum = 0;
        int[] counts = new int[Sky.values().length];
        for (ZonedDateTime t = start; t.isBefore(end); t = t.plusHours(1)) {
            Hour w = hour(p, t.toInstant());
            day.hours.add(w);
            day.max = Math.max(day.max, w.temp);
            day.min = Math.min(day.min, w.temp);
            day.precip += w.precip;
            day.pop = Math.max(day.pop, w.pop);
            day.rhMin = Math.min(day.rhMin, w.rh);
            day.rhMax = Math.max(day.rhMax, w.rh);
            day.cloudMin = Math.min(day.cloudMin, w.clouds);
            day.cloudMax = Math.max(day.cloudMax, w.clouds);
            day.uv = Math.max(day.uv, w.uv);
            windSum += w.windMps;
            rhSum += w.rh;
            cloudSum += w.clouds;
            pressureSum += w.pressure;
            counts[w.sky.ordinal()]++;
            day.snow |= w.sky == Sky.SNOW || w.sky == Sky.LIGHT_SNOW;
        }
        int n = day.hours.size();
        day.precip = round1(day.precip);
        day.windMps = round1(windSum / n);
        day.rhMean = Math.round(rhSum / n);
        day.cloudMean = Math.round(cloudSum / n);
        day.pressure = round1(pressureSum / n);
        day.windDeg = day.hours.get(n / 2).windDeg;
        day.sky = dominant(counts);
        SunTimes sun = SunTimes.compute().on(start).at(p.lat, p.lon).oneDay().execute();
        day.sunAlwaysUp = sun.isAlwaysUp();
        day.sunAlwaysDown = sun.isAlwaysDown();
        day.sunrise = sun.getRise();
        day.sunset = sun.getSet();
        MoonTimes moon = MoonTimes.compute().on(start).at(p.lat, p.lon).oneDay().execute();
        day.moonrise = moon.getRise();
        day.moonset = moon.getSet();
        day.moonPhase = MoonIllumination.compute().on(start.plusHours(12)).execute().getPhase();
        return day;
    }

    /** The most frequent sky; a wet one when three or more hours are wet. */
    static Sky dominant(int[] counts) {
        int wetHours = 0;
        for (Sky s : Sky.values()) {
            wetHours += s.wet() ? counts[s.ordinal()] : 0;
        }
        Sky best = null;
        for (Sky s : Sky.values()) {
            if (s.wet() == (wetHours >= 3) && (best == null || counts[s.ordinal()] > counts[best.ordinal()])) {
                best = s;
            }
        }
        return best;
    }

    /** Moon phase name for a suncalc phase angle (-180 new, 0 full). */
    public static String moonPhaseName(double phase) {
        String[] names = {"New Moon", "Waxing Crescent", "First Quarter", "Waxing Gibbous", "Full Moon", "Waning Gibbous",
                "Last Quarter", "Waning Crescent"};
        int i = (int) Math.floor(((phase + 180) / 45.0) + 0.5) % 8;
        return names[i];
    }

    // ---- formulas ------------------------------------------------------------------------------

    public static double dewPoint(double t, double rh) {
        double g = Math.log(Math.max(rh, 1) / 100) + 17.62 * t / (243.12 + t);
        return 243.12 * g / (17.62 - g);
    }

    public static double feelsLike(double t, double kmh, double rh) {
        if (t <= 10 && kmh > 4.8) {
            double v = Math.pow(kmh, 0.16);
            return 13.12 + 0.6215 * t - 11.37 * v + 0.3965 * t * v;
        }
        if (t >= 27) {
            double e = rh / 100 * 6.105 * Math.exp(17.27 * t / (237.7 + t));
            return t + 0.33 * e - 0.7 * kmh / 3.6 - 4;
        }
        return t;
    }

    static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    static double lerp(double a, double b, double f) {
        return a + (b - a) * f;
    }

    static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }
}
