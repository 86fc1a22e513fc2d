package com.minolor.utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes pictures of the screen to PNG files for sharing (not the location entity, which is
 * com.minolor.location.LocationRecord).
 */
public final class LocationRecord {
    private LocationRecord() {
    }

    /** The view without the bottom adHeight pixels (the ad area) as a PNG at path. */
    public static boolean takeScreenshot(String path, View view, int adHeight) {
        try {
            // Sizes are at least 1 pixel because createBitmap rejects 0, and a negative adHeight
            // counts as 0. For example, height 1920 with adHeight 150 gives 1770.
            int height = Math.max(1, view.getHeight() - Math.max(0, adHeight));
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), height, Bitmap.Config.ARGB_8888);
            // Drawing starts at the top, so rows below the bitmap's height are cut off.
            view.draw(new Canvas(bitmap));
            return writePng(bitmap, path);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including writing the file, gives false.
            return false;
        }
    }

    public static boolean saveScreenshot(String path, View view, int adHeight) {
        return takeScreenshot(path, view, adHeight);
    }

    /**
     * The root view with the map's own picture drawn below the info panel (infoHeight pixels at
     * the top), as a PNG at path.
     */
    public static void takeMapScreenshot(final View root, GoogleMap map, final String path, final int infoHeight) {
        // The file is written later in the callback and failures are only logged, so the caller
        // gets no result.
        map.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                try {
                    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    root.draw(canvas);
                    // The snapshot is placed infoHeight pixels down, below the info panel; without
                    // a snapshot the drawn root alone is saved.
                    if (snapshot != null)
                        canvas.drawBitmap(snapshot, 0, infoHeight, null);
                    writePng(bitmap, path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static boolean writePng(Bitmap bitmap, String path) throws java.io.IOException {
        File file = new File(path);
        // Missing folders are created. The mkdirs result is not checked, so a failure shows up
        // when the stream opens.
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality value 100 has no effect.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closed even when compress throws.
            out.close();
        }
    }
}
