/*
 * Receives the offset string that a background timezone lookup parsed.
 */
package com.minolor.weather.geo;

public abstract class TimezoneCallback {
	public abstract void    onTimezone    (String timezoneString);
}
