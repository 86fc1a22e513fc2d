package com.minolor.forecastweather.skinning.themes;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row views cached as the row's tag so recycled rows skip findViewById.
 */
final class ThemeViewHolder
{
    public TextView descriptionView;
    public ImageView previewImage;
    /** The row this view shows now; a bind posted for another row is dropped. */
    public int position;
}
