package com.minolor.forecastweather.skinning.themes;

import android.content.Context;
import android.graphics.Color;

import com.minolor.forecastweather.R;

import java.io.Serializable;

/**
 * The widget theme in use: built from a skin_NN array or by the custom theme editor, kept in
 * AppState.theme and saved serialized under "theme_data_031".
 */
public class ThemeData implements Serializable {

	/**
	 * Saved themes are Java-serialized, so a different value makes themes saved earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 31L;

	// 999 = custom theme (background in back.tim), below 100 = background bundled with the app,
	// anything else = background in the skins folder.
	public int skinId = 1;
	// 1 = time on the left ("Trans 01"), 2 = time on the right ("Trans 02").
	public int style = 1;
	// App icon set, the offset added to the icon drawable ids (0..6).
	public int iconSet = 0;

	public String packageName = "com.minolor.forecastweather";
	public String previewResource = "";
	public String skinName = "";
	public String fontName = "";
	public int fontSize = 56;
	// The custom theme editor's 14 '^'-separated options, null for a skin.
	public String customOptions = null;

	public int timeColor = Color.WHITE;
	public int minuteColor = Color.WHITE;
	public int timeStrokeColor = Color.BLACK;
	public int timeStrokeWidth = 4;
	public int amPmColor = Color.WHITE;
	public int dateColor = Color.WHITE;
	public int weekNumberColor = Color.WHITE;
	public int locationColor = Color.WHITE;
	public int nextAlarmColor = Color.WHITE;
	public int nextEventColor = Color.WHITE;
	public int temperatureColor = Color.WHITE;
	public int weatherConditionColor = Color.WHITE;
	public int hiLoColor = Color.WHITE;
	public int feelsLikeColor = Color.WHITE;
	public int humidityColor = Color.WHITE;
	public int windSpeedColor = Color.WHITE;
	public int baroPressureColor = Color.WHITE;
	public int dewPointColor = Color.WHITE;
	public int chanceOfRainColor = Color.WHITE;
	public int systemInfoColor = Color.WHITE;
	public int batteryLevelColor = Color.WHITE;

	public ThemeData() {
	}

	/**
	 * From a skin_NN array: id, version of item [1], package, [2] preview drawable, [3] skin name,
	 * [4] font size, the colours [7], [7] inverted, [8]..[13], [5], [14]..[16], and [17] font file.
	 */
	public ThemeData(int skinId, int style, String packageName, String previewResource, String skinName, int fontSize,
			int color7, int invertedColor7, int color8, int color9, int color10, int color11, int color12, int color13,
			int color5, int color14, int color15, int color16, String fontName) {
		// The parameters follow the array items, not the field order. One array colour can cover
		// several fields.
		this.skinId = skinId;
		this.style = style;
		this.packageName = packageName;
		this.previewResource = previewResource;
		this.skinName = skinName;
		this.fontSize = fontSize;
		this.fontName = fontName;

		// Item [7] colours the hour, the minutes and AM/PM alike.
		timeColor = color7;
		minuteColor = color7;
		amPmColor = color7;
		// The outline gets the inverted time colour, so it contrasts with the fill.
		timeStrokeColor = invertedColor7;
		dateColor = color8;
		weekNumberColor = color9;
		locationColor = color10;
		nextAlarmColor = color11;
		nextEventColor = color12;
		temperatureColor = color13;
		// Item [5] is shared by system info and battery level.
		systemInfoColor = color5;
		batteryLevelColor = color5;
		weatherConditionColor = color14;
		hiLoColor = color15;
		feelsLikeColor = color16;
		// Item [16] covers all six weather detail colours.
		humidityColor = color16;
		windSpeedColor = color16;
		baroPressureColor = color16;
		dewPointColor = color16;
		chanceOfRainColor = color16;
	}

	/**
	 * The bundled background of a skin below 100: drawable "<skinName>_back" of this app, or the
	 * transparent panel when there is none.
	 */
	public int getBackgroundRes(Context context) {
		int resId = 0;
		if (skinName != null && skinName.length() > 0) {
			// getIdentifier returns 0 when there is no such drawable. That case, like a null or
			// empty skinName, falls back to the transparent panel.
			resId = context.getResources().getIdentifier(skinName + "_back", "drawable", context.getPackageName());
		}
		return resId != 0 ? resId : R.drawable.trans;
	}

	// The custom editor's two-typeface style (regular hour, thin minutes), saved as "font99".
	public boolean isRobotoThin() {
		// Calling equals on the literal also handles a null fontName.
		return "font99".equals(fontName);
	}

	// The custom theme's font is set in the custom theme editor, not in the settings.
	public boolean isFontLocked() {
		// Only id 999 locks the font; every skin leaves it to the settings.
		return skinId == 999;
	}
}
