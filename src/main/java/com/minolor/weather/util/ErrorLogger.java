/*
 * Prints exceptions to standard error and, in debug mode, also sends their text and stack trace to
 * AppInterface.log; also tests strings for null or empty.
 */
package com.minolor.weather.util;

import java.util.Arrays;

public final class ErrorLogger {
    public static void logException(Exception e) {
        e.printStackTrace();
        if (AppRegistry.getAppInterface().isDebugMode()) {
            AppRegistry.getAppInterface().log(e.toString());
            AppRegistry.getAppInterface().log(Arrays.toString(e.getStackTrace()));
        }
    }

    public static boolean isEmptyString(String s) {
        return s == null || s.length() == 0;
    }
}
