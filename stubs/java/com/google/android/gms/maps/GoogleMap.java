// Stand-in for Google Play services maps (com.google.android.gms.maps), which no Maven registry
// serves: a plain map model with no renderer that keeps map type, markers and camera.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /** Called back with a picture of the map. */
    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private CameraPosition cameraPosition;
    private final SupportMapFragment fragment;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public void setMapType(int type) {
        mapType = type;
        fragment.refresh();
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * Only stored here; the real map throws SecurityException without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        fragment.refresh();
        return marker;
    }

    /** Moves the camera at once (there is no animation to run). */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.position;
        fragment.refresh();
    }

    /**
     * Null until animateCamera, unlike the real map, which always has a position.
     */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Hands the callback a bitmap of the map fragment's view. */
    public void snapshot(SnapshotReadyCallback callback) {
        View view = fragment.getView();
        Bitmap bitmap = null;
        if (view != null) {
            int width = Math.max(1, view.getWidth());
            int height = Math.max(1, view.getHeight());
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
        }
        callback.onSnapshotReady(bitmap);
    }

    List<Marker> getMarkers() {
        return markers;
    }
}
