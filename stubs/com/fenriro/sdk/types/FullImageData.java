// Stand-in for the Fenriro effects SDK (a renderer, not served): one full image to process; it keeps its own copy of the bitmap, since callers recycle theirs.
package com.fenriro.sdk.types;

import android.graphics.Bitmap;
import android.util.Size;

import com.fenriro.sdk.effect_player.CameraOrientation;

public final class FullImageData {
    public static final class Orientation {
        private final CameraOrientation cameraOrientation;

        public Orientation(CameraOrientation cameraOrientation) {
            this.cameraOrientation = cameraOrientation;
        }

        public CameraOrientation getCameraOrientation() { return cameraOrientation; }
    }

    private final Bitmap bitmap;
    private final Orientation orientation;

    public FullImageData(Bitmap bitmap, Orientation orientation) {
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        this.orientation = orientation;
    }

    public Bitmap getBitmap() { return bitmap; }
    public Orientation getOrientation() { return orientation; }
    public Size getSize() { return new Size(bitmap.getWidth(), bitmap.getHeight()); }
}
