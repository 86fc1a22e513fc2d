/*
 * Opens a new hex-entry dialog on each click, fills it with the picker's current color, and hands
 * the dialog to the apply and cancel listeners.
 */
package com.minolor.colorpicker;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.app.ColorPickerIds;
import com.app.ColorPickerLayouts;

final class SetHexClickListener implements View.OnClickListener  {
	final ColorPickerDialog picker;
	SetHexClickListener(ColorPickerDialog pickerDialog) {
		super();
		this.picker = pickerDialog;
	}
	@Override
	public final void onClick(View v) {
		final Dialog hexDialog = new Dialog(picker.context);
        hexDialog.setContentView(ColorPickerLayouts.hexDialog);
        
        try {
        	EditText hexEditText = ((EditText)hexDialog.findViewById(ColorPickerIds.hexEditText));
            if(hexEditText != null) {
            	// Masking keeps the low 24 bits and %06X pads to six uppercase digits, so
            	// 0xFF0A0B0C becomes "0A0B0C" and the alpha byte is dropped.
            	hexEditText.setText(String.format("%06X", (0xFFFFFF & picker.colorPickerView.getColor())));
            }
        } catch (Exception ex) {
        	// A failed prefill is only printed; the dialog still opens.
        	ex.printStackTrace();
        }
        
        hexDialog.setTitle("Set color");
        Button hexApplyButton = ((Button)hexDialog.findViewById(ColorPickerIds.hexApplyButton));
        Button hexCancelButton = ((Button)hexDialog.findViewById(ColorPickerIds.hexCancelButton));
        
        hexApplyButton.setOnClickListener(new HexApplyClickListener(this, hexDialog));
        hexCancelButton.setOnClickListener(new HexCancelClickListener(this, hexDialog));
        
        hexDialog.show();
	}
}
