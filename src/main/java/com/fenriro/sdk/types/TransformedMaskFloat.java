/*
 * Pairs TransformedMask metadata with mask values stored as a list of floats; nothing here checks
 * that the list length agrees with the width, height or channel in meta.
 */
package com.fenriro.sdk.types;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public final class TransformedMaskFloat {
    public final TransformedMask meta;

    public final ArrayList<Float> mask;

    public TransformedMaskFloat(TransformedMask meta,
            ArrayList<Float> mask) {
        this.meta = meta;
        // Both values are stored as passed, so later edits through the caller's list also show
        // here.
        this.mask = mask;
    }

    public ArrayList<Float> getMask() {
        return this.mask;
    }

    public TransformedMask getMeta() {
        return this.meta;
    }

    @Override
    public String toString() {
        return new StringBuilder()
            .append("TransformedMaskFloat{")
            .append("meta=")
            .append(this.meta)
            .append(",mask=")
            .append(this.mask)
            .append("}")
            .toString();
    }
}
