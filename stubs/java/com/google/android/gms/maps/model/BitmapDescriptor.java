// Stand-in for Google Play services maps (com.google.android.gms.maps), which no Maven registry
// serves: a plain map model with no renderer that keeps map type, markers and camera.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker image: either a bitmap or the default pin in a hue. */
public final class BitmapDescriptor {
    final Bitmap bitmap;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** The bitmap, or null for a default pin. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The hue (0-360) of a default pin. */
    public float getHue() {
        return hue;
    }
}
