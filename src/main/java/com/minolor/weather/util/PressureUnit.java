package com.minolor.weather.util;

/**
 * Pressure unit type, names are self explaining
 */
public enum PressureUnit {
    /**
     * The int value follows the declared order and is never read outside the enum.
     */
    atm(0), bar(1), mbar(2), mmhg(3), inhg(4), pa(5), hpa(6), kpa(7), psi(8);

    private int value;

    private PressureUnit(int value) {
        this.value = value;
    }
}
