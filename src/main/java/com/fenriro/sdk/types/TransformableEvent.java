/*
 * Immutable pair of a basis transform, given as a list of floats, and a full region of interest as
 * a PixelRect, with getters and a toString that prints both; @Keep protects it from removal or
 * renaming by code shrinking.
 */
package com.fenriro.sdk.types;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public final class TransformableEvent {
    public final ArrayList<Float> basisTransform;

    public final PixelRect fullRoi;

    public TransformableEvent(ArrayList<Float> basisTransform,
            PixelRect fullRoi) {
        // The list is stored by reference, so later changes made through the caller's list show up
        // here.
        this.basisTransform = basisTransform;
        this.fullRoi = fullRoi;
    }

    public ArrayList<Float> getBasisTransform() {
        return this.basisTransform;
    }

    public PixelRect getFullRoi() {
        return this.fullRoi;
    }

    @Override
    public String toString() {
        return new StringBuilder()
            .append("TransformableEvent{")
            .append("basisTransform=")
            .append(this.basisTransform)
            .append(",fullRoi=")
            .append(this.fullRoi)
            .append("}")
            .toString();
    }
}
