package com.minolor.forecastweather.skinning.themes;

/**
 * One row of the widget theme list: a skin_NN array of a skin package, kept as read so a pick can
 * build its ThemeData.
 */
public class ThemeItem {

	public int themeId;
	public String packageName;
	public String title;
	public int version;
	public String type;
	public String previewResource;
	public String skinEntry3;
	public int skinInt4;
	public int skinColor7;
	public int skinInvertedColor7;
	public int skinColor8;
	public int skinColor9;
	public int skinColor10;
	public int skinColor11;
	public int skinColor12;
	public int skinColor13;
	public int skinColor5;
	public int skinColor14;
	public int skinColor15;
	public int skinColor16;
	public String skinEntry17;

	public ThemeItem(int themeId, String packageName, String title, int version, String type, String previewResource, String skinEntry3,
			int skinInt4, int skinColor7, int skinInvertedColor7, int skinColor8, int skinColor9, int skinColor10, int skinColor11,
			int skinColor12, int skinColor13, int skinColor5, int skinColor14, int skinColor15, int skinColor16, String skinEntry17) {
		this.themeId = themeId;
		this.packageName = packageName;
		this.title = title;
		this.version = version;
		this.type = type;
		this.previewResource = previewResource;
		this.skinEntry3 = skinEntry3;
		this.skinInt4 = skinInt4;
		this.skinColor7 = skinColor7;
		this.skinInvertedColor7 = skinInvertedColor7;
		this.skinColor8 = skinColor8;
		this.skinColor9 = skinColor9;
		this.skinColor10 = skinColor10;
		this.skinColor11 = skinColor11;
		this.skinColor12 = skinColor12;
		this.skinColor13 = skinColor13;
		this.skinColor5 = skinColor5;
		this.skinColor14 = skinColor14;
		this.skinColor15 = skinColor15;
		this.skinColor16 = skinColor16;
		this.skinEntry17 = skinEntry17;
	}
}
