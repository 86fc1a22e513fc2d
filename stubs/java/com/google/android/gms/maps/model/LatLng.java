// Stand-in for Google Play services maps (com.google.android.gms.maps), which no Maven registry
// serves: a plain map model with no renderer that keeps map type, markers and camera.
package com.google.android.gms.maps.model;

/** A position in degrees. */
public final class LatLng {
    /**
     * No equals here, unlike the real LatLng.
     */
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        double lng = longitude;
        if (lng < -180.0 || lng >= 180.0) {
            lng = ((lng + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        }
        this.longitude = lng;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.US, "%.4f, %.4f", latitude, longitude);
    }
}
