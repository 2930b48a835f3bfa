/*
 * Pairs TransformedMask metadata with a single int mask value instead of a list of values; equals
 * and hashCode are not overridden, so two instances with equal values are still distinct objects.
 */
package com.fenriro.sdk.types;

import androidx.annotation.Keep;

@Keep
public final class TransformedMaskGpu {
    public final TransformedMask meta;

    public final int mask;

    public TransformedMaskGpu(TransformedMask meta,
            int mask) {
        this.meta = meta;
        this.mask = mask;
    }

    public int getMask() {
        return this.mask;
    }

    public TransformedMask getMeta() {
        return this.meta;
    }

    @Override
    public String toString() {
        // Prints meta through TransformedMask.toString, followed by the int value.
        return new StringBuilder()
            .append("TransformedMaskGpu{")
            .append("meta=")
            .append(this.meta)
            .append(",mask=")
            .append(this.mask)
            .append("}")
            .toString();
    }
}
