/*
 * Applies the hex text typed into the hex dialog to the owning picker, or shows a toast when the
 * text does not parse.
 */
package com.minolor.colorpicker;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.app.ColorPickerIds;

final class HexApplyClickListener implements View.OnClickListener {
	final SetHexClickListener parent;
	final Dialog dialog;
	HexApplyClickListener(SetHexClickListener parent, Dialog hexDialog) {
		this.parent = parent;
		this.dialog = hexDialog;
	}
	@Override
	public final void onClick(View v) {
		EditText hexEditTextField = ((EditText)dialog.findViewById(ColorPickerIds.hexEditText));
		String hexValue = hexEditTextField.getText().toString().toUpperCase();
		try {
			int newColor;
			// For "FF8800" the picker gets 0xFFFF8800. Empty text, non-hex characters or values
			// beyond int range such as "FFFFFFFF" throw and lead to the toast, and the dialog is
			// dismissed in both cases.
			newColor = Integer.parseInt(hexValue,16);
			parent.picker.colorPickerView.setColor(newColor | (255 << 24));
			parent.picker.colorPanelView.setColor(newColor + (255 << 24));
		} catch (Exception ex) {
			Toast.makeText(parent.picker.context, "Invalid color Hex value.", Toast.LENGTH_SHORT).show();
		}
		this.dialog.dismiss();
	}
}
