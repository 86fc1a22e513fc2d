package com.minolor.utilities;

/**
 * Small number helpers for the battery display.
 */
public final class NumberFormatter {
    private NumberFormatter() {
    }

    /** The percentage limited to 0..100. */
    public static int normalize(int percent) {
        // For example, -5 gives 0 and 120 gives 100.
        return Math.max(0, Math.min(100, percent));
    }

    /** At least two digits: 5 gives "05". */
    public static String formatTwoDigits(int value) {
        // Negatives are not padded: -5 gives "-5", and 123 stays "123".
        return value >= 0 && value < 10 ? "0" + value : String.valueOf(value);
    }
}
