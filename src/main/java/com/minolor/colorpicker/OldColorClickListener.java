/*
 * Puts the picker back to the initial color captured when the dialog was built.
 */
package com.minolor.colorpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.app.ColorPickerIds;
import com.app.ColorPickerLayouts;

final class OldColorClickListener implements View.OnClickListener  {
	final ColorPickerDialog parent;
	final int color;
	OldColorClickListener(ColorPickerDialog colorDialog, int initialColor) {
		super();
		this.parent = colorDialog;
		this.color = initialColor;
	}
	@Override
	public final void onClick(View v) {
		// A fresh copy of the dialog layout is inflated only to check that it contains the
		// old-color button; the color applied comes from the constructor, not from the button's
		// background.
		if(v.getId() == ColorPickerIds.oldColorButton) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            View layout = inflater.inflate(ColorPickerLayouts.colorPickerDialog, null);            
            ImageButton oldColorButton = (ImageButton) layout.findViewById(ColorPickerIds.oldColorButton);    
			if(oldColorButton != null) {
				parent.colorPickerView.setColor(color);
			}
		}
	}
}
