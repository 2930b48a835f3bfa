/*
 * Pairs TransformedMask metadata with mask values stored as a list of bytes; nothing here checks
 * that the list length agrees with the width, height or channel in meta.
 */
package com.fenriro.sdk.types;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public final class TransformedMaskByte {
    public final TransformedMask meta;

    public final ArrayList<Byte> mask;

    public TransformedMaskByte(TransformedMask meta,
            ArrayList<Byte> mask) {
        this.meta = meta;
        // Both values are stored as passed; a null meta or mask is accepted and prints as null in
        // toString.
        this.mask = mask;
    }

    public ArrayList<Byte> getMask() {
        return this.mask;
    }

    public TransformedMask getMeta() {
        return this.meta;
    }

    @Override
    public String toString() {
        return new StringBuilder()
            .append("TransformedMaskByte{")
            .append("meta=")
            .append(this.meta)
            .append(",mask=")
            .append(this.mask)
            .append("}")
            .toString();
    }
}
