package com.minolor.apputilities;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the name text and the two icons of one settings list row.
 */
final class SettingsFileViewHolder 
{
	public TextView nameView;
    public ImageView deleteIcon, editIcon;
}
