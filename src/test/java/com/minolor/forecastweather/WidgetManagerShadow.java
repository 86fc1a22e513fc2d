package com.minolor.forecastweather;

import android.appwidget.AppWidgetManager;
import android.os.Parcel;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Robolectric's AppWidgetManager applies the app's own RemoteViews object, so a bitmap the app recycles after
 * updateAppWidget (WidgetRenderer's time bitmap) is gone from the shown widget. On a device the RemoteViews
 * cross to the launcher in a Parcel first: this does the same copy, then lets Robolectric apply it.
 */
@Implements(AppWidgetManager.class)
public class WidgetManagerShadow extends ShadowAppWidgetManager {
    @Implementation
    @Override
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        // Every update goes through copy(), so the shown widget never shares state with the object
        // the app goes on using.
        super.updateAppWidget(appWidgetId, copy(views));
    }

    @Implementation
    @Override
    protected void updateAppWidget(int[] appWidgetIds, RemoteViews views) {
        super.updateAppWidget(appWidgetIds, copy(views));
    }

    /**
     * The Parcel is rewound to 0 before it is read back, and recycled afterwards even if writing
     * or reading throws.
     */
    static RemoteViews copy(RemoteViews views) {
        Parcel p = Parcel.obtain();
        try {
            views.writeToParcel(p, 0);
            p.setDataPosition(0);
            return new RemoteViews(p);
        } finally {
            p.recycle();
        }
    }
}
