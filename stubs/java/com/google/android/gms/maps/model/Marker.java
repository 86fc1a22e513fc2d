// Stand-in for Google Play services maps (com.google.android.gms.maps), which no Maven registry
// serves: a plain map model with no renderer that keeps map type, markers and camera.
package com.google.android.gms.maps.model;

/** A marker placed on the map, as its options gave it. */
public final class Marker {
    private final MarkerOptions options;

    /**
     * Reads the options live, unlike the real marker.
     */
    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public float getAlpha() {
        return options.getAlpha();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }
}
