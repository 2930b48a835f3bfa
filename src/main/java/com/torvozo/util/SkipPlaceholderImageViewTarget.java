/*
 * A Coil image target that ignores lifecycle events and keeps the image already shown when a
 * request starts without a placeholder.
 */
package com.torvozo.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.lifecycle.LifecycleOwner;

import coil.target.ImageViewTarget;

public final class SkipPlaceholderImageViewTarget extends ImageViewTarget {
    @Override
    public void onCreate(LifecycleOwner owner) {
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
    }

    @Override
    public void onPause(LifecycleOwner owner) {
    }

    @Override
    public void onResume(LifecycleOwner owner) {
    }

    /**
     * A null placeholder would otherwise blank the view while the new image loads.
     */
    @Override
    public void onStart(Drawable drawable) {
        if (drawable != null) {
            updateDrawable(drawable);
        }
    }

    public SkipPlaceholderImageViewTarget(ImageView imageView) {
        super(imageView);
    }
}
