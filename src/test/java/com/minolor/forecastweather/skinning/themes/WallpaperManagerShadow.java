package com.minolor.forecastweather.skinning.themes;

import android.app.WallpaperManager;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-side stand-in for Robolectric 4.18.1's ShadowWallpaperManager, whose API 36 members
 * (android.app.wallpaper.WallpaperDescription) cannot load on SDK 35: the screens that show the
 * wallpaper get none.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {

    @Implementation
    protected Drawable getDrawable() {
        // Every caller gets a null drawable, so the screens must cope with having no wallpaper.
        return null;
    }
}
