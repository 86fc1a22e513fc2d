/*
 * Checks WeatherUtilities' helpers on small models built by hand: the hour lookup in a day's
 * hourly list, pressure trend, wind text and Beaufort level, wind chill, dew point, temperature
 * units, precipitation chance filled in from amounts, and compass names. The hours builder gives
 * each test a DayForecast whose entries carry only an hour of day, and the tests then set the
 * fields under test.
 */
package com.minolor.weather;

import static org.junit.Assert.assertEquals;

import com.minolor.weather.model.CurrentConditions;
import com.minolor.weather.model.DailyForecast;
import com.minolor.weather.model.DayForecast;
import com.minolor.weather.model.HourlyForecast;
import com.minolor.weather.model.WeatherData;
import com.minolor.weather.util.SpeedUnit;

import org.junit.Test;

public class WeatherUtilitiesTest {

    /**
     * Adds one HourlyForecast per argument in the given order, so a list that runs past midnight,
     * such as 23, 0, 1, stays as written.
     */
    private static DayForecast hours(int... hourOfDay) {
        DayForecast day = new DayForecast();
        for (int h : hourOfDay) {
            HourlyForecast hour = new HourlyForecast();
            hour.hourOfDay = h;
            day.hours.add(hour);
        }
        return day;
    }

    /**
     * The index is the last entry whose hour has been reached, reading the list in order. Hour 16
     * in the hourly list is entry 2, and hour 2 is entry 12 after the wrap. In the three-hourly
     * list, hour 1 falls in the entry that starts at 0, which is entry 1.
     */
    @Test
    public void hourIndexIsTheEntryNowFallsIn() {
        DayForecast hourly = hours(14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 0, 1, 2, 3);
        assertEquals(2, WeatherUtilities.findHourIndex(hourly, 16));
        assertEquals("hours after midnight belong to the next day", 12, WeatherUtilities.findHourIndex(hourly, 2));
        assertEquals("an hour just before the first entry starts at it", 0, WeatherUtilities.findHourIndex(hourly, 13));

        DayForecast threeHourly = hours(21, 0, 3, 6);
        assertEquals(1, WeatherUtilities.findHourIndex(threeHourly, 1));
        assertEquals(0, WeatherUtilities.findHourIndex(threeHourly, 22));
        assertEquals("past the last entry stays at the last", 3, WeatherUtilities.findHourIndex(threeHourly, 11));
    }

    /**
     * Each hour is compared with the entry three places later. At hour 10 pressure goes from 1013
     * to 1016, a rise of 3, giving 1. At 11 it goes from 1013.4 to 1010, giving -1. Once entry 4
     * becomes 1013.5 the change is 0.1 and counts as steady.
     */
    @Test
    public void pressureTrendComparesWithThreeEntriesLater() {
        WeatherData weather = new WeatherData();
        DayForecast day = hours(10, 11, 12, 13, 14);
        String[] pressures = { "1013", "1013.4", "1014", "1016", "1010" };
        for (int i = 0; i < pressures.length; i++)
            day.getHour(i).pressure = pressures[i];
        weather.getDays().add(day);

        assertEquals(1, WeatherUtilities.getPressureTrend(weather, 10));
        assertEquals(-1, WeatherUtilities.getPressureTrend(weather, 11));
        assertEquals("nothing later is steady", 0, WeatherUtilities.getPressureTrend(weather, 14));
        day.getHour(4).pressure = "1013.5";
        assertEquals("within 1 hPa is steady", 0, WeatherUtilities.getPressureTrend(weather, 11));
        assertEquals(0, WeatherUtilities.getPressureTrend(new WeatherData(), 10));
    }

    /**
     * Speeds are read as km/h. 18 becomes 11 mph because 18 / 1.609 is about 11.2, and 12 with no
     * unit becomes 3 m/s because 12 / 3.6 is about 3.3. Text that is not a number, such as calm,
     * comes back as given.
     */
    @Test
    public void windTextIsConvertedFromKmh() {
        assertEquals("11 mph NW", WeatherUtilities.formatWind("18 kmph NW", SpeedUnit.mph, true));
        assertEquals("11 mph", WeatherUtilities.formatWind("18 kmph NW", SpeedUnit.mph, false));
        assertEquals("a numeric rest is the gust", "20-30 km/h", WeatherUtilities.formatWind("20 kmph 30", SpeedUnit.kmph, true));
        assertEquals("a missing gust", "11 mph", WeatherUtilities.formatWind("18 kmph null", SpeedUnit.mph, true));
        assertEquals("3 m/s", WeatherUtilities.formatWind("12", SpeedUnit.mps, false));
        assertEquals("6 Bft", WeatherUtilities.formatWind("40 kmph", SpeedUnit.beaufort, true));
        assertEquals("calm", WeatherUtilities.formatWind("calm", SpeedUnit.mph, true));
    }

