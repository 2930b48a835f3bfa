package com.torvozo.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * The bitmaps kept for reuse, up to maxSize bytes; trimTo drops (and recycles) the oldest first.
 * The callers hold this object's lock and keep currentSize and puts up to date on put.
 */
public final class BitmapCache {
    public final long maxSize;
    public long currentSize;
    public int puts;
    public final Set<Bitmap.Config> allowedConfigs = EnumSet.allOf(Bitmap.Config.class);
    private final LinkedList<Bitmap> bitmaps = new LinkedList<>();

    public BitmapCache(long maxSize) {
        this.maxSize = maxSize;
    }

    public static int sizeOf(Bitmap bitmap) {
        return bitmap.getAllocationByteCount();
    }

    public static String describe(Bitmap bitmap) {
        return "[" + bitmap.getWidth() + "x" + bitmap.getHeight() + "], " + bitmap.getConfig();
    }

    public synchronized void put(Bitmap bitmap) {
        bitmaps.addLast(bitmap);
    }

    /** Takes out a kept bitmap of this size and config (its pixels are left as they were), or null. */
    public synchronized Bitmap take(int width, int height, Bitmap.Config config) {
        for (Iterator<Bitmap> it = bitmaps.iterator(); it.hasNext(); ) {
            Bitmap bitmap = it.next();
            if (bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.getConfig() == config) {
                it.remove();
                currentSize -= sizeOf(bitmap);
                return bitmap;
            }
        }
        return null;
    }

    public synchronized void trimTo(long size) {
        while (currentSize > size && !bitmaps.isEmpty()) {
            Bitmap bitmap = bitmaps.removeFirst();
            currentSize -= sizeOf(bitmap);
            bitmap.recycle();
        }
    }

    public synchronized void dump() {
        Log.v("c", "Puts=" + puts + ", kept=" + bitmaps.size() + ", currentSize=" + currentSize + ", maxSize=" + maxSize);
    }
}
