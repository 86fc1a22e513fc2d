/*
 * Maps unit codes stored in settings to display labels and to the unit enums. Each label lookup
 * searches a values string array from the app resources for the code and returns the label at the
 * same index of the paired labels array, so both arrays must keep the same length and order; an
 * unknown code falls back to the first label. The parse methods compare the code against fixed
 * strings and fall back to a default unit.
 */
package com.minolor.weather.util;

import com.minolor.weather.WeatherResourceIds;

public final class UnitLookup {
    public static String getTemperatureLabel(String code) {
        // The values array is fetched from resources again on every loop test and comparison; a
        // null code matches nothing and ends at the first label.
        for (int i = 0; i < AppRegistry.getAppInterface().getContext().getResources().getStringArray(WeatherResourceIds.TEMPERATURE_UNITS_VALUES).length; i++) {
            if (AppRegistry.getAppInterface().getContext().getResources().getStringArray(WeatherResourceIds.TEMPERATURE_UNITS_VALUES)[i].equals(code)) {
                return AppRegistry.getAppInterface().getContext().getResources().getStringArray(WeatherResourceIds.TEMPERATURE_UNITS_LABELS)[i];
            }
        }
        // An empty values array also ends here, reading the first label.
        return AppRegistry.getAppInterface().getContext().getResources().getStringArray(WeatherResourceIds.TEMPERATURE_UNITS_LABELS)[0];
    }

    public static boolean isCelsius() {
        // Only "f", in any case, counts as Fahrenheit; any other unit string counts as Celsius.
        return !AppRegistry.getAppInterface().getTemperatureUnit().toLowerCase().equals("f");
    }

    public static String getSpeedLabel(String code) {
        for (int i = 0; i < AppRegistry.getAppInterface().getContext().getResources().getStringArray(WeatherResourceIds.SPEED_UNITS_VALUES).length; i++) {
            if (AppRegistry.getAppInterface().getContext().getResources().getStringArray(WeatherResourceIds.SPEED_UNITS_VALUES)[i].equals(code)) {
                return AppRegistry.getAppInterface().getContext().getResources().getStringArray(WeatherResourceIds.SPEED_UNITS_LABELS)[i];
            }
        }
        return AppRegistry.getAppInterface().getContext().getResources().getStringArray(WeatherResourceIds.SPEED_UNITS_LABELS)[0];
    }

    public static String getDistanceLabel(String code) {
        for (int i = 0; i < AppRegistry.getAppInterface().getContext().getResources().getStringArray(WeatherResourceIds.DISTANCE_UNITS_VALUES).length; i++) {
            if (AppRegistry.getAppInterface().getContext().getResources().getStringArray(WeatherResourceIds.DISTANCE_UNITS_VALUES)[i].equals(code)) {
                return AppRegistry.getAppInterface().getContext().getResources().getStringArray(WeatherResourceIds.DISTANCE_UNITS_LABELS)[i];
            }
        }
        return AppRegistry.getAppInterface().getContext().getResources().getStringArray(WeatherResourceIds.DISTANCE_UNITS_LABELS)[0];
    }

    public static String getPressureLabel(String code) {
        for (int i = 0; i < AppRegistry.getAppInterface().getContext().getResources().getStringArray(WeatherResourceIds.PRESSURE_UNITS_VALUES).length; i++) {
            if (AppRegistry.getAppInterface().getContext().getResources().getStringArray(WeatherResourceIds.PRESSURE_UNITS_VALUES)[i].equals(code)) {
                return AppRegistry.getAppInterface().getContext().getResources().getStringArray(WeatherResourceIds.PRESSURE_UNITS_LABELS)[i];
            }
        }
        return AppRegistry.getAppInterface().getContext().getResources().getStringArray(WeatherResourceIds.PRESSURE_UNITS_LABELS)[0];
    }

    /**
     * A null code throws NullPointerException, as in the other parse methods.
     */
    public static PressureUnit parsePressureUnit(String code) {
        // Each step replaces the result only on an exact, case-sensitive match, so an unknown code
        // keeps the mbar default, e.g. "hPa" yields mbar.
        PressureUnit unit = PressureUnit.mbar;
        PressureUnit pressureUnit = code.equals("atm") ? PressureUnit.atm : unit;
        PressureUnit pressureUnit2 = code.equals("bar") ? PressureUnit.bar : pressureUnit;
        PressureUnit pressureUnit3 = code.equals("mbar") ? PressureUnit.mbar : pressureUnit2;
        PressureUnit pressureUnit4 = code.equals("mmhg") ? PressureUnit.mmhg : pressureUnit3;
        PressureUnit pressureUnit5 = code.equals("inhg") ? PressureUnit.inhg : pressureUnit4;
        PressureUnit pressureUnit6 = code.equals("pa") ? PressureUnit.pa : pressureUnit5;
        pressureUnit5 = code.equals("hpa") ? PressureUnit.hpa : pressureUnit6;
        pressureUnit5 = code.equals("kpa") ? PressureUnit.kpa : pressureUnit5;
        return code.equals("psi") ? PressureUnit.psi : pressureUnit5;
    }

    public static SpeedUnit parseSpeedUnit(String code) {
        // Matching is exact; "bft" maps to beaufort, "kts" to knots and any other code to mph.
        SpeedUnit unit = SpeedUnit.mph;
        if (code.equals("mps")) {
            return SpeedUnit.mps;
        }
        if (code.equals("kmph")) {
            return SpeedUnit.kmph;
        }
        if (code.equals("mph")) {
            return SpeedUnit.mph;
        }
        if (code.equals("bft")) {
            return SpeedUnit.beaufort;
        }
        return code.equals("kts") ? SpeedUnit.knots : unit;
    }

    public static DistanceUnit parseDistanceUnit(String code) {
        // An unknown code gives miles.
        DistanceUnit unit = DistanceUnit.mi;
        if (code.equals("mi")) {
            return DistanceUnit.mi;
        }
        if (code.equals("km")) {
            return DistanceUnit.km;
        }
        return code.equals("m") ? DistanceUnit.m : unit;
    }

    public static PrecipUnit parsePrecipUnit(String code) {
        // Only "mi", ignoring case, selects inches; every other code, "in" included, gives
        // millimetres.
        if (code.toLowerCase().equals("mi")) {
            return PrecipUnit.in;
        }
        return PrecipUnit.mm;
    }

}
