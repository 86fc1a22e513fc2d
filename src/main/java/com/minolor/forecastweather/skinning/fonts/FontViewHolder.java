package com.minolor.forecastweather.skinning.fonts;

import android.widget.TextView;

/**
 * Cached row views, stored as the row's tag so recycled rows skip findViewById.
 */
final class FontViewHolder
{
    public TextView previewView;
    
    public TextView previewMinutesView;
    
    public TextView descriptionView;
    
    /** The row this view shows now; a bind posted for another row is dropped. */
    public int position;
}
