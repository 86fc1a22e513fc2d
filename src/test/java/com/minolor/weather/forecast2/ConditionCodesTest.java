/*
 * Checks how ConditionCodes turns two kinds of code into WeatherCondition values. A symbol code is
 * one letter followed by three digits, and the letter picks the day or night form of the same sky:
 * d000 is sunny and n000 is clear. Empty text, a leading letter other than d or n, a fifth
 * character, or a digit the reader does not know all give UNAVAILABLE. Present-weather numbers
 * such as 2 and 25, and text that is not a number, also give UNAVAILABLE, while 45, 61, 75 and 95
 * each name a condition.
 */
package com.minolor.weather.forecast2;

import static org.junit.Assert.assertEquals;

import com.minolor.weather.WeatherCondition;

import org.junit.Test;

public class ConditionCodesTest {

    @Test
    public void symbolCodeReadsCloudsPrecipitationAndKind() {
        assertEquals(WeatherCondition.CLOUDS_SUNNY, ConditionCodes.conditionFromCode("d000"));
        assertEquals(WeatherCondition.CLOUDS_CLEAR, ConditionCodes.conditionFromCode("n000"));
        assertEquals(WeatherCondition.CLOUDS_OVERCAST, ConditionCodes.conditionFromCode("d400"));
        assertEquals(WeatherCondition.RAIN_LIGHT_RAIN, ConditionCodes.conditionFromCode("n210"));
        assertEquals(WeatherCondition.SNOW_SNOW_SHOWERS, ConditionCodes.conditionFromCode("d322"));
        assertEquals(WeatherCondition.THUNDERSTORM_THUNDERSTORM, ConditionCodes.conditionFromCode("d440"));
        assertEquals(WeatherCondition.THUNDERSTORM_SCATTERED_THUNDERSTORMS, ConditionCodes.conditionFromCode("n240"));
    }

    @Test
    public void malformedSymbolCodeIsUnavailable() {
        assertEquals(WeatherCondition.UNAVAILABLE, ConditionCodes.conditionFromCode(""));
        assertEquals(WeatherCondition.UNAVAILABLE, ConditionCodes.conditionFromCode("x400"));
        assertEquals(WeatherCondition.UNAVAILABLE, ConditionCodes.conditionFromCode("d4000"));
        assertEquals(WeatherCondition.UNAVAILABLE, ConditionCodes.conditionFromCode("d903"));
    }

    @Test
    public void presentWeatherNumberLeavesQuietWeatherToTheSymbol() {
        assertEquals(WeatherCondition.UNAVAILABLE, ConditionCodes.conditionFromNumber("2"));
        assertEquals(WeatherCondition.UNAVAILABLE, ConditionCodes.conditionFromNumber("25"));
        assertEquals(WeatherCondition.UNAVAILABLE, ConditionCodes.conditionFromNumber("n/a"));
        assertEquals(WeatherCondition.OTHER_FOG, ConditionCodes.conditionFromNumber("45"));
        assertEquals(WeatherCondition.RAIN_LIGHT_RAIN, ConditionCodes.conditionFromNumber("61"));
        assertEquals(WeatherCondition.SNOW_HEAVY_SNOW, ConditionCodes.conditionFromNumber("75"));
        assertEquals(WeatherCondition.THUNDERSTORM_THUNDERSTORM, ConditionCodes.conditionFromNumber("95"));
    }
}
