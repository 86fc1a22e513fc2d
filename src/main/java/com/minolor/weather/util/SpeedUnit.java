package com.minolor.weather.util;

/**
 * Speed unit type, names are self explaining
 */
public enum SpeedUnit {
    /**
     * The int value follows the declared order and is never read outside the enum.
     */
    mps(0), kmph(1), mph(2), beaufort(3), knots(4);

    private int value;

    private SpeedUnit(int value) {
        this.value = value;
    }
}
