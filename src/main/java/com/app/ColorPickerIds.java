/*
 * Copies eight R.id values into public constants so code in this package can name the picker's
 * views, its hex entry field and its buttons without importing the app's generated R class.
 */
package com.app;

import com.minolor.forecastweather.R;

/**
 * View ids of the colour picker dialog layouts.
 */
public final class ColorPickerIds {
	public static final int colorPickerView = R.id.colorPickerView;
	public static final int colorPanelView = R.id.colorPanelView;
	public static final int oldColorButton = R.id.oldColorButton;
	public static final int resetButton = R.id.resetButton;
	public static final int hexButton = R.id.hexButton;
	public static final int hexEditText = R.id.hexEditText;
	public static final int hexApplyButton = R.id.hexApplyButton;
	public static final int hexCancelButton = R.id.hexCancelButton;
}
