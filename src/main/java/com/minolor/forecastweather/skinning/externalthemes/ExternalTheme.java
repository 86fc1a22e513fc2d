/*
 * Mutable record of one theme package: texts, preview drawable id, download link and whether it is
 * installed.
 */
package com.minolor.forecastweather.skinning.externalthemes;

public final class ExternalTheme {

	public String packageName;
	public String title;
	public String summary;
	public int previewResId;
	public String downloadUrl;
	public boolean installed;
}
