/*
 * Keeps one process-wide, mutable selection index in a static field, starting at 0.
 */
package com.minolor.weatherinterface;

public final class ForecastSelection {
	public static int index = 0;
}
