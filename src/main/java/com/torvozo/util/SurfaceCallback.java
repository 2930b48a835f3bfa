/*
 * Adapts SurfaceHolder.Callback to two lambdas: creation goes to wasCreated, while both size
 * changes and destruction go to didChange. wasCreated may be null and is then skipped. didChange
 * is called without a null check, so it must be provided.
 */
package com.torvozo.util;

import android.view.Surface;
import android.view.SurfaceHolder;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

import kotlin.jvm.internal.Intrinsics;

/**
 * Forwards surface events to the given callbacks.
 * A destroyed surface is reported to didChange as null with -1 values.
 */
public final class SurfaceCallback implements SurfaceHolder.Callback {

    private final Function1<Surface, Unit> wasCreated;
    private final Function4<Surface, Integer, Integer, Integer, Unit> didChange;

    public SurfaceCallback(Function1<? super Surface, Unit> wasCreated,
                           Function4<? super Surface, ? super Integer, ? super Integer, ? super Integer, Unit> didChange) {
        // The raw casts let lambdas typed with wildcards be stored in the narrower field types.
        this.wasCreated = (Function1)wasCreated;
        this.didChange = (Function4)didChange;
    }

    public final void surfaceCreated(SurfaceHolder holder) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Function1<Surface, Unit> wasCreated = this.wasCreated;
        if (wasCreated != null) {
            wasCreated.invoke(holder.getSurface());
        }

    }

    /**
     * Format, width and height are boxed to Integer for the Function4 call.
     */
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        this.didChange.invoke(holder.getSurface(), format, width, height);
    }

    public final void surfaceDestroyed(SurfaceHolder holder) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        this.didChange.invoke(null, -1, -1, -1);
    }
}
