/*
 * Immutable pair of a theme's display name and its integer id.
 */
package com.minolor.forecastweather.skinning.appicons;

public final class IconTheme {
	public final String name;
	public final int themeId;
	
	public IconTheme(String name, int themeId) {
		this.name = name;
		this.themeId = themeId;
	}
}
