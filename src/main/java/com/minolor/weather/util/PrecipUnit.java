package com.minolor.weather.util;

/**
 * Precipitation unit type, names are self explaining
 */
public enum PrecipUnit {
    /**
     * The int value is private and unused by the code shown.
     */
    mm(0), in(1);

    private int value;

    private PrecipUnit(int value) {
        this.value = value;
    }
}
