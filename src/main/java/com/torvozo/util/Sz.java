/*
 * An immutable pair of two ints, w and h, fixed by the constructor.
 */
package com.torvozo.util;

public final class Sz {

    private final int w;
    private final int h;

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    public Sz(int w, int h) {
        this.w = w;
        this.h = h;
    }
}
