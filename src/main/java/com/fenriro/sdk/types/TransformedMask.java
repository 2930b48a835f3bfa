/*
 * Immutable description of a mask: width, height, channel, an inverse flag and a basis transform
 * as a list of floats, exposed through public final fields and matching getters. The Byte, Float
 * and Gpu mask classes each pair one of these, as meta, with their own mask payload.
 */
package com.fenriro.sdk.types;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public final class TransformedMask {
    public final int width;

    public final int height;

    public final int channel;

    public final boolean inverse;

    public final ArrayList<Float> basisTransform;

    public TransformedMask(int width,
            int height,
            int channel,
            boolean inverse,
            ArrayList<Float> basisTransform) {
        this.width = width;
        this.height = height;
        this.channel = channel;
        this.inverse = inverse;
        // Keeps the caller's list rather than a copy; the final field stops reassignment but not
        // edits to the list.
        this.basisTransform = basisTransform;
    }

    public ArrayList<Float> getBasisTransform() {
        return this.basisTransform;
    }

    public int getChannel() {
        return this.channel;
    }

    public int getHeight() {
        return this.height;
    }

    public boolean getInverse() {
        return this.inverse;
    }

    public int getWidth() {
        return this.width;
    }

    @Override
    public String toString() {
        // Prints all five fields in declaration order, for example
        // TransformedMask{width=2,height=3,channel=1,inverse=false,basisTransform=[1.0, 0.0]}.
        return new StringBuilder()
            .append("TransformedMask{")
            .append("width=")
            .append(this.width)
            .append(",height=")
            .append(this.height)
            .append(",channel=")
            .append(this.channel)
            .append(",inverse=")
            .append(this.inverse)
            .append(",basisTransform=")
            .append(this.basisTransform)
            .append("}")
            .toString();
    }
}
