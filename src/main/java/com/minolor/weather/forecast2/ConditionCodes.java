/*
 * Maps the two condition fields of the FORECA answer to WeatherCondition values. conditionFromCode
 * decodes a four-character symbol code one character at a time. conditionFromNumber walks a
 * present-weather number through ascending range checks. Both methods return UNAVAILABLE for text
 * they cannot read instead of throwing, and neither keeps any state.
 */
package com.minolor.weather.forecast2;

import com.minolor.weather.WeatherCondition;

/**
 * Conditions of the FORECA answer: symbol codes and present-weather numbers.
 */
final class ConditionCodes {

    /**
     * The class holds only static helpers, and the private constructor prevents instances.
     */
    private ConditionCodes() {
    }

    /**
     * A symbol code such as "d400" or "n210": 'd' day or 'n' night, then cloudiness (0 clear, 1
     * mostly clear, 2 partly cloudy, 3 cloudy, 4 overcast, 5 thin high clouds, 6 fog),
     * precipitation (0 none, 1 light, 2 showers, 3 steady, 4 thunder) and its kind (0 rain, 1
     * sleet, 2 snow). Anything else is UNAVAILABLE.
     */
    static WeatherCondition conditionFromCode(String code) {
        // The length check comes first, so the charAt calls below stay in range. Codes such as
        // "d40" or "d4000" are UNAVAILABLE.
        if (code == null || code.length() != 4)
            return WeatherCondition.UNAVAILABLE;
        // Upper-case 'D' and 'N' are accepted as well.
        char time = Character.toLowerCase(code.charAt(0));
        // Subtracting '0' turns a digit character into its value. A non-digit gives a number
        // outside 0-9 ('x' gives 72), which the range check rejects.
        int clouds = code.charAt(1) - '0';
        int precipitation = code.charAt(2) - '0';
        int kind = code.charAt(3) - '0';
        if ((time != 'd' && time != 'n') || clouds < 0 || clouds > 6 || precipitation < 0 || precipitation > 4
                || kind < 0 || kind > 2)
            return WeatherCondition.UNAVAILABLE;
        boolean night = time == 'n';
        // Precipitation decides first. Cloudiness matters only when there is no precipitation, for
        // rain showers and for thunder.
        switch (precipitation) {
            case 0:
                switch (clouds) {
                    case 0:
                        // Only clear and mostly clear skies differ by day and night. "n000" gives
                        // CLOUDS_CLEAR and "d000" gives CLOUDS_SUNNY.
                        return night ? WeatherCondition.CLOUDS_CLEAR : WeatherCondition.CLOUDS_SUNNY;
                    case 1:
                        return night ? WeatherCondition.CLOUDS_FAIR : WeatherCondition.CLOUDS_MOSTLY_SUNNY;
                    case 2:
                        return WeatherCondition.CLOUDS_PARTLY_CLOUDY;
                    case 3:
                        return WeatherCondition.CLOUDS_MOSTLY_CLOUDY;
                    case 4:
                        return WeatherCondition.CLOUDS_OVERCAST;
                    case 5:
                        return WeatherCondition.CLOUDS_FAIR;
                    // Only cloudiness 6 reaches this default, because the range check limited
                    // cloudiness to 0-6.
                    default:
                        return WeatherCondition.OTHER_FOG;
                }
            // For light precipitation, the kind alone decides. "d311" gives sleet whatever the
            // cloudiness.
            case 1:
                return kind == 0 ? WeatherCondition.RAIN_LIGHT_RAIN
                        : kind == 1 ? WeatherCondition.ICE_SLEET : WeatherCondition.SNOW_LIGHT_SNOW;
            case 2:
                // Rain showers under at most partly cloudy skies count as scattered. "d220" gives
                // RAIN_SCATTERED_SHOWERS and "d420" gives RAIN_SHOWERS.
                if (kind == 0)
                    return clouds <= 2 ? WeatherCondition.RAIN_SCATTERED_SHOWERS : WeatherCondition.RAIN_SHOWERS;
                return kind == 1 ? WeatherCondition.ICE_SLEET : WeatherCondition.SNOW_SNOW_SHOWERS;
            case 3:
                return kind == 0 ? WeatherCondition.RAIN_RAIN
                        : kind == 1 ? WeatherCondition.SNOW_RAIN_AND_SNOW : WeatherCondition.SNOW_SNOW;
            // Only precipitation 4 reaches this default, and the kind digit is ignored. Cloudiness
            // 0-2 gives scattered thunderstorms, so "n242" is scattered and "d440" is a
            // thunderstorm.
            default:
                return clouds <= 2 ? WeatherCondition.THUNDERSTORM_SCATTERED_THUNDERSTORMS
                        : WeatherCondition.THUNDERSTORM_THUNDERSTORM;
        }
    }

