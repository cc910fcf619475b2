package com.garvinix.template;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow can't load on SDK 35 (it names a class of a
 * later SDK): this one keeps the bitmap the app sets.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {

    public static Bitmap bitmap;

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        WallpaperShadow.bitmap = bitmap;
    }
}
