package com.minolor.weather;

/**
 * Weather services the app can load from (setting "weatherServer").
 */
public enum WeatherProvider {
	/**
	 * YR and FORECA share the geocoder search but each has its own weather loader.
	 */
	OWM, WUN, YR, FORECA
}
