/*
 * Sets the picker to the dialog's shared reset color when the reset button is clicked.
 */
package com.minolor.colorpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.app.ColorPickerIds;
import com.app.ColorPickerLayouts;

final class ResetColorClickListener implements View.OnClickListener  {
	final ColorPickerDialog parent;
	ResetColorClickListener(ColorPickerDialog colorDialog) {
		super();
		this.parent = colorDialog;
	}
	@Override
	public final void onClick(View v) {
		if(v.getId() == ColorPickerIds.resetButton) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            View layout = inflater.inflate(ColorPickerLayouts.colorPickerDialog, null);            
            ImageButton resetButton = (ImageButton) layout.findViewById(ColorPickerIds.resetButton);    
			if(resetButton != null) {
				// resetColor is read at click time, so the latest setResetColor value applies; the
				// inflated layout serves only as a check that the button exists.
				parent.colorPickerView.setColor(ColorPickerDialog.resetColor);
			}
		}
	}
}
