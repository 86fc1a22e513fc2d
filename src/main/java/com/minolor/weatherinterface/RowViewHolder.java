/*
 * Caches one location row's name text and its remove and edit icons.
 */
package com.minolor.weatherinterface;

import android.widget.ImageView;
import android.widget.TextView;

final class RowViewHolder {
	public TextView locationText;

	public ImageView removeButton, editButton;
}
