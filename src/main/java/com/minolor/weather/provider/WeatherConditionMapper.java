/*
 * Translates a condition code, given as a decimal string, into a WeatherCondition through a fixed
 * switch over 0 to 47. Codes that fail to parse or fall outside that range give UNAVAILABLE, as do
 * 23 and 44 inside it.
 */
package com.minolor.weather.provider;

import com.minolor.weather.WeatherCondition;

public final class WeatherConditionMapper {
    /**
     * Integer.parseInt does not trim, so " 5" or an empty string reaches the catch and gives
     * UNAVAILABLE, and null throws the same exception. A leading sign is accepted: "+5" maps like
     * "5", while "-1" parses and falls to the default.
     */
    public static WeatherCondition fromCode(final String code) {
        int value;
        try {
            value = Integer.parseInt(code);
        } catch (NumberFormatException ex) {
            return WeatherCondition.UNAVAILABLE;
        }
        // Several codes share a result, e.g. 3, 4, 38 and 47 all give THUNDERSTORM_THUNDERSTORM
        // and 15, 16, 42 and 43 give SNOW_HEAVY_SNOW, so a result cannot be mapped back to one
        // code.
        switch (value) {
            case 0:
                return WeatherCondition.EXTREME_TORNADO;
            case 1:
                return WeatherCondition.EXTREME_TROPICAL_STORM;
            case 2:
                return WeatherCondition.EXTREME_HURRICANE;
            case 3:
                return WeatherCondition.THUNDERSTORM_THUNDERSTORM;
            case 4:
                return WeatherCondition.THUNDERSTORM_THUNDERSTORM;
            case 5:
                return WeatherCondition.SNOW_RAIN_AND_SNOW;
            case 6:
                return WeatherCondition.ICE_SLEET;
            case 7:
                return WeatherCondition.SNOW_RAIN_AND_SNOW;
            case 8:
                return WeatherCondition.SNOW_FREEZING_DRIZZLE;
            case 9:
                return WeatherCondition.RAIN_DRIZZLE;
            case 10:
                return WeatherCondition.SNOW_FREEZING_DRIZZLE;
            case 11:
                return WeatherCondition.RAIN_SHOWERS;
            case 12:
                return WeatherCondition.RAIN_RAIN;
            case 13:
                return WeatherCondition.SNOW_LIGHT_SNOW;
            case 14:
                return WeatherCondition.SNOW_SNOW_SHOWERS;
            case 15:
                return WeatherCondition.SNOW_HEAVY_SNOW;
            case 16:
                return WeatherCondition.SNOW_HEAVY_SNOW;
            case 17:
                return WeatherCondition.ICE_HAIL;
            case 18:
                return WeatherCondition.ICE_SLEET;
            case 19:
                return WeatherCondition.OTHER_SANDSTORM;
            case 20:
                return WeatherCondition.OTHER_FOG;
            case 21:
                return WeatherCondition.OTHER_HAZE;
            case 22:
                return WeatherCondition.OTHER_SMOKE;
            // 23 lies inside the range yet has no condition and is reported as unavailable.
            case 23:
                return WeatherCondition.UNAVAILABLE;
            case 24:
                return WeatherCondition.OTHER_WINDY;
            case 25:
                return WeatherCondition.ICE_ICY;
            case 26:
                return WeatherCondition.CLOUDS_CLOUDY;
            case 27:
                return WeatherCondition.CLOUDS_MOSTLY_CLOUDY;
            case 28:
                return WeatherCondition.CLOUDS_MOSTLY_CLOUDY;
            case 29:
                return WeatherCondition.CLOUDS_PARTLY_CLOUDY;
            case 30:
                return WeatherCondition.CLOUDS_PARTLY_CLOUDY;
            case 31:
                return WeatherCondition.CLOUDS_CLEAR;
            case 32:
                return WeatherCondition.CLOUDS_SUNNY;
            case 33:
                return WeatherCondition.CLOUDS_PARTLY_CLOUDY;
            case 34:
                return WeatherCondition.CLOUDS_FAIR;
            case 35:
                return WeatherCondition.ICE_HAIL;
            case 36:
                return WeatherCondition.EXTREME_HOT;
            case 37:
                return WeatherCondition.THUNDERSTORM_SCATTERED_THUNDERSTORMS;
            case 38:
                return WeatherCondition.THUNDERSTORM_THUNDERSTORM;
            case 39:
                return WeatherCondition.RAIN_SCATTERED_SHOWERS;
            case 40:
                return WeatherCondition.RAIN_HEAVY_SHOWERS;
            case 41:
                return WeatherCondition.SNOW_SNOW_SHOWERS;
            case 42:
                return WeatherCondition.SNOW_HEAVY_SNOW;
            case 43:
                return WeatherCondition.SNOW_HEAVY_SNOW;
            // 44 likewise yields UNAVAILABLE rather than a condition.
            case 44:
                return WeatherCondition.UNAVAILABLE;
            case 45:
                return WeatherCondition.RAIN_SCATTERED_SHOWERS;
            case 46:
                return WeatherCondition.SNOW_SNOW_SHOWERS;
            case 47:
                return WeatherCondition.THUNDERSTORM_THUNDERSTORM;
            // Any value below 0 or above 47, e.g. 48, ends here.
            default:
                return WeatherCondition.UNAVAILABLE;
        }
    }
}
