/*
 * Makes every scroll started through either startScroll overload last durationMs, whatever
 * duration the caller passes or leaves out.
 */
package com.minolor.utilities;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls all take the same time (for ViewPager page changes).
 */
public class FixedDurationScroller extends Scroller {
    private final int durationMs;

    public FixedDurationScroller(Context context, Interpolator interpolator, int durationMs) {
        super(context, interpolator);
        this.durationMs = durationMs;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration is dropped: a request for 250 ms still runs for durationMs.
        super.startScroll(startX, startY, dx, dy, durationMs);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Without this override, the four-argument form would use Scroller's default duration.
        super.startScroll(startX, startY, dx, dy, durationMs);
    }
}
