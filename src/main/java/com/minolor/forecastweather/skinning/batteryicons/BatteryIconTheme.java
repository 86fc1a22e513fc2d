/*
 * Immutable pair of a display name and a numeric theme id; the adapter shows the name and picks
 * row drawables from the id.
 */
package com.minolor.forecastweather.skinning.batteryicons;

public final class BatteryIconTheme {
	
	public final String name;
	public final int themeId;
	
	public BatteryIconTheme(String name, int themeId){
		this.name = name;
		this.themeId = themeId;
	}
}
