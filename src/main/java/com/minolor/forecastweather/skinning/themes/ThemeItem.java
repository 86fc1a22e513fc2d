/*
 * Plain holder of one theme row. The constructor copies each of its twenty-one arguments into the
 * public field of the same name, with no checks, defaults or derived values, so any caller can
 * change an item afterwards.
 */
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
	public String skinName;
	public int fontSize;
	public int timeColor;
	public int timeStrokeColor;
	public int dateColor;
	public int weekNumberColor;
	public int locationColor;
	public int nextAlarmColor;
	public int nextEventColor;
	public int temperatureColor;
	public int systemInfoColor;
	public int weatherConditionColor;
	public int hiLoColor;
	/**
	 * One colour serves all weather detail texts, where ThemeData keeps a separate field for each
	 * detail.
	 */
	public int weatherDetailsColor;
	public String fontName;

	/**
	 * The parameters follow the field order, and most are plain ints. A caller that swaps two
	 * colour arguments still compiles but stores the wrong colours.
	 */
	public ThemeItem(int themeId, String packageName, String title, int version, String type, String previewResource, String skinName,
			int fontSize, int timeColor, int timeStrokeColor, int dateColor, int weekNumberColor, int locationColor, int nextAlarmColor,
			int nextEventColor, int temperatureColor, int systemInfoColor, int weatherConditionColor, int hiLoColor, int weatherDetailsColor, String fontName) {
		this.themeId = themeId;
		this.packageName = packageName;
		this.title = title;
		this.version = version;
		this.type = type;
		this.previewResource = previewResource;
		this.skinName = skinName;
		this.fontSize = fontSize;
		this.timeColor = timeColor;
		this.timeStrokeColor = timeStrokeColor;
		this.dateColor = dateColor;
		this.weekNumberColor = weekNumberColor;
		this.locationColor = locationColor;
		this.nextAlarmColor = nextAlarmColor;
		this.nextEventColor = nextEventColor;
		this.temperatureColor = temperatureColor;
		this.systemInfoColor = systemInfoColor;
		this.weatherConditionColor = weatherConditionColor;
		this.hiLoColor = hiLoColor;
		this.weatherDetailsColor = weatherDetailsColor;
		this.fontName = fontName;
	}
}
