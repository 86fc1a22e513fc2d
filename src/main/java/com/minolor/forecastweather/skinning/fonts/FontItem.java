/*
 * Holds a font's asset file name, empty for the system font, and the label shown for it.
 */
package com.minolor.forecastweather.skinning.fonts;

public final class FontItem {
	public String name = "";
	public String label = "";
	
	public FontItem(String name, String label) {
		this.name = name;
		this.label = label;
	}
}
