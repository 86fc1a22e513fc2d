package com.minolor.colorpicker.views;

/**
 * Told each time the colour of a {@link ColorPickerView} changes.
 */
public interface OnColorChangedListener {
	void onColorChanged(int color);
}
