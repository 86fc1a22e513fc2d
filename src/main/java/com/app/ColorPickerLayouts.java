package com.app;

import com.minolor.forecastweather.R;

/**
 * Layouts of the colour picker dialog and of its hex entry dialog.
 */
public final class ColorPickerLayouts {
	public static final int colorPickerDialog = R.layout.color_picker_dialog;
	public static final int hexDialog = R.layout.color_picker_hex_dialog;
}