    /**
     * 5 km/h is level 1 and 130 km/h reaches the top level, 12. Empty text counts as level 0.
     */
    @Test
    public void beaufortLevelsFollowTheKmhLimits() {
        assertEquals(0, WeatherUtilities.getBeaufortScale("0.5"));
        assertEquals(1, WeatherUtilities.getBeaufortScale("5"));
        assertEquals(6, WeatherUtilities.getBeaufortScale("40"));
        assertEquals(12, WeatherUtilities.getBeaufortScale("130"));
        assertEquals(0, WeatherUtilities.getBeaufortScale(""));
    }

    /**
     * At -10 degrees and 30 km/h the result is -20, rounded to a whole degree. At 15 degrees, or
     * with only 3 km/h of wind, the temperature comes back unchanged.
     */
    @Test
    public void windChillOnlyWhenColdAndWindy() {
        assertEquals("-20", WeatherUtilities.computeWindChill(-10f, "30"));
        assertEquals("15", WeatherUtilities.computeWindChill(15f, "30"));
        assertEquals("-10", WeatherUtilities.computeWindChill(-10f, "3"));
        assertEquals("", WeatherUtilities.formatTemperatureString("n/a", "30"));
    }

    @Test
    public void dewPointFromTemperatureAndHumidity() {
        assertEquals("9", WeatherUtilities.computeDewPoint(20f, "50"));
        assertEquals("20", WeatherUtilities.computeDewPoint(20f, "100"));
        assertEquals("", WeatherUtilities.computeDewPoint(20f, ""));
    }

    /**
     * -1000 is the value NumberParsing gives for unreadable text. It passes through the conversion
     * unchanged and is shown as "--". The Celsius value -2.6 rounds to -3.
     */
    @Test
    public void temperaturesAreShownInTheChosenUnit() {
        assertEquals(68, WeatherUtilities.convertTemperature(20f, false));
        assertEquals(-3, WeatherUtilities.convertTemperature(-2.6f, true));
        assertEquals(-1000, WeatherUtilities.convertTemperature(-1000f, false));
        assertEquals("68\u00b0F", WeatherUtilities.formatTemperature(20f, false, true));
        assertEquals("--", WeatherUtilities.formatTemperature(-1000f, true, false));
        assertEquals("21\u00b0C", WeatherUtilities.formatTempWithUnit("20.6", true));
    }

    /**
     * Entries with no chance get one from their amount: 0 gives 0, 0.5 gives 40 and 3 gives 100,
     * while a given chance of 35 is kept. Today's daily entry takes 40 from its wettest hour even
     * though its own amount is 0.
     */
    @Test
    public void missingPrecipitationChanceComesFromTheAmount() {
        WeatherData weather = new WeatherData();
        weather.setCurrent(new CurrentConditions());
        DayForecast day = hours(9, 10);
        day.getHour(0).precipitationAmount = "0";
        day.getHour(1).precipitationAmount = "0.5";
        weather.getDays().add(day);
        DailyForecast today = new DailyForecast();
        today.precipitationAmount = "0";
        DailyForecast tomorrow = new DailyForecast();
        tomorrow.precipitationAmount = "3";
        DailyForecast given = new DailyForecast();
        given.precipitationChance = "35";
        weather.getDailyForecasts().add(today);
        weather.getDailyForecasts().add(tomorrow);
        weather.getDailyForecasts().add(given);

        WeatherUtilities.computePrecipChance(weather);

        assertEquals("0", day.getHour(0).precipitationChance);
        assertEquals("40", day.getHour(1).precipitationChance);
        assertEquals("today takes its wettest hour", "40", today.precipitationChance);
        assertEquals("100", tomorrow.precipitationChance);
        assertEquals("35", given.precipitationChance);
        assertEquals("0", weather.getCurrentConditions().precipitationChance);
    }

    @Test
    public void compassNameOfDegrees() {
        // 355 degrees lies past the last named sector and wraps round to N. Text that is not a
        // number gives an empty name.
        assertEquals("SW", WeatherUtilities.getWindDirectionName("225"));
        assertEquals("N", WeatherUtilities.getWindDirectionName("355"));
        assertEquals("", WeatherUtilities.getWindDirectionName("calm"));
    }
}