    /**
     * A present-weather number (the WMO 00-99 table). Numbers that report no weather now (00-03,
     * 20-29) and text that is not such a number give UNAVAILABLE, so the symbol code decides.
     */
    static WeatherCondition conditionFromNumber(String number) {
        int ww;
        try {
            // Surrounding spaces are trimmed, so " 45 " reads as 45 and gives OTHER_FOG. Null or
            // non-numeric text throws here and is caught below.
            ww = Integer.parseInt(number.trim());
        } catch (Exception e) {
            return WeatherCondition.UNAVAILABLE;
        }
        if (ww < 0 || ww > 99 || ww <= 3 || (ww >= 20 && ww <= 29))
            return WeatherCondition.UNAVAILABLE;
        if (ww == 4)
            return WeatherCondition.OTHER_SMOKE;
        if (ww == 5)
            return WeatherCondition.OTHER_HAZE;
        // The checks run in ascending order, so each <= test sees only numbers above the previous
        // bound. Here 6-8 become dust.
        if (ww <= 8)
            return WeatherCondition.OTHER_DUST;
        if (ww == 9)
            return WeatherCondition.OTHER_SANDSTORM;
        if (ww == 10)
            return WeatherCondition.OTHER_MIST;
        if (ww <= 12)
            return WeatherCondition.OTHER_FOG;
        if (ww == 13)
            return WeatherCondition.THUNDERSTORM_CHANCE_OF_THUNDERSTORM;
        if (ww <= 16)
            return WeatherCondition.RAIN_CHANCE_OF_RAIN;
        if (ww == 17)
            return WeatherCondition.THUNDERSTORM_THUNDERSTORM;
        if (ww == 18)
            return WeatherCondition.STORM_STORM;
        if (ww == 19)
            return WeatherCondition.EXTREME_TORNADO;
        // 20-29 returned earlier, so this branch covers 30-35 only.
        if (ww <= 35)
            return WeatherCondition.OTHER_SANDSTORM;
        if (ww <= 39)
            return WeatherCondition.SNOW_SNOW;
        if (ww <= 49)
            return WeatherCondition.OTHER_FOG;
        if (ww <= 55)
            return WeatherCondition.RAIN_DRIZZLE;
        if (ww <= 57)
            return WeatherCondition.SNOW_FREEZING_DRIZZLE;
        if (ww <= 61)
            return WeatherCondition.RAIN_LIGHT_RAIN;
        if (ww <= 65)
            return WeatherCondition.RAIN_RAIN;
        if (ww <= 67)
            return WeatherCondition.ICE_ICY;
        if (ww <= 69)
            return WeatherCondition.SNOW_RAIN_AND_SNOW;
        if (ww <= 71)
            return WeatherCondition.SNOW_LIGHT_SNOW;
        if (ww <= 73)
            return WeatherCondition.SNOW_SNOW;
        if (ww <= 75)
            return WeatherCondition.SNOW_HEAVY_SNOW;
        // 76-78 map to light snow.
        if (ww <= 78)
            return WeatherCondition.SNOW_LIGHT_SNOW;
        if (ww == 79)
            return WeatherCondition.ICE_SLEET;
        if (ww == 80)
            return WeatherCondition.RAIN_SCATTERED_SHOWERS;
        if (ww == 81)
            return WeatherCondition.RAIN_SHOWERS;
        if (ww == 82)
            return WeatherCondition.RAIN_HEAVY_SHOWERS;
        if (ww <= 84)
            return WeatherCondition.SNOW_RAIN_AND_SNOW;
        if (ww <= 86)
            return WeatherCondition.SNOW_SNOW_SHOWERS;
        // 87-90 are hail, and 91-94 are scattered thunderstorms on the next check.
        if (ww <= 90)
            return WeatherCondition.ICE_HAIL;
        if (ww <= 94)
            return WeatherCondition.THUNDERSTORM_SCATTERED_THUNDERSTORMS;
        // Only 95-99 reach this line, since anything above 99 returned at the range check.
        return WeatherCondition.THUNDERSTORM_THUNDERSTORM;
    }
}
