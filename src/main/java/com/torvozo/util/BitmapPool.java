package com.torvozo.util;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The process-wide pool of reusable bitmaps (an eighth of the heap): obtain hands out a kept bitmap
 * of the asked size and config, or a new one; ResourcesKt.releaseBitmap gives bitmaps back.
 */
public final class BitmapPool {
    private static BitmapPool instance;
    public final BitmapCache cache;

    private BitmapPool(long maxSize) {
        this.cache = new BitmapCache(maxSize);
    }

    public static synchronized BitmapPool getInstance() {
        if (instance == null) {
            instance = new BitmapPool(Runtime.getRuntime().maxMemory() / 8);
        }
        return instance;
    }

    /** A cleared (transparent) bitmap. */
    public static Bitmap obtain(int width, int height, Bitmap.Config config) {
        Bitmap bitmap = obtainDirty(width, height, config);
        bitmap.eraseColor(Color.TRANSPARENT);
        return bitmap;
    }

    /** A bitmap whose pixels may still hold an earlier image. */
    public static Bitmap obtainDirty(int width, int height, Bitmap.Config config) {
        Bitmap bitmap = getInstance().cache.take(width, height, config);
        return bitmap != null ? bitmap : Bitmap.createBitmap(width, height, config);
    }
}
