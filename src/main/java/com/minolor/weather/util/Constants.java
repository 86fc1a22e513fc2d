/*
 * A final class with no members.
 */
package com.minolor.weather.util;

public final class Constants {
}
