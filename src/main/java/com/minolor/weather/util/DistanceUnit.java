package com.minolor.weather.util;

/**
 * Distance unit type, names are self explaining
 */
public enum DistanceUnit {
    /**
     * The int value follows the declared order and is never read outside the enum.
     */
    m(0), km(1), mi(2);

    private int value;

    private DistanceUnit(int value) {
        this.value = value;
    }
}
