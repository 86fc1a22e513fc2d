/*
 * Lets a host activity learn the index a resumed forecast fragment shows.
 */
package com.minolor.weather.forecast;

public interface OnLocationChangeListener {
	void onLocationChanged(int locationIndex);
}
