/*
 * Closes the hex dialog and leaves the picker's color as it was.
 */
package com.minolor.colorpicker;

import android.app.Dialog;
import android.view.View;

final class HexCancelClickListener implements View.OnClickListener {
	final SetHexClickListener parent;
	final Dialog dialog;
	HexCancelClickListener(SetHexClickListener parent, Dialog hexDialog) {
		this.parent = parent;
		this.dialog = hexDialog;
	}
	@Override
	public final void onClick(View v) {
		this.dialog.dismiss();
	}
}
