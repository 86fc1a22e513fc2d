// Stand-in for Google Play services maps (com.google.android.gms.maps), which no Maven registry
// serves: a plain map model with no renderer that keeps map type, markers and camera.
// The fragment's view is a plain list of the markers' titles and snippets (with their icons) on a
// background that tells the map type, so the map screens run and show something.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private ScrollView root;
    private LinearLayout list;

    /** The map of this fragment (never null: the stand-in needs no services). */
    public final GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap(this);
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        root = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(context, 12);
        list.setPadding(pad, pad, pad, pad);
        root.addView(list, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        refresh();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        root = null;
        list = null;
    }

    /** Rebuilds the view from the map's type, camera and markers. */
    void refresh() {
        if (list == null) {
            return;
        }
        Context context = list.getContext();
        GoogleMap m = getMap();
        boolean dark = m.getMapType() == GoogleMap.MAP_TYPE_SATELLITE || m.getMapType() == GoogleMap.MAP_TYPE_HYBRID;
        int textColor = dark ? Color.WHITE : Color.BLACK;
        root.setBackgroundColor(dark ? Color.rgb(40, 70, 60) : Color.rgb(220, 232, 200));
        list.removeAllViews();

        CameraPosition camera = m.getCameraPosition();
        if (camera != null && camera.target != null) {
            TextView header = new TextView(context);
            header.setTextColor(textColor);
            header.setText(camera.target + " (zoom " + camera.zoom + ")");
            list.addView(header);
        }
        for (Marker marker : m.getMarkers()) {
            TextView row = new TextView(context);
            row.setTextColor(textColor);
            row.setAlpha(marker.getAlpha());
            row.setPadding(0, dp(context, 6), 0, dp(context, 6));
            row.setCompoundDrawablePadding(dp(context, 8));
            String text = marker.getTitle() != null ? marker.getTitle() : "";
            if (marker.getSnippet() != null) {
                text += "\n" + marker.getSnippet();
            }
            row.setText(text);
            Drawable icon = iconOf(context, marker);
            row.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            list.addView(row);
        }
    }

    /**
     * A default marker appears as a 16 dp round dot in its hue, with hue 0 when the marker has no
     * icon. The Maps library draws a pin instead.
     */
    private static Drawable iconOf(Context context, Marker marker) {
        if (marker.getIcon() != null && marker.getIcon().getBitmap() != null) {
            Bitmap bitmap = marker.getIcon().getBitmap();
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        float hue = marker.getIcon() != null ? marker.getIcon().getHue() : 0f;
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        dot.getPaint().setColor(Color.HSVToColor(new float[] { hue, 0.8f, 0.9f }));
        int size = dp(context, 16);
        dot.setIntrinsicWidth(size);
        dot.setIntrinsicHeight(size);
        return dot;
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
