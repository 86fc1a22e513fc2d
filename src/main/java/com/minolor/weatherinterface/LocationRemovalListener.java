/*
 * Callback told the list index of a location the user removed.
 */
package com.minolor.weatherinterface;

public interface LocationRemovalListener {
	void onLocationRemoved(int index);
}
