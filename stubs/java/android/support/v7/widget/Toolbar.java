// Stand-in for android.support.v7.widget.Toolbar (appcompat-v7), which no Maven registry serves.
// The framework android.widget.Toolbar (API 21) has the members the app calls (setTitle,
// setNavigationIcon, setNavigationOnClickListener); layouts declare this class for the views
// the code casts to it.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Needs API 21, unlike the support Toolbar.
 */
public class Toolbar extends android.widget.Toolbar {
    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
